/*
 * Defines a rare enchantment for LOCK_PICK_TYPE items in either hand whose m_5975_ rejects
 * LAST_CATCH. Its values rise by 10 per level, and its boolean checks follow
 * EnchantmentPolicy.isEnabled.
 */
package ralderia.locks.common.enchantment;

import ralderia.locks.common.init.LocksEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class FinesseEnchantment extends Enchantment
{
	public FinesseEnchantment()
	{
		super(Enchantment.Rarity.RARE, LocksEnchantments.LOCK_PICK_TYPE, new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
	}

	public int m_6183_(int level)
	{
		return 5 + (level - 1) * 10;
	}

	public int m_6175_(int level)
	{
		return m_6183_(level) + 40;
	}

	@Override
	public int m_6586_()
	{
		return 3;
	}

	@Override
	protected boolean m_5975_(Enchantment enchantment)
	{
		// LastCatchEnchantment rejects FINESSE the same way, so the exclusion holds whichever of
		// the two is asked.
		return super.m_5975_(enchantment) && enchantment != LocksEnchantments.LAST_CATCH.get();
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
