// Stand-in for FML's FMLCommonSetupEvent: enqueued work runs at once.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event
{
	public CompletableFuture<Void> enqueueWork(final Runnable work)
	{
		return CompletableFuture.runAsync(work, Runnable::run);
	}
}
