// Stand-in for Minecraft's BaseEntityBlock: a block entity block whose use opens the menu its block entity provides.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BaseEntityBlock extends Block implements EntityBlock
{
	protected BaseEntityBlock(final Properties properties)
	{
		super(properties);
	}

	@Nullable
	protected MenuProvider getMenuProvider(final BlockState state, final Level level, final BlockPos pos)
	{
		return level.getBlockEntity(pos) instanceof MenuProvider provider ? provider : null;
	}

	/**
	 * Minecraft's BaseEntityBlock leaves this to each block, passing by default; here every
	 * subclass opens its menu.
	 */
	@Override
	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit)
	{
		MenuProvider provider = this.getMenuProvider(state, level, pos);
		if(provider != null)
			player.openMenu(provider);
		return InteractionResult.sidedSuccess(level.isClientSide);
	}
}
