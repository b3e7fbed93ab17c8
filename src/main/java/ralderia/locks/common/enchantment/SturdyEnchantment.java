/*
 * Defines a rare main-hand enchantment for LOCK_TYPE items whose m_6183_ grows by 15 per level
 * under a fixed m_6175_ of 50. It has m_6586_ returning 3, and its boolean checks defer to
 * EnchantmentPolicy.isEnabled.
 */
package ralderia.locks.common.enchantment;

import ralderia.locks.common.init.LocksEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class SturdyEnchantment extends Enchantment
{
	public SturdyEnchantment()
	{
		super(Enchantment.Rarity.RARE, LocksEnchantments.LOCK_TYPE, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
	}

	public int m_6183_(int level)
	{
		// Level 3 gives 35, leaving a gap of 15 to the fixed 50.
		return 5 + (level - 1) * 15;
	}

	public int m_6175_(int level)
	{
		return 50;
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
