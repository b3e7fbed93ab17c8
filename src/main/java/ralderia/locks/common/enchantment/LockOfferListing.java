/*
 * Builds a wandering-trader lock offer that may come enchanted: each time an offer is generated, a
 * policy snapshot decides whether to enchant the lock from the traded-equipment enchantment pool.
 * When the result carries enchantments, the emerald price rises by the rolled enchanting level.
 * The enchanting call runs inside EnchantmentPolicy.withSource so the wandering-trader source is
 * in effect while enchantments are chosen.
 */
package ralderia.locks.common.enchantment;

import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;

public class LockOfferListing implements VillagerTrades.ItemListing {

    private final Item lock;
    private final int baseEmeraldCost;
    private final int maxUses;
    private final int villagerXp;
    private final float priceMultiplier;

    /**
     * Uses a price multiplier of 0.05 when none is given.
     */
    public LockOfferListing(Item lock, int baseEmeraldCost, int maxUses, int villagerXp) {
        this(lock, baseEmeraldCost, maxUses, villagerXp, 0.05F);
    }

    public LockOfferListing(Item lock, int baseEmeraldCost, int maxUses, int villagerXp, float priceMultiplier) {
        this.lock = lock;
        this.baseEmeraldCost = baseEmeraldCost;
        this.maxUses = maxUses;
        this.villagerXp = villagerXp;
        this.priceMultiplier = priceMultiplier;
    }

    @Override
    public MerchantOffer getOffer(Entity trader, RandomSource random) {
        EnchantmentPolicySnapshot policy = EnchantmentPolicy.snapshot();
        // Enchanting level from 5 to 19 inclusive, rolled for every offer even when no enchanting
        // is attempted.
        int levels = 5 + random.nextInt(15);
        ItemStack stack = new ItemStack(this.lock);

        double chance = policy.traderLockEnchantChance();
        // A chance of 1 or more always attempts without drawing a random number, and 0 or less
        // never does; otherwise a draw below the chance attempts, e.g. at 0.25 a draw of 0.1
        // enchants.
        boolean attempt = policy.isSourceEnabled(AcquisitionSource.WANDERING_TRADER_LOCKS)
                && (chance >= 1.0D || (chance > 0.0D && random.nextDouble() < chance));
        if (attempt) {
            RegistryAccess registries = trader.level().registryAccess();
            Optional<HolderSet.Named<Enchantment>> pool = registries
                    .registryOrThrow(Registries.ENCHANTMENT)
                    .getTag(EnchantmentTags.ON_TRADED_EQUIPMENT);
            // Enchant under the wandering trader source so the policy applies to it.
            stack = EnchantmentPolicy.withSource(AcquisitionSource.WANDERING_TRADER_LOCKS,
                    () -> EnchantmentHelper.enchantItem(random, new ItemStack(this.lock), levels, registries, pool));
        }

        // Price follows whether the stack ended up enchanted, not whether an attempt ran; e.g.
        // base 28 with levels 10 costs 38, and either branch is capped at 64 emeralds.
        int price = stack.isEnchanted()
                ? Math.min(this.baseEmeraldCost + levels, 64)
                : Math.min(this.baseEmeraldCost, 64);
        return new MerchantOffer(new ItemCost(Items.EMERALD, price), stack, this.maxUses, this.villagerXp, this.priceMultiplier);
    }
}
