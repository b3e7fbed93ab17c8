// Stand-in for Minecraft's LongArrayTag: only what the mod calls.
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag
{
	private final long[] data;

	public LongArrayTag(final long[] data)
	{
		this.data = data;
	}

	public long[] getAsLongArray() { return this.data; }

	@Override
	public byte getId() { return TAG_LONG_ARRAY; }

	@Override
	public Tag copy() { return new LongArrayTag(this.data.clone()); }

	/**
	 * Prints [1, 2] here; Minecraft's SNBT form is [L;1L,2L].
	 */
	@Override
	public String getAsString() { return Arrays.toString(this.data); }

	@Override
	public String toString() { return getAsString(); }

	@Override
	public boolean equals(final Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, this.data); }

	@Override
	public int hashCode() { return Arrays.hashCode(this.data); }
}
