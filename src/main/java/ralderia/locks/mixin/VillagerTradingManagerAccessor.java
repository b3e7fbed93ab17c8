/*
 * Makes NeoForge's loadTrades callable through a static invoker, so callers must supply a
 * TagsUpdatedEvent. remap is off because the target is a NeoForge class, not a game class.
 */
package ralderia.locks.mixin;

import net.neoforged.neoforge.common.VillagerTradingManager;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Makes NeoForge's villager trade rebuild callable on demand.
 */
@Mixin(value = VillagerTradingManager.class, remap = false)
public interface VillagerTradingManagerAccessor {
	@Invoker("loadTrades")
	static void locks$reloadTrades(final TagsUpdatedEvent event) {
		// Mixin replaces this body at load, so the throw only runs if the invoker was not applied.
		throw new AssertionError("Mixin invoker was not applied");
	}
}
