// Stand-in for Minecraft's WeightedEntry: something picked by weight.
package net.minecraft.util.random;

public interface WeightedEntry
{
	Weight getWeight();

	/** An entry that stores its own weight. */
	class IntrusiveBase implements WeightedEntry
	{
		private final Weight weight;

		public IntrusiveBase(final int weight)
		{
			this.weight = Weight.of(weight);
		}

		@Override
		public Weight getWeight() { return this.weight; }
	}
}
