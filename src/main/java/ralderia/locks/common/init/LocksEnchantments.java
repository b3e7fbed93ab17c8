/*
 * Builds registry keys, in the enchantment registry and the mod's namespace, for the mod's
 * enchantments. The class holds no holders, so code that applies one of these enchantments
 * resolves its key against a registry where it is used.
 */
package ralderia.locks.common.init;

import ralderia.locks.Locks;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Registry keys of the Locks enchantments. The enchantments themselves are data (data/locks/enchantment/), and
 * their holders are looked up in the registry where they are used.
 */
public final class LocksEnchantments
{
	private LocksEnchantments() {}

	/**
	 * Every constant below goes through this helper, so keys differ only by path: "sturdy" gives a
	 * key in Registries.ENCHANTMENT whose location is Locks.id("sturdy").
	 */
	private static ResourceKey<Enchantment> key(final String id)
	{
		return ResourceKey.create(Registries.ENCHANTMENT, Locks.id(id));
	}

	public static final ResourceKey<Enchantment> SHOCKING = key("shocking");
	public static final ResourceKey<Enchantment> STURDY = key("sturdy");
	public static final ResourceKey<Enchantment> COMPLEXITY = key("complexity");
	public static final ResourceKey<Enchantment> SILENT = key("silent");
	public static final ResourceKey<Enchantment> AUTO_PICK = key("auto_pick");
	public static final ResourceKey<Enchantment> REINFORCED = key("reinforced");
	public static final ResourceKey<Enchantment> AWARENESS = key("awareness");
	public static final ResourceKey<Enchantment> FINESSE = key("finesse");
	public static final ResourceKey<Enchantment> ATTUNEMENT = key("attunement");
	public static final ResourceKey<Enchantment> GROUNDED = key("grounded");
	public static final ResourceKey<Enchantment> QUIET_HAND = key("quiet_hand");
	public static final ResourceKey<Enchantment> LAST_CATCH = key("last_catch");
}
