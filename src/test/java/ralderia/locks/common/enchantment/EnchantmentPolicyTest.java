/*
 * Checks that config-driven enchantment policy reaches each place where Locks enchantments are
 * handed out: the anvil, librarian book trades, the enchanting table, random loot functions and
 * trader listings. It also checks that a config change publishes a fresh policy snapshot. with()
 * and only() change config around a block and restore it in finally, so each test leaves config as
 * it found it. The rules test drives the pure weighting, application and snapshot-validation
 * helpers directly.
 */
package ralderia.locks.common.enchantment;

import static org.junit.jupiter.api.Assertions.*;
import static ralderia.locks.common.config.LocksServerConfig.*;
import static ralderia.locks.common.enchantment.LocksEnchantmentKind.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import ralderia.locks.common.init.LocksEnchantments;
import ralderia.locks.common.init.LocksItems;
import ralderia.locks.common.steel.SteelMaterialMode;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.EnchantRandomlyFunction;
import net.minecraft.world.level.storage.loot.functions.EnchantWithLevelsFunction;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

class EnchantmentPolicyTest
{
	static final RandomSource RANDOM = RandomSource.create();

	/**
	 * The old value is restored even when run throws, including assertion failures.
	 */
	static <T> void with(final ModConfigSpec.ConfigValue<T> value, final T v, final Executable run) throws Throwable
	{
		T old = value.get();
		Host.setConfig(value, v);
		try
		{
			run.execute();
		}
		finally
		{
			Host.setConfig(value, old);
		}
	}

	/** Runs with every other kind's weight multiplier at zero. */
	static void only(final LocksEnchantmentKind kind, final Executable run) throws Throwable
	{
		// Saved values are indexed by ordinal. The chosen kind is set to 1.0 and every other kind
		// to 0.0, so anything drawn through the weighting can only be the chosen kind.
		double[] old = new double[values().length];
		for(LocksEnchantmentKind k : values())
			old[k.ordinal()] = acquisitionWeightMultiplier(k).get();
		try
		{
			for(LocksEnchantmentKind k : values())
				Host.setConfig(acquisitionWeightMultiplier(k), k == kind ? 1.0 : 0.0);
			run.execute();
		}
		finally
		{
			for(LocksEnchantmentKind k : values())
				Host.setConfig(acquisitionWeightMultiplier(k), old[k.ordinal()]);
		}
	}

	static Holder<Enchantment> holder(final LocksEnchantmentKind kind)
	{
		// Resolves the kind's registry key from EnchantmentPolicy against the live server and
		// throws if it is not registered.
		return Host.server().registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(EnchantmentPolicy.key(kind));
	}

	static ServerPlayer player()
	{
		MinecraftServer server = Host.server();
		// A fresh player on each call, so no inventory or trade state carries over between uses.
		return new ServerPlayer(server, server.overworld(), "t8");
	}

	/** The Locks enchantments on a stack. */
	static Set<LocksEnchantmentKind> kinds(final ItemStack stack)
	{
		Set<LocksEnchantmentKind> out = new HashSet<>();
		// Each enchantment key is mapped through kindOf, and the set drops duplicates.
		EnchantmentHelper.getEnchantmentsForCrafting(stack).keySet().forEach(h -> out.add(EnchantmentPolicy.kindOf(h)));
		return out;
	}

	@Test
	void configReloadPublishesOneSnapshot() throws Throwable
	{
		ItemStack lock = new ItemStack(LocksItems.IRON_LOCK.get());
		lock.enchant(holder(SILENT), 1);
		int epoch = EnchantmentPolicy.epoch();
		with(enableSwitch(SILENT), false, () ->
		{
			// Turning off one switch advances the epoch by exactly one, so a single config change
			// publishes a single snapshot.
			assertEquals(epoch + 1, EnchantmentPolicy.epoch());
			assertFalse(EnchantmentPolicy.snapshot().isEnabled(SILENT));
			// The stack still carries Silent; only the policy reports level 0 while it is
			// disabled, and level 1 again after the restore.
			assertEquals(0, EnchantmentPolicy.level(LocksEnchantments.SILENT, lock));
		});
		assertEquals(1, EnchantmentPolicy.level(LocksEnchantments.SILENT, lock));
	}

	@Test
	void anvilRefusesDisabledEnchantment() throws Throwable
	{
		AnvilMenu menu = new AnvilMenu(0, player().getInventory());
		menu.getSlot(0).set(new ItemStack(LocksItems.IRON_LOCK.get()));
		with(enableSwitch(SILENT), false, () ->
		{
			// With Silent disabled, the anvil shows no result and a cost of 0.
			menu.getSlot(1).set(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(holder(SILENT), 1)));
			assertTrue(menu.getSlot(2).getItem().isEmpty());
			assertEquals(0, menu.getCost());
		});
		// The book is set again after re-enabling, because the anvil result changes only when a
		// slot changes.
		menu.getSlot(1).set(EnchantedBookItem.createForEnchantment(new EnchantmentInstance(holder(SILENT), 1)));
		assertEquals(Set.of(SILENT), kinds(menu.getSlot(2).getItem()));
		assertTrue(menu.getCost() > 0);
	}

	@Test
	void bookTradeFollowsPolicy() throws Throwable
	{
		// The first listing of the librarian's first tier.
		VillagerTrades.ItemListing books = VillagerTrades.TRADES.get(VillagerProfession.LIBRARIAN).get(1)[0];
		ServerPlayer trader = player();
		only(SHOCKING, () ->
		{
			// Fifty offers all carry Shocking and nothing else; once Shocking is disabled, the
			// listing returns no offer at all.
			for(int i = 0; i < 50; i++)
				assertEquals(Set.of(SHOCKING), kinds(books.getOffer(trader, RANDOM).getResult()));
			with(enableSwitch(SHOCKING), false, () -> assertNull(books.getOffer(trader, RANDOM)));
		});
	}

	@Test
	void tableAndLootWeighByPolicy() throws Throwable
	{
		ServerPlayer player = player();
		EnchantmentMenu table = new EnchantmentMenu(0, player.getInventory());
		LootContext loot = new LootContext(player.serverLevel(), RANDOM, ResourceLocation.parse("chests/t8"));
		Item lock = LocksItems.IRON_LOCK.get();
		only(STURDY, () ->
		{
			for(int i = 0; i < 20; i++)
			{
				// Three lapis in slot 1 and a fresh lock in slot 0 before each click; button 2 is
				// the table's third option.
				table.getSlot(1).set(new ItemStack(Items.LAPIS_LAZULI, 3));
				table.getSlot(0).set(new ItemStack(lock));
				assertTrue(table.clickMenuButton(player, 2));
				assertEquals(Set.of(STURDY), kinds(table.getSlot(0).getItem()));
				// The same single-kind rule must hold for both random-enchant and level-based loot
				// functions, 20 times each.
				assertEquals(Set.of(STURDY), kinds(new EnchantRandomlyFunction(Optional.empty(), true).run(new ItemStack(lock), loot)));
				assertEquals(Set.of(STURDY), kinds(new EnchantWithLevelsFunction(30, Optional.empty()).run(new ItemStack(lock), loot)));
			}
			with(enableSwitch(STURDY), false, () ->
			{
				table.getSlot(0).set(new ItemStack(lock));
				// With Sturdy disabled, the table click is refused and both loot functions leave
				// the lock unenchanted.
				assertFalse(table.clickMenuButton(player, 2));
				assertFalse(new EnchantRandomlyFunction(Optional.empty(), true).run(new ItemStack(lock), loot).isEnchanted());
				assertFalse(new EnchantWithLevelsFunction(30, Optional.empty()).run(new ItemStack(lock), loot).isEnchanted());
			});
		});
	}

	/** The items a table of trades sells. */
	static List<Item> sold(final VillagerTrades.ItemListing[] listings)
	{
		ServerPlayer trader = player();
		// Assumes every listing returns an offer, since getResult is called on it directly.
		return Arrays.stream(listings).map(l -> l.getOffer(trader, RANDOM).getResult().getItem()).toList();
	}

	@Test
	void tradersSellLocksItems() throws Throwable
	{
		var smith = VillagerTrades.TRADES.get(VillagerProfession.TOOLSMITH);
		assertTrue(sold(smith.get(1)).containsAll(List.of(LocksItems.WOOD_LOCK_PICK.get(), LocksItems.WOOD_LOCK_MECHANISM.get(), LocksItems.WOOD_LOCK.get())));
		assertTrue(sold(smith.get(5)).containsAll(List.of(LocksItems.DIAMOND_LOCK_PICK.get(), LocksItems.NETHERITE_LOCK_PICK.get(), LocksItems.STEEL_LOCK_MECHANISM.get())));
		assertTrue(sold(VillagerTrades.WANDERING_TRADER_TRADES.get(2)).containsAll(List.of(LocksItems.DIAMOND_LOCK.get(), LocksItems.NETHERITE_LOCK.get())));
		// The steel lock listing is the first LockOfferListing in the wandering trader's first
		// tier.
		VillagerTrades.ItemListing steel = Arrays.stream(VillagerTrades.WANDERING_TRADER_TRADES.get(1)).filter(l -> l instanceof LockOfferListing).findFirst().orElseThrow();
		MerchantOffer offer = steel.getOffer(player(), RANDOM);
		assertTrue(offer.getResult().isEnchanted());
		// An enchanted steel lock costs 21 to 35; with the enchant chance at 0, the lock comes
		// plain at a cost of 16.
		assertTrue(offer.getCostA().getCount() >= 21 && offer.getCostA().getCount() <= 35);
		with(TRADER_LOCK_ENCHANT_CHANCE, 0.0, () ->
		{
			MerchantOffer plain = steel.getOffer(player(), RANDOM);
			assertFalse(plain.getResult().isEnchanted());
			assertEquals(16, plain.getCostA().getCount());
		});
	}

	@Test
	void serverStartRebuildsTradesAndReloads() throws Throwable
	{
		int[] reloads = new int[1];
		// The listener counts tag reloads and stays registered on the bus after this test.
		NeoForge.EVENT_BUS.addListener((TagsUpdatedEvent e) -> reloads[0]++);
		with(ENABLE_VILLAGER_LOCK_TRADES, false, () -> with(STEEL_MATERIAL_MODE, SteelMaterialMode.FORCE_NATIVE, () ->
		{
			// With lock trades disabled and native steel forced, a server start rebuilds toolsmith
			// trades without the wood lock and triggers one tag reload.
			NeoForge.EVENT_BUS.post(new ServerStartedEvent(Host.server()));
			assertFalse(sold(VillagerTrades.TRADES.get(VillagerProfession.TOOLSMITH).get(1)).contains(LocksItems.WOOD_LOCK.get()));
			assertEquals(1, reloads[0]);
		}));
		// A second start, after both settings are restored, brings the wood lock back without
		// another tag reload.
		NeoForge.EVENT_BUS.post(new ServerStartedEvent(Host.server()));
		assertTrue(sold(VillagerTrades.TRADES.get(VillagerProfession.TOOLSMITH).get(1)).contains(LocksItems.WOOD_LOCK.get()));
		assertEquals(1, reloads[0]);
	}

	@Test
	void rules()
	{
		// A NaN multiplier leaves the weight unchanged (10), while 0.5 halves it (10 becomes 5).
		assertArrayEquals(new int[] {10, 5}, EnchantmentWeighting.weights(new int[] {10, 10}, new double[] {Double.NaN, 0.5}));
		// Here every weight is scaled by 1000: 10 becomes 10000, 0.25 gives 2500 and 0 stays 0,
		// while the 0.0001 entry still ends at 1 instead of rounding to zero.
		assertArrayEquals(new int[] {10000, 2500, 0, 1}, EnchantmentWeighting.weights(new int[] {10, 10, 10, 1}, new double[] {Double.NaN, 0.25, 0, 0.0001}));
		int[] huge = EnchantmentWeighting.weights(new int[] {Integer.MAX_VALUE, Integer.MAX_VALUE, 1}, new double[] {0.5, 0.5, 0.0001});
		// Two maximum-int weights at 0.5 still keep the total within int range, and the tiny entry
		// keeps weight 1.
		assertTrue(EnchantmentWeighting.total(huge) <= Integer.MAX_VALUE && huge[2] == 1);
		// With weights {2, 0, 3}, roll 2 passes the first bucket (0 to 1), skips the empty one and
		// lands on index 2; roll 5 equals the total 5, so select returns -1.
		assertEquals(2, EnchantmentWeighting.select(new int[] {2, 0, 3}, 2));
		assertEquals(-1, EnchantmentWeighting.select(new int[] {2, 0, 3}, 5));
		Predicate<String> x = "x"::equals;
		// Raising disabled x from 2 to 3 counts, as does adding x from nothing; keeping x at 2
		// while adding y does not.
		assertTrue(EnchantmentApplicationPolicy.raisesDisabled(Map.of("x", 2), Map.of("x", 3), x));
		assertFalse(EnchantmentApplicationPolicy.raisesDisabled(Map.of("x", 2), Map.of("x", 2, "y", 5), x));
		assertTrue(EnchantmentApplicationPolicy.raisesDisabled(Map.of(), Map.of("x", 1), x));
		// NaN, 101 and 2 are each out of range; each falls back to 1.0 and adds one diagnostic,
		// giving three.
		EnchantmentPolicySnapshot bad = EnchantmentPolicySnapshot.builder().sourceMultiplier(AcquisitionSource.RANDOM_LOOT, Double.NaN).kindMultiplier(SILENT, 101).traderLockEnchantChance(2).build();
		assertEquals(1.0, bad.sourceMultiplier(AcquisitionSource.RANDOM_LOOT));
		assertEquals(1.0, bad.kindMultiplier(SILENT));
		assertEquals(1.0, bad.traderLockEnchantChance());
		assertEquals(3, bad.diagnostics().size());
		assertTrue(bad.diagnostics().get(1).contains("Silent = 101.0"));
	}
}
