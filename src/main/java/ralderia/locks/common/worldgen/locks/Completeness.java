package ralderia.locks.common.worldgen.locks;

import java.util.Locale;

/** How much of a loot estimate could be valued. */
public enum Completeness
{
	COMPLETE,
	PARTIAL,
	/** Nothing could be valued. */
	UNKNOWN;

	public String id()
	{
		return this.name().toLowerCase(Locale.ROOT);
	}

	/** COMPLETE only when no share is unknown. */
	public static Completeness of(final double unknownShare)
	{
		return unknownShare <= 0 ? COMPLETE : unknownShare >= 1 ? UNKNOWN : PARTIAL;
	}
}
