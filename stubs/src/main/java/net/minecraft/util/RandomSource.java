// Stand-in for Minecraft's RandomSource: a seeded random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource
{
	int nextInt();
	int nextInt(int bound);
	long nextLong();
	float nextFloat();
	double nextDouble();
	void setSeed(long seed);

	/** A value in [origin, bound). */
	default int nextInt(final int origin, final int bound)
	{
		return origin + nextInt(bound - origin);
	}

	static RandomSource create()
	{
		return create(new Random().nextLong());
	}

	static RandomSource create(final long seed)
	{
		Random random = new Random(seed);
		// Wraps java.util.Random, while Minecraft's create(seed) returns its own
		// LegacyRandomSource and its interface also has fork and nextGaussian.
		return new RandomSource()
		{
			@Override public int nextInt() { return random.nextInt(); }
			@Override public int nextInt(final int bound) { return random.nextInt(bound); }
			@Override public long nextLong() { return random.nextLong(); }
			@Override public float nextFloat() { return random.nextFloat(); }
			@Override public double nextDouble() { return random.nextDouble(); }
			@Override public void setSeed(final long seed) { random.setSeed(seed); }
		};
	}
}
