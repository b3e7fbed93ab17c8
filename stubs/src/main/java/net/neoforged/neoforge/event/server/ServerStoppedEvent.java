// Stand-in for NeoForge's ServerStoppedEvent: posted on the game bus.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent
{
	public ServerStoppedEvent(final MinecraftServer server)
	{
		super(server);
	}
}
