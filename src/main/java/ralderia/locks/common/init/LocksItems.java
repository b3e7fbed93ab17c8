/*
 * Registers the mod's items through one deferred register. Lock picks and locks go through two
 * helpers that pass an enchantability into their constructors, mechanisms are plain items, and
 * keys come from their own constructors. No item exists until register hands ITEMS to the mod
 * event bus; only then does each DeferredItem resolve to its registered item.
 */
package ralderia.locks.common.init;

import ralderia.locks.common.item.KeyItem;
import ralderia.locks.common.item.KeyRingItem;
import ralderia.locks.common.item.LockItem;
import ralderia.locks.common.item.LockPickItem;
import ralderia.locks.common.item.MasterKeyItem;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's items. The number each lock and pick takes is its enchantability, as for vanilla tools. */
public final class LocksItems
{
	/**
	 * Every constant below registers into this single register, so each name must be a distinct
	 * path within it.
	 */
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("locks");

	public static final DeferredItem<LockPickItem> WOOD_LOCK_PICK = pick("wood_lock_pick", 15);
	public static final DeferredItem<LockPickItem> IRON_LOCK_PICK = pick("iron_lock_pick", 14);
	public static final DeferredItem<LockPickItem> GOLD_LOCK_PICK = pick("gold_lock_pick", 22);
	public static final DeferredItem<LockPickItem> STEEL_LOCK_PICK = pick("steel_lock_pick", 12);
	public static final DeferredItem<LockPickItem> DIAMOND_LOCK_PICK = pick("diamond_lock_pick", 10);
	public static final DeferredItem<LockPickItem> NETHERITE_LOCK_PICK = pick("netherite_lock_pick", 15);

	public static final DeferredItem<Item> WOOD_LOCK_MECHANISM = ITEMS.registerSimpleItem("wood_lock_mechanism");
	public static final DeferredItem<Item> IRON_LOCK_MECHANISM = ITEMS.registerSimpleItem("iron_lock_mechanism");
	public static final DeferredItem<Item> STEEL_LOCK_MECHANISM = ITEMS.registerSimpleItem("steel_lock_mechanism");

	public static final DeferredItem<LockItem> WOOD_LOCK = lock("wood_lock", 15);
	public static final DeferredItem<LockItem> COPPER_LOCK = lock("copper_lock", 13);
	public static final DeferredItem<LockItem> IRON_LOCK = lock("iron_lock", 14);
	public static final DeferredItem<LockItem> STEEL_LOCK = lock("steel_lock", 12);
	public static final DeferredItem<LockItem> DIAMOND_LOCK = lock("diamond_lock", 10);
	public static final DeferredItem<LockItem> NETHERITE_LOCK = lock("netherite_lock", 15);

	public static final DeferredItem<KeyItem> KEY = ITEMS.registerItem("key", KeyItem::new);
	public static final DeferredItem<KeyRingItem> KEY_RING = ITEMS.registerItem("key_ring", props -> new KeyRingItem(1, props));
	public static final DeferredItem<MasterKeyItem> MASTER_KEY = ITEMS.registerItem("master_key", MasterKeyItem::new);

	private LocksItems() {}

	/**
	 * The supplier runs later, when the register fires, and captures the number. For example,
	 * pick("gold_lock_pick", 22) yields a pick whose getEnchantmentValue returns 22.
	 */
	private static DeferredItem<LockPickItem> pick(final String name, final int enchantability)
	{
		return ITEMS.registerItem(name, props -> new LockPickItem(enchantability, props));
	}

	/**
	 * Works like pick, for LockItem, whose getEnchantmentValue likewise returns the captured
	 * number.
	 */
	private static DeferredItem<LockItem> lock(final String name, final int enchantability)
	{
		return ITEMS.registerItem(name, props -> new LockItem(enchantability, props));
	}

	/**
	 * Binds ITEMS to the mod event bus; until this runs, the DeferredItem constants above are
	 * unbound.
	 */
	public static void register(final IEventBus modBus)
	{
		ITEMS.register(modBus);
	}
}
