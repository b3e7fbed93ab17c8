// Stand-in for FML's ModConfigEvent: posted on the mod bus when a config loads or reloads.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;

public abstract class ModConfigEvent extends Event
{
	private final ModConfig config;

	protected ModConfigEvent(final ModConfig config)
	{
		this.config = config;
	}

	public ModConfig getConfig()
	{
		return this.config;
	}

	public static class Loading extends ModConfigEvent
	{
		public Loading(final ModConfig config)
		{
			super(config);
		}
	}

	public static class Reloading extends ModConfigEvent
	{
		public Reloading(final ModConfig config)
		{
			super(config);
		}
	}
}
