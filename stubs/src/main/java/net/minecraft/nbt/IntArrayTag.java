// Stand-in for Minecraft's IntArrayTag: only what the stand-in NBT code calls (UUIDs).
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag
{
	private final int[] data;

	public IntArrayTag(final int[] data)
	{
		this.data = data;
	}

	public int[] getAsIntArray() { return this.data; }

	@Override
	public byte getId() { return TAG_INT_ARRAY; }

	@Override
	public Tag copy() { return new IntArrayTag(this.data.clone()); }

	/**
	 * Prints [1, 2] here; Minecraft's SNBT form is [I;1,2].
	 */
	@Override
	public String getAsString() { return Arrays.toString(this.data); }

	@Override
	public String toString() { return getAsString(); }

	@Override
	public boolean equals(final Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, this.data); }

	@Override
	public int hashCode() { return Arrays.hashCode(this.data); }
}
