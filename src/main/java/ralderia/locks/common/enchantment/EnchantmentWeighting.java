package ralderia.locks.common.enchantment;

/**
 * Integer weighting for the enchantment candidate lists.
 *
 * <p>Kept free of Minecraft types.
 */
public final class EnchantmentWeighting
{
	/** Fixed-point scale, so {@code 0.001} is the smallest representable positive step. */
	public static final int SCALE = 1000;

	private EnchantmentWeighting() {}

	/**
	 * Computes integer weights for a candidate list.
	 *
	 * <p>A factor of {@code NaN} marks a candidate the policy does not own: it keeps its baseline weight when the
	 * others are also plain integers, and is scaled onto the same grid when they are not, so its weight stays in
	 * proportion to the others. A non-finite or negative factor is a caller error, not a value to clamp silently.
	 *
	 * <p>Zero is returned only where the scaled product is not positive; any positive product gets at least one.
	 */
	public static int[] weights(int[] baseline, double[] factor)
	{
		if(baseline.length != factor.length) throw new IllegalArgumentException("baseline and factor arrays differ in length");

		// Stays true only while every owned product is a whole number within int range. Baseline
		// 10 with factor 0.5 stays plain, while factor 0.25 gives 2.5 and forces the fixed-point
		// grid.
		boolean plain = true;
		for(int i = 0; i < baseline.length; i++)
		{
			if(baseline[i] < 0) throw new IllegalArgumentException("negative baseline weight at " + i);
			if(Double.isNaN(factor[i])) continue;
			if(!Double.isFinite(factor[i]) || factor[i] < 0.0D) throw new IllegalArgumentException("invalid factor " + factor[i] + " at " + i);

			double product = baseline[i] * factor[i];
			if(product != Math.rint(product) || product > Integer.MAX_VALUE) plain = false;
		}

		long[] weights = new long[baseline.length];
		for(int i = 0; i < baseline.length; i++)
		{
			boolean owned = !Double.isNaN(factor[i]);
			if(plain)
			{
				// The product is integral here, so the cast loses nothing.
				weights[i] = owned ? (long) (baseline[i] * factor[i]) : baseline[i];
			}
			else if(!owned)
			{
				// On the grid, baselines 10 and 10 with factors NaN and 0.25 become 10000 and
				// 2500, keeping the 4:1 ratio.
				weights[i] = (long) baseline[i] * SCALE;
			}
			else
			{
				double scaled = baseline[i] * factor[i] * SCALE;

				// A zero product removes the candidate; any positive product is kept with a weight of at least one.
				// The product is capped so the later sum has room before saturating.
				weights[i] = scaled <= 0.0D ? 0L : Math.max(1L, Math.round(Math.min(scaled, Long.MAX_VALUE / 4D)));
			}
		}

		return fitToInt(weights);
	}

	/**
	 * Maps wide fixed-point weights onto the {@code int} weights the picker needs, keeping every positive weight
	 * positive and keeping the total within {@code Integer.MAX_VALUE} where that is possible.
	 *
	 * @see #weights(int[], double[])
	 */
	static int[] fitToInt(long[] weights)
	{
		long total = 0L;
		for(long weight : weights) total = saturatingAdd(total, weight);

		// Divide everything down just enough that the sum fits in an int.
		long divisor = total <= Integer.MAX_VALUE ? 1L : total / Integer.MAX_VALUE + 1L;
		int[] fitted = new int[weights.length];
		for(int i = 0; i < weights.length; i++)
		{
			long scaled = weights[i] / divisor;

			// A positive weight must stay selectable after the division.
			if(scaled == 0L && weights[i] > 0L) scaled = 1L;

			fitted[i] = (int) Math.min(scaled, Integer.MAX_VALUE);
		}

		// Raising small weights to one can push the sum back over the limit; trim the excess off the largest entry,
		// never taking it below one.
		for(long over = total(fitted); over > Integer.MAX_VALUE; over = total(fitted))
		{
			int largest = 0;
			for(int i = 1; i < fitted.length; i++) if(fitted[i] > fitted[largest]) largest = i;
			// Bounded by fitted[largest] - 1 so the largest entry stays at least one. When nothing
			// is left to trim, the loop ends.
			int excess = (int) Math.min(over - Integer.MAX_VALUE, fitted[largest] - 1L);
			if(excess <= 0) break;
			fitted[largest] -= excess;
		}
		return fitted;
	}

	/** Clamps on overflow instead of wrapping: a wrapped total would turn a huge weight into a negative one. */
	private static long saturatingAdd(long sum, long value)
	{
		long result = sum + value;
		// Overflow shows as a result whose sign differs from both operands. The weights are
		// non-negative, so only the upper side can saturate.
		return ((sum ^ result) & (value ^ result)) < 0L ? Long.MAX_VALUE : result;
	}

	/** {@code Σ} of the weights, summed as {@code long}. */
	public static long total(int[] weights)
	{
		long total = 0L;
		for(int weight : weights) total += weight;
		return total;
	}

	/**
	 * Maps a roll in {@code [0, total)} onto the weighted list. Returns {@code -1} when the roll cannot select
	 * anything: a negative roll or one at or past the total.
	 */
	public static int select(int[] weights, long roll)
	{
		if(roll < 0L) return -1;
		long remaining = roll;
		for(int i = 0; i < weights.length; i++)
		{
			remaining -= weights[i];
			// Weights {2, 0, 3} with roll 2 give index 2. A zero weight never makes remaining
			// negative, so it is never picked.
			if(remaining < 0L) return i;
		}
		return -1;
	}

	/** {@code true} when every owned factor is the neutral identity, in which case shaping can be skipped entirely. */
	public static boolean isIdentity(double[] factor)
	{
		for(double f : factor)
		{
			if(!Double.isNaN(f) && f != 1.0D) return false;
		}
		return true;
	}
}
