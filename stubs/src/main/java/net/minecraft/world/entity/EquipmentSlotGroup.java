// Stand-in for Minecraft's EquipmentSlotGroup: the slots an enchantment works in.
package net.minecraft.world.entity;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum EquipmentSlotGroup implements StringRepresentable
{
	ANY, MAINHAND, OFFHAND, HAND, FEET, LEGS, CHEST, HEAD, ARMOR, BODY;

	@Override
	public String getSerializedName()
	{
		return this.name().toLowerCase(Locale.ROOT);
	}
}
