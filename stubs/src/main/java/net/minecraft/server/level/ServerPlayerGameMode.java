// Stand-in for Minecraft's ServerPlayerGameMode: a player's use of items and blocks, as the server runs it.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode
{
	private final ServerPlayer player;

	public ServerPlayerGameMode(final ServerPlayer player)
	{
		this.player = player;
	}

	/** The held item's use; its result replaces the stack in hand. */
	public InteractionResult useItem(final ServerPlayer player, final Level level, final ItemStack stack, final InteractionHand hand)
	{
		InteractionResultHolder<ItemStack> result = stack.use(level, player, hand);
		if(result.getObject() != stack || result.getObject().isEmpty())
			player.setItemInHand(hand, result.getObject().isEmpty() ? ItemStack.EMPTY : result.getObject());
		return result.getResult();
	}

	/**
	 * A use on a block: the item's onItemUseFirst, then the block's item use, then (main hand) its use
	 * without item; last the item's own use on the block.
	 */
	public InteractionResult useItemOn(final ServerPlayer player, final Level level, final ItemStack stack, final InteractionHand hand, final BlockHitResult hit)
	{
		InteractionResult first = stack.isEmpty() ? InteractionResult.PASS : stack.getItem().onItemUseFirst(stack, new UseOnContext(player, hand, hit));
		if(first != InteractionResult.PASS)
			return first;
		BlockState state = level.getBlockState(hit.getBlockPos());
		ItemInteractionResult result = state.useItemOn(player.getItemInHand(hand), level, player, hand, hit);
		if(result.consumesAction())
			return result.result();
		if(result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND)
		{
			InteractionResult without = state.useWithoutItem(level, player, hit);
			if(without.consumesAction())
				return without;
		}
		return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
	}

	/** A player's break: NeoForge's break event comes first, and cancelled it keeps the block. */
	public boolean destroyBlock(final BlockPos pos)
	{
		Level level = this.player.level();
		if(NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, this.player)).isCanceled())
			return false;
		return level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
	}
}
