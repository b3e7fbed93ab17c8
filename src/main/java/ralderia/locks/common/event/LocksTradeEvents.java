/*
 * Wires the mod's trading into server events: when the server starts it rebuilds trade lists
 * against the live registries and, for a non-automatic steel mode, reloads the selected data
 * packs. Villager offers go to one configured profession, split across the five levels, and
 * wandering trader offers go into its generic and rare pools. Each group of offers is gated by a
 * master switch plus a per-category flag read through cfg, so handlers that run before the server
 * config loads see the spec defaults.
 */
package ralderia.locks.common.event;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;

import ralderia.locks.Locks;
import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.enchantment.LockOfferListing;
import ralderia.locks.common.init.LocksItems;
import ralderia.locks.common.steel.SteelMaterialMode;
import ralderia.locks.mixin.VillagerTradingManagerAccessor;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.village.VillagerTradesEvent;
import net.neoforged.neoforge.event.village.WandererTradesEvent;

@EventBusSubscriber(modid = "locks")
public final class LocksTradeEvents {

    /**
     * Not instantiable from outside; the class holds only static handlers.
     */
    private LocksTradeEvents() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Rebuild the trade lists now that the server's registries are available.
        VillagerTradingManagerAccessor.locks$reloadTrades(new TagsUpdatedEvent(event.getServer().registryAccess(), false, false));
        // A non-automatic steel material needs a resource reload to apply its recipes.
        if (LocksServerConfig.STEEL_MATERIAL_MODE.get() != SteelMaterialMode.AUTO) {
            // Reloads with the currently selected pack ids, so the same packs stay enabled while
            // their data is loaded again.
            event.getServer().reloadResources(event.getServer().getPackRepository().getSelectedIds())
                    .exceptionally(error -> {
                        Locks.LOGGER.error("Could not apply the configured steel recipes", error);
                        return null;
                    });
        }
    }

    // Falls back to the default value while the server config isn't loaded.
    private static <T> T cfg(ModConfigSpec.ConfigValue<T> value) {
        return LocksServerConfig.SPEC.isLoaded() ? value.get() : value.getDefault();
    }

    @SubscribeEvent
    public static void addVillagerTrades(VillagerTradesEvent event) {
        if (!cfg(LocksServerConfig.ENABLE_VILLAGER_TRADES)) {
            return;
        }

        // tryParse returns null for a malformed id, which, like a non-matching profession, adds no
        // trades.
        ResourceLocation wantedProfession = ResourceLocation.tryParse(cfg(LocksServerConfig.VILLAGER_PROFESSION));
        if (wantedProfession == null || !wantedProfession.equals(BuiltInRegistries.VILLAGER_PROFESSION.getKey(event.getType()))) {
            return;
        }

        boolean enableLockPickTrades = cfg(LocksServerConfig.ENABLE_VILLAGER_LOCKPICK_TRADES);
        boolean enableMechanismTrades = cfg(LocksServerConfig.ENABLE_VILLAGER_MECHANISM_TRADES);
        boolean enableLockTrades = cfg(LocksServerConfig.ENABLE_VILLAGER_LOCK_TRADES);

        // Keys 1 to 5 are the novice, apprentice, journeyman, expert and master levels; offers are
        // appended after the existing ones at each level.
        Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = event.getTrades();

        List<VillagerTrades.ItemListing> novice = trades.get(1);
        // Arguments are item, emerald cost, item count, max uses, villager XP and price
        // multiplier: one emerald buys two wood lock picks, up to 16 times, granting 2 XP.
        if (enableLockPickTrades) novice.add(new VillagerTrades.ItemsForEmeralds(new ItemStack(LocksItems.WOOD_LOCK_PICK.get()), 1, 2, 16, 2, 0.05F));
        if (enableMechanismTrades) novice.add(new VillagerTrades.ItemsForEmeralds(new ItemStack(LocksItems.WOOD_LOCK_MECHANISM.get()), 2, 1, 12, 1, 0.2F));
        if (enableLockTrades) novice.add(new VillagerTrades.ItemsForEmeralds(new ItemStack(LocksItems.WOOD_LOCK.get()), 3, 1, 12, 2, 0.2F));

        List<VillagerTrades.ItemListing> apprentice = trades.get(2);
        if (enableLockPickTrades) apprentice.add(new VillagerTrades.ItemsForEmeralds(new ItemStack(LocksItems.IRON_LOCK_PICK.get()), 2, 2, 16, 5, 0.05F));
        if (enableLockTrades) apprentice.add(new VillagerTrades.ItemsForEmeralds(new ItemStack(LocksItems.COPPER_LOCK.get()), 4, 1, 12, 5, 0.2F));

        List<VillagerTrades.ItemListing> journeyman = trades.get(3);
        if (enableLockPickTrades) journeyman.add(new VillagerTrades.ItemsForEmeralds(new ItemStack(LocksItems.GOLD_LOCK_PICK.get()), 6, 2, 12, 20, 0.05F));
        if (enableMechanismTrades) journeyman.add(new VillagerTrades.ItemsForEmeralds(new ItemStack(LocksItems.IRON_LOCK_MECHANISM.get()), 5, 1, 8, 10, 0.2F));
        if (enableLockTrades) journeyman.add(new VillagerTrades.ItemsForEmeralds(new ItemStack(LocksItems.IRON_LOCK.get()), 6, 1, 8, 10, 0.2F));

        List<VillagerTrades.ItemListing> expert = trades.get(4);
        if (enableLockPickTrades) expert.add(new VillagerTrades.ItemsForEmeralds(new ItemStack(LocksItems.STEEL_LOCK_PICK.get()), 4, 2, 16, 20, 0.05F));

        List<VillagerTrades.ItemListing> master = trades.get(5);
        if (enableLockPickTrades) {
            // Netherite picks sell singly at 16 emeralds with only 6 uses, the priciest villager
            // offer here.
            master.add(new VillagerTrades.ItemsForEmeralds(new ItemStack(LocksItems.DIAMOND_LOCK_PICK.get()), 8, 2, 12, 30, 0.05F));
            master.add(new VillagerTrades.ItemsForEmeralds(new ItemStack(LocksItems.NETHERITE_LOCK_PICK.get()), 16, 1, 6, 30, 0.05F));
        }
        if (enableMechanismTrades) master.add(new VillagerTrades.ItemsForEmeralds(new ItemStack(LocksItems.STEEL_LOCK_MECHANISM.get()), 8, 1, 8, 30, 0.2F));
    }

    @SubscribeEvent
    public static void addWandererTrades(WandererTradesEvent event) {
        if (!cfg(LocksServerConfig.ENABLE_WANDERER_TRADES)) {
            return;
        }

        boolean enableLockPickTrades = cfg(LocksServerConfig.ENABLE_WANDERER_LOCKPICK_TRADES);
        boolean enableLockTrades = cfg(LocksServerConfig.ENABLE_WANDERER_LOCK_TRADES);
        boolean enableMechanismTrades = cfg(LocksServerConfig.ENABLE_WANDERER_MECHANISM_TRADES);

        // Generic entries form the trader's common pool and rare entries its rare pool.
        List<VillagerTrades.ItemListing> generic = event.getGenericTrades();
        List<VillagerTrades.ItemListing> rare = event.getRareTrades();

        if (enableLockPickTrades) {
            // This overload takes item, emerald cost, count, max uses and XP; e.g. five emeralds
            // buy two gold picks, up to six times.
            generic.add(new VillagerTrades.ItemsForEmeralds(LocksItems.GOLD_LOCK_PICK.get(), 5, 2, 6, 1));
            generic.add(new VillagerTrades.ItemsForEmeralds(LocksItems.STEEL_LOCK_PICK.get(), 3, 2, 8, 1));
        }
        if (enableLockTrades) {
            // Arguments are base emerald cost, max uses and XP; LockOfferListing rolls the final
            // price and any enchantment each time an offer is made, so a steel lock costs 16
            // unenchanted or 21 to 35 enchanted.
            generic.add(new LockOfferListing(LocksItems.STEEL_LOCK.get(), 16, 4, 1));
            rare.add(new LockOfferListing(LocksItems.DIAMOND_LOCK.get(), 28, 4, 1));
            // Netherite locks start at 40 and reach at most 59 when enchanted, still below the 64
            // cap.
            rare.add(new LockOfferListing(LocksItems.NETHERITE_LOCK.get(), 40, 4, 1));
        }
        if (enableMechanismTrades) rare.add(new VillagerTrades.ItemsForEmeralds(LocksItems.STEEL_LOCK_MECHANISM.get(), 6, 1, 4, 1));
    }
}
