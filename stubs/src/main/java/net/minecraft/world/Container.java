// Stand-in for Minecraft's Container: slots of item stacks.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container
{
	int getContainerSize();

	boolean isEmpty();

	ItemStack getItem(int slot);

	ItemStack removeItem(int slot, int amount);

	ItemStack removeItemNoUpdate(int slot);

	void setItem(int slot, ItemStack stack);

	boolean stillValid(Player player);

	void clearContent();

	default void setChanged() {}

	default boolean canPlaceItem(final int slot, final ItemStack stack)
	{
		return true;
	}

	default int getMaxStackSize()
	{
		return 64;
	}

	/** The block entity is still in place and the player is within reach of it. */
	static boolean stillValidBlockEntity(final BlockEntity blockEntity, final Player player)
	{
		return blockEntity.getLevel() != null && blockEntity.getLevel().getBlockEntity(blockEntity.getBlockPos()) == blockEntity
			&& player.canInteractWithBlock(blockEntity.getBlockPos(), 4.0);
	}
}
