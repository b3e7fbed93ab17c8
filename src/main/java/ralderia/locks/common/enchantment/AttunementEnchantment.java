/*
 * Defines a very rare enchantment for LOCK_PICK_TYPE items in the main or off hand, whose
 * level-based values grow linearly; its three boolean checks all return
 * EnchantmentPolicy.isEnabled for this enchantment.
 */
package ralderia.locks.common.enchantment;

import ralderia.locks.common.init.LocksEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class AttunementEnchantment extends Enchantment
{
	public AttunementEnchantment()
	{
		super(Enchantment.Rarity.VERY_RARE, LocksEnchantments.LOCK_PICK_TYPE, new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
	}

	public int m_6183_(int level)
	{
		// Grows by 12 per level from 8, so level 1 gives 8 and level 2 gives 20; m_6175_ adds 40,
		// giving 48 and 60.
		return 8 + (level - 1) * 12;
	}

	public int m_6175_(int level)
	{
		return m_6183_(level) + 40;
	}

	@Override
	public int m_6586_()
	{
		return 2;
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
