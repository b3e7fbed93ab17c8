// Stand-in for NeoForge's ServerLifecycleHooks: the running server, set by the host.
package net.neoforged.neoforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks
{
	private static MinecraftServer currentServer;

	private ServerLifecycleHooks() {}

	@Nullable public static MinecraftServer getCurrentServer()
	{
		return currentServer;
	}

	/** Host: called when a server starts (with it) and when it has stopped (with null). */
	public static void setCurrentServer(@Nullable final MinecraftServer server)
	{
		currentServer = server;
	}
}
