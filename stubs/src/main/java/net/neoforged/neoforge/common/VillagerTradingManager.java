// Stand-in for NeoForge's VillagerTradingManager: rebuilds the trade tables from the vanilla ones
// and lets the game bus add to them (VillagerTradesEvent, WandererTradesEvent).
package net.neoforged.neoforge.common;

import java.util.*;

import it.unimi.dsi.fastutil.ints.*;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.npc.*;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.village.*;

public class VillagerTradingManager
{
	/** The vanilla tables as they were before any event added to them. */
	private static final Map<VillagerProfession, Int2ObjectMap<VillagerTrades.ItemListing[]>> VANILLA = new HashMap<>(VillagerTrades.TRADES);
	private static final Int2ObjectMap<VillagerTrades.ItemListing[]> VANILLA_WANDERER = new Int2ObjectOpenHashMap<>(VillagerTrades.WANDERING_TRADER_TRADES);

	private VillagerTradingManager() {}

	static void loadTrades(final TagsUpdatedEvent event)
	{
		for(VillagerProfession profession : BuiltInRegistries.VILLAGER_PROFESSION)
		{
			Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
			for(int level = 1; level <= 5; ++level)
				trades.put(level, listing(VANILLA.getOrDefault(profession, new Int2ObjectOpenHashMap<>()), level));
			NeoForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
			Int2ObjectMap<VillagerTrades.ItemListing[]> rebuilt = new Int2ObjectOpenHashMap<>();
			trades.forEach((level, list) -> rebuilt.put((int)level, list.toArray(new VillagerTrades.ItemListing[0])));
			VillagerTrades.TRADES.put(profession, rebuilt);
		}
		List<VillagerTrades.ItemListing> generic = listing(VANILLA_WANDERER, 1);
		List<VillagerTrades.ItemListing> rare = listing(VANILLA_WANDERER, 2);
		NeoForge.EVENT_BUS.post(new WandererTradesEvent(generic, rare));
		VillagerTrades.WANDERING_TRADER_TRADES.put(1, generic.toArray(new VillagerTrades.ItemListing[0]));
		VillagerTrades.WANDERING_TRADER_TRADES.put(2, rare.toArray(new VillagerTrades.ItemListing[0]));
	}

	private static List<VillagerTrades.ItemListing> listing(final Int2ObjectMap<VillagerTrades.ItemListing[]> table, final int level)
	{
		VillagerTrades.ItemListing[] listings = table.get(level);
		return listings == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(listings));
	}
}
