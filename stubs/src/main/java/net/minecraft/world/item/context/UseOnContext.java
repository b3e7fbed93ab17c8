// Stand-in for Minecraft's UseOnContext: a use of a held item on a block.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext
{
	@Nullable
	private final Player player;
	private final InteractionHand hand;
	private final BlockHitResult hitResult;
	private final Level level;
	private final ItemStack itemStack;

	public UseOnContext(final Player player, final InteractionHand hand, final BlockHitResult hitResult)
	{
		this(player.level(), player, hand, player.getItemInHand(hand), hitResult);
	}

	public UseOnContext(final Level level, @Nullable final Player player, final InteractionHand hand, final ItemStack itemStack, final BlockHitResult hitResult)
	{
		this.player = player;
		this.hand = hand;
		this.hitResult = hitResult;
		this.level = level;
		this.itemStack = itemStack;
	}

	public BlockPos getClickedPos()
	{
		return this.hitResult.getBlockPos();
	}

	public Direction getClickedFace()
	{
		return this.hitResult.getDirection();
	}

	public ItemStack getItemInHand()
	{
		return this.itemStack;
	}

	@Nullable
	public Player getPlayer()
	{
		return this.player;
	}

	public InteractionHand getHand()
	{
		return this.hand;
	}

	public Level getLevel()
	{
		return this.level;
	}
}
