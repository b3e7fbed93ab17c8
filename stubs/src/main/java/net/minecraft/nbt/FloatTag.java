// Stand-in for Minecraft's FloatTag: only what the mod and the stand-in NBT code call.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag
{
	private final float data;

	private FloatTag(final float data)
	{
		this.data = data;
	}

	public static FloatTag valueOf(final float data)
	{
		return new FloatTag(data);
	}

	@Override
	public byte getId() { return TAG_FLOAT; }

	@Override
	public Number getAsNumber() { return this.data; }
}
