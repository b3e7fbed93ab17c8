/*
 * Holds item tag keys in the mod's id space; which items each tag contains is decided by data, not
 * here.
 */
package ralderia.locks.common.init;

import ralderia.locks.Locks;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class LocksItemTags
{
	private LocksItemTags() {}

	/**
	 * Only creates a key; it does not check that a tag with this name exists.
	 */
	public static TagKey<Item> bind(final String name)
	{
		return TagKey.create(Registries.ITEM, Locks.id(name));
	}

	public static final TagKey<Item> KEYS = bind("keys");
	public static final TagKey<Item> LOCKS = bind("locks");
	public static final TagKey<Item> LOCK_PICKS = bind("lock_picks");
}
