/*
 * Master key: each use on a block goes through KeyItem.useOnLocks with the master flag set,
 * skipping the credential comparison, so every lock there toggles.
 */
package ralderia.locks.common.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

public class MasterKeyItem extends Item
{
	public MasterKeyItem(Properties props)
	{
		super(props.stacksTo(1));
	}

	/** Locks or unlocks any lock, whatever its key. */
	@Override
	public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext ctx)
	{
		return KeyItem.useOnLocks(ctx, true);
	}
}
