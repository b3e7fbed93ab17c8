/*
 * Defines a very rare enchantment for LOCK_PICK_TYPE items in either hand, with m_6586_ returning
 * 1 and an m_5975_ that rejects FINESSE. Its boolean checks defer to EnchantmentPolicy.isEnabled.
 */
package ralderia.locks.common.enchantment;

import ralderia.locks.common.init.LocksEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class LastCatchEnchantment extends Enchantment
{
	public LastCatchEnchantment()
	{
		super(Enchantment.Rarity.VERY_RARE, LocksEnchantments.LOCK_PICK_TYPE, new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
	}

	public int m_6183_(int level)
	{
		// Ignores level and returns 12 for every level, so m_6175_ is always 62.
		return 12;
	}

	public int m_6175_(int level)
	{
		return m_6183_(level) + 50;
	}

	@Override
	public int m_6586_()
	{
		return 1;
	}

	@Override
	protected boolean m_5975_(Enchantment enchantment)
	{
		return super.m_5975_(enchantment) && enchantment != LocksEnchantments.FINESSE.get();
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
