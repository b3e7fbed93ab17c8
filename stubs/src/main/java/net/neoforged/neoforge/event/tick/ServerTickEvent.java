// Stand-in for NeoForge's ServerTickEvent: posted on the game bus around each server tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event
{
	private final MinecraftServer server;

	protected ServerTickEvent(final MinecraftServer server)
	{
		this.server = server;
	}

	public MinecraftServer getServer()
	{
		return this.server;
	}

	public static class Pre extends ServerTickEvent
	{
		public Pre(final MinecraftServer server)
		{
			super(server);
		}
	}

	public static class Post extends ServerTickEvent
	{
		public Post(final MinecraftServer server)
		{
			super(server);
		}
	}
}
