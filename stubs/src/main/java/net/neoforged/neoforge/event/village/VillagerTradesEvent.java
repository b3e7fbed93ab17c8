// Stand-in for NeoForge's VillagerTradesEvent: one per profession when the trades are rebuilt.
package net.neoforged.neoforge.event.village;

import java.util.List;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.world.entity.npc.*;
import net.neoforged.bus.api.Event;

public class VillagerTradesEvent extends Event
{
	private final Int2ObjectMap<List<VillagerTrades.ItemListing>> trades;
	private final VillagerProfession type;

	public VillagerTradesEvent(final Int2ObjectMap<List<VillagerTrades.ItemListing>> trades, final VillagerProfession type)
	{
		this.trades = trades;
		this.type = type;
	}

	public Int2ObjectMap<List<VillagerTrades.ItemListing>> getTrades()
	{
		return this.trades;
	}

	public VillagerProfession getType()
	{
		return this.type;
	}
}
