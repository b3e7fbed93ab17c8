package ralderia.locks.common.worldgen.locks;

import net.minecraft.util.RandomSource;

/** Deterministic per-candidate random sources. */
public final class GenerationRolls
{
	private GenerationRolls() {}

	/** The same seed, dimension, anchor and epoch always give the same draws. */
	public static RandomSource forCandidate(final long seed, final String dimensionId, final long anchorPacked, final long epoch)
	{
		return RandomSource.create(mix(mix(mix(seed ^ dimensionId.hashCode()) ^ anchorPacked) ^ epoch));
	}

	/** The SplitMix64 finalizer, so nearby inputs give unrelated seeds. */
	private static long mix(long z)
	{
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}
}
