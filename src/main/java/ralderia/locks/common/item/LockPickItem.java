/*
 * Lets a lock pick start a picking session. A use on a block walks the locks DoorLockService
 * reports for that position and opens the picking menu for the first locked one. Enchantability is
 * fixed per item by LocksItems, and each loaded stack runs the legacy data migration.
 */
package ralderia.locks.common.item;

import ralderia.locks.common.compat.door.DoorLockService;
import ralderia.locks.common.container.LockPickingContainer;
import ralderia.locks.common.util.Lockable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

/** A lock pick: used on a locked lock it opens the picking menu for that lock. */
public class LockPickItem extends Item
{
	private final int enchantability;

	public LockPickItem(final int enchantability, final Properties props)
	{
		super(props);
		this.enchantability = enchantability;
	}

	/** Only a single pick takes enchantments. */
	@Override
	public boolean isEnchantable(final ItemStack stack)
	{
		return stack.getCount() == 1;
	}

	@Override
	public int getEnchantmentValue()
	{
		return this.enchantability;
	}

	@Override
	public void verifyComponentsAfterLoad(final ItemStack stack)
	{
		// Runs as the stack's components are loaded, so a stack saved in the older data form is
		// brought up to date before anything reads it.
		LocksItemData.migrateLegacy(stack);
	}

	@Override
	public InteractionResult onItemUseFirst(final ItemStack stack, final UseOnContext ctx)
	{
		// Unlocked records are skipped, and only the first locked one is acted on. The menu opens
		// only on the server, while both sides return success so the clicked block's own use does
		// not follow.
		for(Lockable lkb : DoorLockService.locksForInteraction(ctx.getLevel(), ctx.getClickedPos(), ctx.getPlayer(), ctx.getItemInHand()))
		{
			if(!lkb.lock.isLocked())
				continue;
			if(ctx.getPlayer() instanceof ServerPlayer player)
				LockPickingContainer.open(player, lkb);
			return InteractionResult.sidedSuccess(ctx.getLevel().isClientSide);
		}
		return InteractionResult.PASS;
	}
}
