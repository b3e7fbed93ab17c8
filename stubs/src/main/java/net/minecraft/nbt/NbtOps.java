// Stand-in for Minecraft's NbtOps: the codecs' view of NBT tags.
package net.minecraft.nbt;

import java.util.*;

import com.mojang.serialization.*;

public final class NbtOps implements DynamicOps<Tag>
{
	public static final NbtOps INSTANCE = new NbtOps();

	private NbtOps() {}

	@Override public Tag createInt(final int value) { return IntTag.valueOf(value); }
	@Override public Tag createLong(final long value) { return LongTag.valueOf(value); }
	@Override public Tag createFloat(final float value) { return FloatTag.valueOf(value); }
	@Override public Tag createBoolean(final boolean value) { return ByteTag.valueOf((byte) (value ? 1 : 0)); }
	@Override public Tag createString(final String value) { return StringTag.valueOf(value); }

	@Override
	public Tag createList(final List<Tag> values)
	{
		// Always builds a ListTag. Minecraft's NbtOps turns a list of only bytes, ints or longs
		// into an array tag, and wraps mixed elements in compounds.
		ListTag list = new ListTag();
		list.addAll(values);
		return list;
	}

	@Override
	public Tag createMap(final Map<String, Tag> values)
	{
		CompoundTag tag = new CompoundTag();
		values.forEach(tag::put);
		return tag;
	}

	@Override
	public DataResult<Number> getNumberValue(final Tag input)
	{
		return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
	}

	@Override
	public DataResult<Boolean> getBooleanValue(final Tag input)
	{
		return getNumberValue(input).map(n -> n.intValue() != 0);
	}

	@Override
	public DataResult<String> getStringValue(final Tag input)
	{
		return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
	}

	@Override
	public DataResult<List<Tag>> getList(final Tag input)
	{
		return input instanceof ListTag l ? DataResult.success(List.copyOf(l)) : DataResult.error(() -> "Not a list: " + input);
	}

	@Override
	public DataResult<Map<String, Tag>> getMap(final Tag input)
	{
		if(!(input instanceof CompoundTag c))
			return DataResult.error(() -> "Not a map: " + input);
		Map<String, Tag> map = new LinkedHashMap<>();
		for(String key : c.getAllKeys())
			map.put(key, c.get(key));
		return DataResult.success(map);
	}
}
