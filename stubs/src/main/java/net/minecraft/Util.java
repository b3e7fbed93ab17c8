// Stand-in for Minecraft's Util: only what the mod calls.
package net.minecraft;

import java.util.*;

import net.minecraft.util.RandomSource;

public final class Util
{
	private Util() {}

	/** A uniformly picked element, or empty for an empty list. */
	public static <T> Optional<T> getRandomSafe(final List<T> list, final RandomSource random)
	{
		return list.isEmpty() ? Optional.empty() : Optional.of(list.get(random.nextInt(list.size())));
	}
}
