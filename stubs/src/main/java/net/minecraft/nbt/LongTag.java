// Stand-in for Minecraft's LongTag: only what the mod and the stand-in NBT code call.
package net.minecraft.nbt;

public final class LongTag extends NumericTag
{
	private final long data;

	private LongTag(final long data)
	{
		this.data = data;
	}

	public static LongTag valueOf(final long data)
	{
		return new LongTag(data);
	}

	@Override
	public byte getId() { return TAG_LONG; }

	@Override
	public Number getAsNumber() { return this.data; }
}
