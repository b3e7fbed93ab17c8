// Stand-in for NeoForge's LevelEvent: posted on the game bus.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.*;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event
{
	private final LevelAccessor level;

	protected LevelEvent(final LevelAccessor level)
	{
		this.level = level;
	}

	public LevelAccessor getLevel()
	{
		return this.level;
	}

	public static class Unload extends LevelEvent
	{
		public Unload(final LevelAccessor level)
		{
			super(level);
		}
	}
}
