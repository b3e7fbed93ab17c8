// Stand-in for Minecraft's NumericTag: an immutable number tag.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag
{
	public abstract Number getAsNumber();

	public byte getAsByte() { return getAsNumber().byteValue(); }
	public int getAsInt() { return getAsNumber().intValue(); }
	public long getAsLong() { return getAsNumber().longValue(); }
	public float getAsFloat() { return getAsNumber().floatValue(); }
	public double getAsDouble() { return getAsNumber().doubleValue(); }

	@Override
	public Tag copy() { return this; }

	/**
	 * Prints the bare number, so a byte 1 shows as 1 here rather than as Minecraft's SNBT 1b.
	 */
	@Override
	public String getAsString() { return String.valueOf(getAsNumber()); }

	@Override
	public String toString() { return getAsString(); }

	@Override
	public boolean equals(final Object o)
	{
		return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
	}

	@Override
	public int hashCode() { return getAsNumber().hashCode(); }
}
