/*
 * Defines an uncommon main-hand enchantment for LOCK_TYPE items, with level-independent values,
 * m_6586_ returning 1 and an m_5975_ that rejects SHOCKING. Its boolean checks defer to
 * EnchantmentPolicy.isEnabled.
 */
package ralderia.locks.common.enchantment;

import ralderia.locks.common.init.LocksEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class SilentEnchantment extends Enchantment
{
	public SilentEnchantment()
	{
		super(Enchantment.Rarity.UNCOMMON, LocksEnchantments.LOCK_TYPE, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
	}

	public int m_6183_(int level)
	{
		return 10;
	}

	public int m_6175_(int level)
	{
		return 40;
	}

	@Override
	public int m_6586_()
	{
		return 1;
	}

	@Override
	protected boolean m_5975_(Enchantment enchantment)
	{
		// The superclass result must also hold, so this only narrows what the inherited check
		// allows.
		return super.m_5975_(enchantment) && enchantment != LocksEnchantments.SHOCKING.get();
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
