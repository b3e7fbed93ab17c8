// Stand-in for NeoForge's ServerStartedEvent: posted on the game bus.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent
{
	public ServerStartedEvent(final MinecraftServer server)
	{
		super(server);
	}
}
