/*
 * Defines an uncommon main-hand enchantment for LOCK_TYPE items, with m_6586_ returning 5 and
 * values growing by 9 per level; its boolean checks all defer to EnchantmentPolicy.isEnabled.
 */
package ralderia.locks.common.enchantment;

import ralderia.locks.common.init.LocksEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class ShockingEnchantment extends Enchantment
{
	public ShockingEnchantment()
	{
		super(Enchantment.Rarity.UNCOMMON, LocksEnchantments.LOCK_TYPE, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
	}

	public int m_6183_(int level)
	{
		// Level 1 gives 2 and level 5 gives 38; m_6175_ adds 30, giving 68 at level 5.
		return 2 + (level - 1) * 9;
	}

	public int m_6175_(int level)
	{
		return m_6183_(level) + 30;
	}

	@Override
	public int m_6586_()
	{
		return 5;
	}

	@Override
	public boolean m_6592_()
	{
		return EnchantmentPolicy.isEnabled(this);
	}

	@Override
	public boolean m_6594_()
	{
		return EnchantmentPolicy.isEnabled(this);
	}

	public boolean isAllowedOnBooks()
	{
		return EnchantmentPolicy.isEnabled(this);
	}
}
