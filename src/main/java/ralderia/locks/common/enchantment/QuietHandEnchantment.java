/*
 * Defines an uncommon enchantment for LOCK_PICK_TYPE items in either hand, with constant level
 * values and m_6586_ returning 1; its three boolean checks defer to EnchantmentPolicy.isEnabled.
 */
package ralderia.locks.common.enchantment;

import ralderia.locks.common.init.LocksEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class QuietHandEnchantment extends Enchantment
{
	public QuietHandEnchantment()
	{
		super(Enchantment.Rarity.UNCOMMON, LocksEnchantments.LOCK_PICK_TYPE, new EquipmentSlot[] {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND});
	}

	public int m_6183_(int level)
	{
		return 3;
	}

	public int m_6175_(int level)
	{
		// With m_6183_ fixed at 3, this always returns 43.
		return m_6183_(level) + 40;
	}

	@Override
	public int m_6586_()
	{
		return 1;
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
