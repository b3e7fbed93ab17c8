/*
 * Defines a rare enchantment for LOCK_PICK_TYPE items in either hand with the same value formulas
 * as FinesseEnchantment but no exclusion of other enchantments; all three boolean checks defer to
 * EnchantmentPolicy.isEnabled.
 */
package ralderia.locks.common.enchantment;

import ralderia.locks.common.init.LocksEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class GroundedEnchantment extends Enchantment
{
	public GroundedEnchantment()
	{
		super(Enchantment.Rarity.RARE, LocksEnchantments.LOCK_PICK_TYPE, new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
	}

	public int m_6183_(int level)
	{
		return 5 + (level - 1) * 10;
	}

	public int m_6175_(int level)
	{
		// Level 1 gives 5 and 45, and level 3 gives 25 and 65.
		return m_6183_(level) + 40;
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
