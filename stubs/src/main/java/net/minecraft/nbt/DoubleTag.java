// Stand-in for Minecraft's DoubleTag: only what the mod and the stand-in NBT code call.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag
{
	private final double data;

	private DoubleTag(final double data)
	{
		this.data = data;
	}

	public static DoubleTag valueOf(final double data)
	{
		return new DoubleTag(data);
	}

	@Override
	public byte getId() { return TAG_DOUBLE; }

	@Override
	public Number getAsNumber() { return this.data; }
}
