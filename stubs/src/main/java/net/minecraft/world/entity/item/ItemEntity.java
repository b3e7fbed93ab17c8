// Stand-in for Minecraft's ItemEntity: a stack lying in the level.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity
{
	private ItemStack item;

	/**
	 * Minecraft also gives the item a small random velocity here.
	 */
	public ItemEntity(final Level level, final double x, final double y, final double z, final ItemStack item)
	{
		super(level);
		this.setPos(x, y, z);
		this.item = item;
	}

	public ItemStack getItem()
	{
		return this.item;
	}

	public void setItem(final ItemStack item)
	{
		this.item = item;
	}
}
