/*
 * Holds one holder's lock records keyed by id and serializes them as a list tag. snapshot returns
 * a copy that can be iterated while entries are added or removed, and quarantined raw entries
 * default to none.
 */
package ralderia.locks.common.capability;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;

import ralderia.locks.common.util.Lockable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraftforge.common.util.INBTSerializable;

public interface ILockableStorage extends INBTSerializable<ListTag>
{
	Int2ObjectMap<Lockable> get();

	/** 当前条目的拷贝，供遍历时使用。 */
	List<Lockable> snapshot();

	void add(Lockable lkb);

	void remove(int id);

	/** 被隔离的原始条目；默认没有。 */
	default List<CompoundTag> quarantined()
	{
		return List.of();
	}
}
