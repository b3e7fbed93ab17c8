// Stand-in for Minecraft's Mth: only what the mod calls.
package net.minecraft.util;

public final class Mth
{
	private Mth() {}

	/** A value in [min, max], both inclusive; min when max is not above it. */
	public static int nextInt(final RandomSource random, final int min, final int max)
	{
		return min >= max ? min : random.nextInt(max - min + 1) + min;
	}
}
