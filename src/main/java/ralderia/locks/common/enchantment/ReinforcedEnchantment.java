/*
 * Defines a rare main-hand enchantment for LOCK_TYPE items whose m_6183_ grows by 10 per level
 * while m_6175_ stays at 50. It has m_6586_ returning 3 and boolean checks gated by
 * EnchantmentPolicy.isEnabled.
 */
package ralderia.locks.common.enchantment;

import ralderia.locks.common.init.LocksEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class ReinforcedEnchantment extends Enchantment
{
	public ReinforcedEnchantment()
	{
		super(Enchantment.Rarity.RARE, LocksEnchantments.LOCK_TYPE, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
	}

	public int m_6183_(int level)
	{
		return 5 + (level - 1) * 10;
	}

	public int m_6175_(int level)
	{
		// Fixed regardless of level; at level 3, m_6183_ reaches 25 and stays below it.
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
