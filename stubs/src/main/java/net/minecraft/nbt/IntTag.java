// Stand-in for Minecraft's IntTag: only what the mod and the stand-in NBT code call.
package net.minecraft.nbt;

public final class IntTag extends NumericTag
{
	private final int data;

	private IntTag(final int data)
	{
		this.data = data;
	}

	public static IntTag valueOf(final int data)
	{
		return new IntTag(data);
	}

	@Override
	public byte getId() { return TAG_INT; }

	@Override
	public Number getAsNumber() { return this.data; }
}
