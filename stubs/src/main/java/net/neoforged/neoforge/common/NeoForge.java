// Stand-in for NeoForge's NeoForge class: the game event bus, with NeoForge's own trade listener.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.*;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

public final class NeoForge
{
	public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

	static
	{
		// NeoForge's own listener: the trade tables are rebuilt whenever tags load.
		EVENT_BUS.addListener(TagsUpdatedEvent.class, VillagerTradingManager::loadTrades);
	}

	private NeoForge() {}
}
