// Stand-in for Minecraft's DataSlot: one int a menu keeps in step with its screen.
package net.minecraft.world.inventory;

public abstract class DataSlot
{
	public abstract int get();

	public abstract void set(int value);

	public static DataSlot standalone()
	{
		return new DataSlot()
		{
			private int value;

			@Override
			public int get()
			{
				return this.value;
			}

			@Override
			public void set(final int value)
			{
				this.value = value;
			}
		};
	}
}
