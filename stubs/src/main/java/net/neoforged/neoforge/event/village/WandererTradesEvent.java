// Stand-in for NeoForge's WandererTradesEvent: the wandering trader's generic and rare trades.
package net.neoforged.neoforge.event.village;

import java.util.List;

import net.minecraft.world.entity.npc.VillagerTrades;
import net.neoforged.bus.api.Event;

public class WandererTradesEvent extends Event
{
	private final List<VillagerTrades.ItemListing> generic;
	private final List<VillagerTrades.ItemListing> rare;

	public WandererTradesEvent(final List<VillagerTrades.ItemListing> generic, final List<VillagerTrades.ItemListing> rare)
	{
		this.generic = generic;
		this.rare = rare;
	}

	public List<VillagerTrades.ItemListing> getGenericTrades()
	{
		return this.generic;
	}

	public List<VillagerTrades.ItemListing> getRareTrades()
	{
		return this.rare;
	}
}
