// Stand-in for NeoForge's ExplosionEvent: posted on the game bus; Detonate once an explosion has listed the blocks it blows up.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.*;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event
{
	private final Level level;
	private final Explosion explosion;

	protected ExplosionEvent(final Level level, final Explosion explosion)
	{
		this.level = level;
		this.explosion = explosion;
	}

	public Level getLevel()
	{
		return this.level;
	}

	public Explosion getExplosion()
	{
		return this.explosion;
	}

	public static class Detonate extends ExplosionEvent
	{
		public Detonate(final Level level, final Explosion explosion)
		{
			super(level, explosion);
		}

		/** The blocks to blow up; one taken off the list stays. */
		public List<BlockPos> getAffectedBlocks()
		{
			return this.getExplosion().getToBlow();
		}
	}
}
