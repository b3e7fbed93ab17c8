/*
 * Builds the common config for locks on generated loot containers and turns it into a cached
 * GenerationConfig snapshot. register hooks onConfig to the load and reload events, which clear
 * the snapshot for this spec; the next generation() call rebuilds it through build. build splits
 * each list entry at its first '=', logs and skips any entry whose item or number does not
 * resolve, sorts the tiers by minimum value, and hands GenerationConfig immutable copies of every
 * list, map and set. Lock ids count only when they name a registered LockItem.
 */
package ralderia.locks.common.config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import ralderia.locks.Locks;
import ralderia.locks.common.item.LockItem;
import ralderia.locks.common.worldgen.GenerationConfig;
import ralderia.locks.common.worldgen.locks.GeneratedLockPolicy;
import ralderia.locks.common.worldgen.locks.UnknownLootPolicy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The common config: locks on generated loot containers. Read through {@link #generation()}, an immutable snapshot
 * built on first use after the config loads or reloads, so lock items resolve once the registries are filled.
 */
public final class LocksConfig
{
	private LocksConfig() {}

	/**
	 * Static fields initialize in text order, so each define below has already run on this builder
	 * by the time SPEC is built from it.
	 */
	private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

	public static final ModConfigSpec.BooleanValue CHESTS = BUILDER
			.comment("Generated loot chests may get locks.")
			.define("Generation.Chests", true);
	public static final ModConfigSpec.BooleanValue BARRELS = BUILDER
			.comment("Generated loot barrels may get locks.")
			.define("Generation.Barrels", true);
	public static final ModConfigSpec.DoubleValue CHEST_CHANCE = BUILDER
			.comment("Chance that a generated loot chest gets a lock.")
			.defineInRange("Generation.Chest Chance", 0.5D, 0.0D, 1.0D);
	public static final ModConfigSpec.DoubleValue BARREL_CHANCE = BUILDER
			.comment("Chance that a generated loot barrel gets a lock.")
			.defineInRange("Generation.Barrel Chance", 0.25D, 0.0D, 1.0D);
	/**
	 * The validator admits only strings that tryParse accepts, which is what lets build call the
	 * throwing ResourceLocation.parse on them without a check.
	 */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_DIMENSIONS = BUILDER
			.comment("Dimensions (ids) whose generated containers never get locks.")
			.defineListAllowEmpty("Generation.Excluded Dimensions", List.of(), o -> o instanceof String s && ResourceLocation.tryParse(s) != null);
	public static final ModConfigSpec.BooleanValue LOOT_SCALED = BUILDER
			.comment("Choose the lock by the estimated value of the container's loot; otherwise draw from the random locks.")
			.define("Generation.Loot Scaled", true);
	/**
	 * The validator only checks for strings, so malformed tiers pass here and are dropped, with a
	 * warning, in build; "8=locks:copper_lock" becomes a tier with minimum 8.0 and the copper
	 * lock.
	 */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> LOCK_TIERS = BUILDER
			.comment("Loot-scaled locks as \"<minimum loot value>=<lock item>\": a container gets the lock of the highest tier its loot value reaches.")
			.defineList("Generation.Lock Tiers", List.of("0=locks:wood_lock", "8=locks:copper_lock", "16=locks:iron_lock", "32=locks:steel_lock",
					"64=locks:diamond_lock", "128=locks:netherite_lock"), o -> o instanceof String);
	/**
	 * The order is the reverse of the tiers, item first: "locks:iron_lock=6" gives the iron lock
	 * weight 6.
	 */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> RANDOM_LOCKS = BUILDER
			.comment("Weighted random locks as \"<lock item>=<weight>\".")
			.defineList("Generation.Random Locks", List.of("locks:wood_lock=10", "locks:copper_lock=8", "locks:iron_lock=6", "locks:steel_lock=3",
					"locks:diamond_lock=2", "locks:netherite_lock=1"), o -> o instanceof String);
	public static final ModConfigSpec.EnumValue<UnknownLootPolicy> UNKNOWN_LOOT = BUILDER
			.comment("What a loot-scaled container gets when its loot value cannot be fully estimated.")
			.defineEnum("Generation.Unknown Loot", UnknownLootPolicy.WEIGHTED_RANDOM_LOCK);
	/**
	 * Resolved in every build, whatever UNKNOWN_LOOT is; a non-lock id only logs a warning and the
	 * snapshot carries null.
	 */
	public static final ModConfigSpec.ConfigValue<String> UNKNOWN_LOOT_LOCK = BUILDER
			.comment("The lock item for unknown loot under UNKNOWN_TIER.")
			.define("Generation.Unknown Loot Lock", "locks:iron_lock");
	public static final ModConfigSpec.ConfigValue<List<? extends String>> ITEM_VALUES = BUILDER
			.comment("Loot value of one item as \"<item>=<value>\"; other items are worth nothing.")
			.defineListAllowEmpty("Generation.Item Values", List.of("minecraft:iron_ingot=1", "minecraft:gold_ingot=2", "minecraft:emerald=3",
					"minecraft:diamond=8", "minecraft:golden_apple=6", "minecraft:enchanted_golden_apple=48", "minecraft:saddle=4",
					"minecraft:name_tag=4", "minecraft:enchanted_book=6", "minecraft:diamond_horse_armor=12", "minecraft:netherite_scrap=24",
					"minecraft:ancient_debris=24"), o -> o instanceof String);

	public static final ModConfigSpec SPEC = BUILDER.build();

	/**
	 * Volatile, so a snapshot built on one thread and the null stored by onConfig are seen by
	 * readers on other threads.
	 */
	@Nullable
	private static volatile GenerationConfig generation;

	/** Registers the spec and drops the snapshot whenever it loads or reloads. */
	public static void register(final IEventBus modBus, final ModContainer container)
	{
		container.registerConfig(ModConfig.Type.COMMON, SPEC);
		modBus.addListener(ModConfigEvent.Loading.class, LocksConfig::onConfig);
		modBus.addListener(ModConfigEvent.Reloading.class, LocksConfig::onConfig);
	}

	private static void onConfig(final ModConfigEvent event)
	{
		if(event.getConfig().getSpec() == SPEC)
			generation = null;
	}

	public static GenerationConfig generation()
	{
		// Read once into a local, so a reset by onConfig between the null check and the return
		// cannot make this return null.
		GenerationConfig config = generation;
		// Two threads may both build; the snapshots are equal and either one wins.
		if(config == null)
			generation = config = build();
		return config;
	}

	private static GenerationConfig build()
	{
		List<GeneratedLockPolicy.Tier<Item>> tiers = new ArrayList<>();
		for(String entry : LOCK_TIERS.get())
		{
			// The lock resolves first and the number is parsed only when it did, so a single null
			// check on min covers a missing '=', an unknown or non-lock item, and a bad number.
			Item lock = entry.indexOf('=') < 0 ? null : lock(entry.substring(entry.indexOf('=') + 1));
			Double min = lock == null ? null : number(entry.substring(0, entry.indexOf('=')));
			if(min == null)
				Locks.LOGGER.warn("Ignoring lock tier \"{}\": expected <minimum value>=<lock item>", entry);
			else
				tiers.add(new GeneratedLockPolicy.Tier<>(min, lock));
		}
		// Sorted ascending, so config order does not matter: "16=…" listed before "0=…" still ends
		// up after it.
		tiers.sort(Comparator.comparingDouble(GeneratedLockPolicy.Tier::minValue));
		List<GeneratedLockPolicy.Weighted<Item>> pool = new ArrayList<>();
		for(String entry : RANDOM_LOCKS.get())
		{
			Item lock = entry.indexOf('=') < 0 ? null : lock(entry.substring(0, entry.indexOf('=')));
			Double weight = lock == null ? null : number(entry.substring(entry.indexOf('=') + 1));
			// Weights 0, -3 and 2.5 are logged and skipped; 5 and 5.0 both become weight 5.
			if(weight == null || weight < 1 || weight != Math.floor(weight))
				Locks.LOGGER.warn("Ignoring random lock \"{}\": expected <lock item>=<positive whole weight>", entry);
			else
				pool.add(new GeneratedLockPolicy.Weighted<>(lock, weight.intValue()));
		}
		Map<ResourceLocation, Double> values = new HashMap<>();
		for(String entry : ITEM_VALUES.get())
		{
			// Unlike the locks, these ids are not checked against the registry, and a later entry
			// for the same item replaces an earlier one.
			ResourceLocation item = entry.indexOf('=') < 0 ? null : ResourceLocation.tryParse(entry.substring(0, entry.indexOf('=')).trim());
			Double value = item == null ? null : number(entry.substring(entry.indexOf('=') + 1));
			if(value == null)
				Locks.LOGGER.warn("Ignoring item value \"{}\": expected <item>=<value>", entry);
			else
				values.put(item, value);
		}
		Set<ResourceLocation> excluded = new HashSet<>();
		for(String dimension : EXCLUDED_DIMENSIONS.get())
			excluded.add(ResourceLocation.parse(dimension));
		Item unknownTier = lock(UNKNOWN_LOOT_LOCK.get());
		if(unknownTier == null)
			Locks.LOGGER.warn("Unknown loot lock \"{}\" is not a lock item", UNKNOWN_LOOT_LOCK.get());
		return new GenerationConfig(new GenerationConfig.Settings(CHEST_CHANCE.get(), BARREL_CHANCE.get()),
				new GenerationConfig.Containers(CHESTS.get(), BARRELS.get(), UNKNOWN_LOOT.get()), LOOT_SCALED.get(), List.copyOf(tiers),
				List.copyOf(pool), unknownTier, Map.copyOf(values), Set.copyOf(excluded));
	}

	/** A registered lock item, or null. */
	@Nullable
	private static Item lock(final String id)
	{
		ResourceLocation key = ResourceLocation.tryParse(id.trim());
		// The containsKey check keeps a missing id from resolving to whatever the registry hands
		// back for unknown keys; the instanceof test then drops any registered item that is not a
		// lock.
		Item item = key != null && BuiltInRegistries.ITEM.containsKey(key) ? BuiltInRegistries.ITEM.get(key) : null;
		return item instanceof LockItem ? item : null;
	}

	@Nullable
	private static Double number(final String text)
	{
		try
		{
			// Trimming lets spaced entries such as "8 = locks:copper_lock" parse; text that is not
			// a number yields null instead of throwing.
			return Double.parseDouble(text.trim());
		}
		catch(NumberFormatException e)
		{
			return null;
		}
	}
}
