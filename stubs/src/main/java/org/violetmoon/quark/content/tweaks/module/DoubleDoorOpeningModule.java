// Stand-in for Quark's DoubleDoorOpeningModule: only what Locks' door compatibility calls.
package org.violetmoon.quark.content.tweaks.module;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class DoubleDoorOpeningModule
{
	private DoubleDoorOpeningModule() {}

	/** A player's request to toggle the other leaf of a double door, at {@code pos}. */
	public static boolean openBlock(final Level level, final Player player, final BlockPos pos)
	{
		BlockState state = level.getBlockState(pos);
		if(!(state.getBlock() instanceof DoorBlock door))
			return false;
		door.setOpen(player, level, state, pos, !state.getValue(DoorBlock.OPEN));
		return true;
	}
}
