/*
 * Defines a very rare main-hand enchantment for LOCK_TYPE items, with values rising by 10 per
 * level and m_6586_ returning 3; every boolean check defers to EnchantmentPolicy.isEnabled.
 */
package ralderia.locks.common.enchantment;

import ralderia.locks.common.init.LocksEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class ComplexityEnchantment extends Enchantment
{
	public ComplexityEnchantment()
	{
		super(Enchantment.Rarity.VERY_RARE, LocksEnchantments.LOCK_TYPE, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
	}

	public int m_6183_(int level)
	{
		// Uses level directly rather than level - 1, so level 1 gives 17 and level 3 gives 37.
		return 7 + level * 10;
	}

	public int m_6175_(int level)
	{
		return m_6183_(level) + 15;
	}

	@Override
	public int m_6586_()
	{
		return 3;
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
