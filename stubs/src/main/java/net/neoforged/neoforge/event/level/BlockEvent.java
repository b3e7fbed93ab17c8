// Stand-in for NeoForge's BlockEvent: posted on the game bus about a block; BreakEvent comes before a player breaks one.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.*;
import net.neoforged.bus.api.*;

public abstract class BlockEvent extends Event
{
	private final LevelAccessor level;
	private final BlockPos pos;

	protected BlockEvent(final LevelAccessor level, final BlockPos pos)
	{
		this.level = level;
		this.pos = pos;
	}

	public LevelAccessor getLevel()
	{
		return this.level;
	}

	public BlockPos getPos()
	{
		return this.pos;
	}

	/** Cancelled, the block stays. */
	public static class BreakEvent extends BlockEvent implements ICancellableEvent
	{
		private final Player player;

		public BreakEvent(final Level level, final BlockPos pos, final Player player)
		{
			super(level, pos);
			this.player = player;
		}

		public Player getPlayer()
		{
			return this.player;
		}
	}
}
