// Stand-in for Minecraft's ByteTag: only what the mod and the stand-in NBT code call.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag
{
	private final byte data;

	private ByteTag(final byte data)
	{
		this.data = data;
	}

	public static ByteTag valueOf(final byte data)
	{
		return new ByteTag(data);
	}

	@Override
	public byte getId() { return TAG_BYTE; }

	@Override
	public Number getAsNumber() { return this.data; }
}
