// Stand-in for Minecraft's StringTag: only what the mod and the stand-in NBT code call.
package net.minecraft.nbt;

public record StringTag(String getAsString) implements Tag
{
	public static StringTag valueOf(final String data)
	{
		return new StringTag(data);
	}

	@Override
	public byte getId() { return TAG_STRING; }

	@Override
	public Tag copy() { return this; }

	@Override
	public String toString() { return '"' + this.getAsString + '"'; }
}
