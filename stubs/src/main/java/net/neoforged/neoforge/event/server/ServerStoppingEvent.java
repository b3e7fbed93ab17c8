// Stand-in for NeoForge's ServerStoppingEvent: posted on the game bus.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent
{
	public ServerStoppingEvent(final MinecraftServer server)
	{
		super(server);
	}
}
