// Stand-in for Minecraft's WeightedRandom: picks an entry with probability proportional to its weight.
package net.minecraft.util.random;

import java.util.*;

import net.minecraft.util.RandomSource;

public final class WeightedRandom
{
	private WeightedRandom() {}

	private static int getTotalWeight(final List<? extends WeightedEntry> entries)
	{
		long total = 0;
		for(WeightedEntry entry : entries)
			total += entry.getWeight().asInt();
		if(total > Integer.MAX_VALUE)
			throw new IllegalArgumentException("Sum of weights must be <= 2147483647");
		return (int) total;
	}

	public static <T extends WeightedEntry> Optional<T> getRandomItem(final RandomSource random, final List<T> entries)
	{
		int total = getTotalWeight(entries);
		if(total == 0)
			return Optional.empty();
		int roll = random.nextInt(total);
		for(T entry : entries)
		{
			roll -= entry.getWeight().asInt();
			if(roll < 0)
				return Optional.of(entry);
		}
		return Optional.empty();
	}
}
