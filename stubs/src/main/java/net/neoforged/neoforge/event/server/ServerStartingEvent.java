// Stand-in for NeoForge's ServerStartingEvent: posted on the game bus.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent
{
	public ServerStartingEvent(final MinecraftServer server)
	{
		super(server);
	}
}
