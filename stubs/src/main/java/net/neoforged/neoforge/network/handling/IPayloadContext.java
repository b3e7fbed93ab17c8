// Stand-in for NeoForge's IPayloadContext: the receiving player; work runs at once since client and
// server share the host's thread.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext
{
	Player player();

	default CompletableFuture<Void> enqueueWork(final Runnable work)
	{
		return CompletableFuture.runAsync(work, Runnable::run);
	}
}
