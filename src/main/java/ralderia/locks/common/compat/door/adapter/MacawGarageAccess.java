/*
 * Groups two nested interfaces, each declaring one void method that takes a level, a block
 * position, an open flag and a side direction.
 */
package ralderia.locks.common.compat.door.adapter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * Accessors exposed on Macaw's garage door blocks.
 */
public interface MacawGarageAccess
{
	interface Retracting
	{
		void locks$toggleDoor(Level level, BlockPos pos, boolean open, Direction side);
	}

	interface Persistent
	{
		void locks$garageDoor(Level level, BlockPos pos, boolean open, Direction side);
	}
}
