/*
 * Defines a very rare main-hand enchantment for LOCK_TYPE items, with linearly growing level
 * values and m_6586_ returning 3. Its m_5975_ rejects COMPLEXITY, and its three boolean checks
 * defer to EnchantmentPolicy.isEnabled.
 */
package ralderia.locks.common.enchantment;

import ralderia.locks.common.init.LocksEnchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;

public class AutoPickEnchantment extends Enchantment
{
	public AutoPickEnchantment()
	{
		super(Enchantment.Rarity.VERY_RARE, LocksEnchantments.LOCK_TYPE, new EquipmentSlot[] {EquipmentSlot.MAINHAND});
	}

	public int m_6183_(int level)
	{
		return 15 + (level - 1) * 12;
	}

	public int m_6175_(int level)
	{
		// Keeps a fixed gap of 20 above m_6183_, so level 3 yields 39 and 59.
		return m_6183_(level) + 20;
	}

	@Override
	public int m_6586_()
	{
		return 3;
	}

	@Override
	protected boolean m_5975_(Enchantment enchantment)
	{
		// Both the superclass check and the COMPLEXITY exclusion must pass, so this only narrows
		// the inherited result.
		return super.m_5975_(enchantment) && enchantment != LocksEnchantments.COMPLEXITY.get();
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
