// Stand-in for Double Doors' Util: only what Locks' door compatibility calls.
package com.natamus.doubledoors.util;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class Util
{
	private Util() {}

	/** Carries an opening onto the door at {@code pos}: sets it to {@code isOpen}, or toggles it when null. */
	public static boolean processDoor(@Nullable final Player player, final Level level, final BlockPos pos, final BlockState state, @Nullable final Boolean isOpen)
	{
		if(!(state.getBlock() instanceof DoorBlock door))
			return false;
		door.setOpen(player, level, state, pos, isOpen == null ? !state.getValue(DoorBlock.OPEN) : isOpen);
		return true;
	}
}
