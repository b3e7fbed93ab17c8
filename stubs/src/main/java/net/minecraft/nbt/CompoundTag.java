// Stand-in for Minecraft's CompoundTag: named tags with typed getters that read missing or mistyped keys as defaults.
package net.minecraft.nbt;

import java.util.*;

import javax.annotation.Nullable;

public class CompoundTag implements Tag
{
	/**
	 * Keeps keys in insertion order; Minecraft's compound uses a hash map and keeps no key order.
	 */
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	@Nullable
	public Tag put(final String key, final Tag tag) { return this.tags.put(key, tag); }
	public void putByte(final String key, final byte value) { put(key, ByteTag.valueOf(value)); }
	public void putInt(final String key, final int value) { put(key, IntTag.valueOf(value)); }
	public void putLong(final String key, final long value) { put(key, LongTag.valueOf(value)); }
	public void putString(final String key, final String value) { put(key, StringTag.valueOf(value)); }
	public void putBoolean(final String key, final boolean value) { putByte(key, (byte) (value ? 1 : 0)); }
	public void putIntArray(final String key, final int[] value) { put(key, new IntArrayTag(value)); }
	public void putLongArray(final String key, final long[] value) { put(key, new LongArrayTag(value)); }

	public void putUUID(final String key, final UUID value)
	{
		long most = value.getMostSignificantBits(), least = value.getLeastSignificantBits();
		putIntArray(key, new int[] { (int) (most >> 32), (int) most, (int) (least >> 32), (int) least });
	}

	@Nullable
	public Tag get(final String key) { return this.tags.get(key); }

	public byte getTagType(final String key)
	{
		Tag tag = this.tags.get(key);
		return tag == null ? TAG_END : tag.getId();
	}

	public boolean contains(final String key) { return this.tags.containsKey(key); }

	/** Whether the key holds a tag of the type; TAG_ANY_NUMERIC matches every number type. */
	public boolean contains(final String key, final int type)
	{
		int id = getTagType(key);
		return id == type || type == TAG_ANY_NUMERIC && get(key) instanceof NumericTag;
	}

	private NumericTag number(final String key)
	{
		return get(key) instanceof NumericTag tag ? tag : ByteTag.valueOf((byte) 0);
	}

	public byte getByte(final String key) { return number(key).getAsByte(); }
	public int getInt(final String key) { return number(key).getAsInt(); }
	public long getLong(final String key) { return number(key).getAsLong(); }
	public float getFloat(final String key) { return number(key).getAsFloat(); }
	public double getDouble(final String key) { return number(key).getAsDouble(); }
	public boolean getBoolean(final String key) { return getByte(key) != 0; }
	public String getString(final String key) { return get(key) instanceof StringTag tag ? tag.getAsString() : ""; }
	public int[] getIntArray(final String key) { return get(key) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0]; }
	public long[] getLongArray(final String key) { return get(key) instanceof LongArrayTag tag ? tag.getAsLongArray() : new long[0]; }
	public CompoundTag getCompound(final String key) { return get(key) instanceof CompoundTag tag ? tag : new CompoundTag(); }

	public boolean hasUUID(final String key) { return get(key) instanceof IntArrayTag tag && tag.getAsIntArray().length == 4; }

	public UUID getUUID(final String key)
	{
		// A missing or non-array key fails here with a length of 0, where Minecraft reports the
		// wrong tag type instead.
		int[] a = getIntArray(key);
		if(a.length != 4)
			throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length + ".");
		return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
	}

	/** The list under the key when its elements have the type (or it is empty), else a new empty list. */
	public ListTag getList(final String key, final int type)
	{
		if(get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type))
			return list;
		return new ListTag();
	}

	public void remove(final String key) { this.tags.remove(key); }
	public Set<String> getAllKeys() { return this.tags.keySet(); }
	public int size() { return this.tags.size(); }
	public boolean isEmpty() { return this.tags.isEmpty(); }

	@Override
	public byte getId() { return TAG_COMPOUND; }

	@Override
	public CompoundTag copy()
	{
		CompoundTag copy = new CompoundTag();
		this.tags.forEach((k, v) -> copy.put(k, v.copy()));
		return copy;
	}

	/**
	 * Prints Java map syntax, such as {a=1}, rather than Minecraft's SNBT text.
	 */
	@Override
	public String getAsString() { return this.tags.toString(); }

	@Override
	public String toString() { return getAsString(); }

	@Override
	public boolean equals(final Object o) { return o instanceof CompoundTag t && t.tags.equals(this.tags); }

	@Override
	public int hashCode() { return this.tags.hashCode(); }
}
