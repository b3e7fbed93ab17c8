// Stand-in for NeoForge's LevelEvent: posted on the game bus.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event
{
	private final Level level;

	protected LevelEvent(final Level level)
	{
		this.level = level;
	}

	public Level getLevel()
	{
		return this.level;
	}

	public static class Unload extends LevelEvent
	{
		public Unload(final Level level)
		{
			super(level);
		}
	}
}
