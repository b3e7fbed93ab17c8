// Stand-in for Minecraft's ListTag: a list of tags.
package net.minecraft.nbt;

import java.util.*;

public class ListTag extends AbstractList<Tag> implements Tag
{
	private final List<Tag> list = new ArrayList<>();

	@Override public Tag get(final int index) { return this.list.get(index); }
	@Override public int size() { return this.list.size(); }
	@Override public Tag set(final int index, final Tag tag) { return this.list.set(index, tag); }
	/**
	 * Accepts a tag of any type, where Minecraft's list refuses one whose type differs from that
	 * of its elements.
	 */
	@Override public void add(final int index, final Tag tag) { this.list.add(index, tag); }
	@Override public Tag remove(final int index) { return this.list.remove(index); }

	/** The id of the elements' type, or TAG_END when empty. */
	public int getElementType()
	{
		return this.list.isEmpty() ? TAG_END : this.list.get(0).getId();
	}

	public CompoundTag getCompound(final int index)
	{
		return index >= 0 && index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
	}

	public String getString(final int index)
	{
		return index >= 0 && index < size() && get(index) instanceof StringTag tag ? tag.getAsString() : "";
	}

	public int getInt(final int index)
	{
		return index >= 0 && index < size() && get(index) instanceof IntTag tag ? tag.getAsInt() : 0;
	}

	@Override
	public byte getId() { return TAG_LIST; }

	@Override
	public ListTag copy()
	{
		ListTag copy = new ListTag();
		for(Tag tag : this.list)
			copy.add(tag.copy());
		return copy;
	}

	@Override
	public String getAsString() { return this.list.toString(); }
}
