/*
 * Defines the per-world server values on one spec builder, grouped by the section prefix of each
 * path. The static block adds one enable switch and one weight multiplier per enchantment kind,
 * plus one enabled flag and one multiplier per acquisition source, and keeps them in EnumMaps that
 * the four accessors hand out as spec values for callers to read. canLock compiles the
 * lockable-block regex on first use, caches the compiled pattern, and recompiles only when the
 * configured text changes, using the default text until SPEC is loaded.
 */
package ralderia.locks.common.config;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

import ralderia.locks.common.enchantment.AcquisitionSource;
import ralderia.locks.common.enchantment.LocksEnchantmentKind;
import ralderia.locks.common.steel.SteelMaterialMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The per-world server config. Values are read only while {@link #SPEC} is loaded; before that
 * readers fall back to the defaults. Paths use dots between sections. New values go above SPEC.
 */
public final class LocksServerConfig
{
	private LocksServerConfig() {}

	/**
	 * Static initializers and the static block run in text order, so every define, the generated
	 * ones included, reaches this builder before SPEC is built.
	 */
	private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

	// Locks

	public static final ModConfigSpec.IntValue MAX_LOCKABLE_VOLUME = BUILDER
			.comment("Largest number of blocks one plain (not door-bound) lock may cover.")
			.defineInRange("Locks.Max Lockable Volume", 64, 1, Integer.MAX_VALUE);
	public static final ModConfigSpec.ConfigValue<String> LOCKABLE_BLOCKS = BUILDER
			.comment("Regular expression over block ids (namespace:path); only matching blocks can be locked.")
			.define("Locks.Lockable Blocks", ".*");
	public static final ModConfigSpec.BooleanValue HIDE_LOCK_ID = BUILDER
			.comment("Hide the lock id in lock and key tooltips.")
			.define("Locks.Hide Lock Id", false);

	// Commands

	public static final ModConfigSpec.IntValue MAX_REGION_VOLUME = BUILDER
			.comment("Largest region, in blocks, a lock command may select.")
			.defineInRange("Commands.Max Region Volume", 32768, 1, Integer.MAX_VALUE);
	public static final ModConfigSpec.IntValue MAX_REGION_CHUNKS = BUILDER
			.comment("Most chunks a lock command region may span.")
			.defineInRange("Commands.Max Region Chunks", 64, 1, Integer.MAX_VALUE);
	public static final ModConfigSpec.IntValue MAX_AFFECTED_RECORDS = BUILDER
			.comment("Most lock records one lock command may change; exactly this many are still allowed.")
			.defineInRange("Commands.Max Affected Records", 256, 1, Integer.MAX_VALUE);

	// Doors

	public static final ModConfigSpec.BooleanValue DOOR_COMPAT_ENABLE = BUILDER
			.comment("Support doors of other mods; when off only vanilla doors are handled.")
			.define("Doors.Enable Door Compat", true);
	public static final ModConfigSpec.BooleanValue DOOR_DISCOVER_MACAW = BUILDER.define("Doors.Discover Macaw's Doors", true);
	public static final ModConfigSpec.BooleanValue DOOR_DISCOVER_DRAMATIC = BUILDER.define("Doors.Discover Dramatic Doors", true);
	public static final ModConfigSpec.BooleanValue DOOR_DISCOVER_MANYIDEAS = BUILDER.define("Doors.Discover ManyIdeas Doors", true);
	public static final ModConfigSpec.BooleanValue DOOR_DISCOVER_CREATE = BUILDER.define("Doors.Discover Create Doors", true);
	/**
	 * The three door limits have upper bounds as well as lower ones: members 1 to 4096, written
	 * blocks 1 to 8192, span 1 to 256.
	 */
	public static final ModConfigSpec.IntValue MAX_DOOR_MEMBERS = BUILDER
			.comment("Most blocks one door may have.")
			.defineInRange("Doors.Max Door Members", 1024, 1, 4096);
	public static final ModConfigSpec.IntValue MAX_DOOR_OPERATION_BLOCKS = BUILDER
			.comment("Most blocks one door operation may write.")
			.defineInRange("Doors.Max Door Operation Blocks", 2048, 1, 8192);
	public static final ModConfigSpec.IntValue MAX_DOOR_SPAN = BUILDER
			.comment("Largest distance, in blocks, between the parts of one door.")
			.defineInRange("Doors.Max Door Span", 64, 1, 256);
	public static final ModConfigSpec.BooleanValue LOG_DOOR_DIAGNOSTICS = BUILDER
			.comment("Log door diagnostics (at most once per message every 30 seconds).")
			.define("Doors.Log Door Diagnostics", false);

	// Create

	public static final ModConfigSpec.BooleanValue CREATE_ENABLE_VAULTS = BUILDER
			.comment("Allow locks on Create item vaults.")
			.define("Create.Enable Vault Locks", true);
	public static final ModConfigSpec.BooleanValue CREATE_CRAFTER_PAIRING = BUILDER
			.comment("Allow key pairing in Create's mechanical crafter.")
			.define("Create.Mechanical Crafter Key Pairing", true);

	// Enchantments

	public static final ModConfigSpec.BooleanValue ENABLE_LOCKS_ENCHANTMENTS = BUILDER
			.comment("Master switch for every Locks enchantment.")
			.define("Enchantments.Enable Locks Enchantments", true);
	/**
	 * Keyed by enum constant; the static block puts an entry for every constant, so a lookup for
	 * any constant finds a value.
	 */
	private static final Map<LocksEnchantmentKind, ModConfigSpec.BooleanValue> ENABLE_SWITCHES = new EnumMap<>(LocksEnchantmentKind.class);
	private static final Map<LocksEnchantmentKind, ModConfigSpec.DoubleValue> WEIGHT_MULTIPLIERS = new EnumMap<>(LocksEnchantmentKind.class);
	private static final Map<AcquisitionSource, ModConfigSpec.BooleanValue> SOURCE_ENABLED = new EnumMap<>(AcquisitionSource.class);
	private static final Map<AcquisitionSource, ModConfigSpec.DoubleValue> SOURCE_MULTIPLIERS = new EnumMap<>(AcquisitionSource.class);

	/**
	 * Placed here so the generated entries land after the enchantment master switch and before
	 * TRADER_LOCK_ENCHANT_CHANCE in the builder; paths take the kind's label or the source's id,
	 * as in "Enchantments.Acquisition.<id>.Enabled".
	 */
	static
	{
		for(LocksEnchantmentKind kind : LocksEnchantmentKind.values())
			ENABLE_SWITCHES.put(kind, BUILDER.define("Enchantments.Enabled." + kind.label, true));
		for(LocksEnchantmentKind kind : LocksEnchantmentKind.values())
			WEIGHT_MULTIPLIERS.put(kind, BUILDER.defineInRange("Enchantments.Acquisition.Acquisition Weight Multipliers." + kind.label, 1.0D, 0.0D, 100.0D));
		for(AcquisitionSource source : AcquisitionSource.values())
		{
			SOURCE_ENABLED.put(source, BUILDER.define("Enchantments.Acquisition." + source.id + ".Enabled", true));
			SOURCE_MULTIPLIERS.put(source, BUILDER.defineInRange("Enchantments.Acquisition." + source.id + ".Appearance Multiplier", 1.0D, 0.0D, 100.0D));
		}
	}

	/**
	 * Its path is written out in full, unlike the generated source entries above.
	 */
	public static final ModConfigSpec.DoubleValue TRADER_LOCK_ENCHANT_CHANCE = BUILDER
			.comment("Chance that a lock sold by the wandering trader is enchanted.")
			.defineInRange("Enchantments.Acquisition.wandering_trader_locks.Lock Enchant Chance", 1.0D, 0.0D, 1.0D);

	// Steel

	public static final ModConfigSpec.EnumValue<SteelMaterialMode> STEEL_MATERIAL_MODE = BUILDER
			.comment("Whether Locks uses its native steel or relies on external providers; a change needs a resource reload.")
			.defineEnum("Steel.Steel Material Mode", SteelMaterialMode.AUTO);

	// Trades

	public static final ModConfigSpec.BooleanValue ENABLE_VILLAGER_TRADES = BUILDER
			.comment("Master switch for the villager trades.")
			.define("Trades.Villager.Enable Villager Trades", true);
	/**
	 * Kept as text; nothing here checks that the id names a registered profession.
	 */
	public static final ModConfigSpec.ConfigValue<String> VILLAGER_PROFESSION = BUILDER
			.comment("Id of the villager profession that sells Locks items.")
			.define("Trades.Villager.Profession", "minecraft:toolsmith");
	public static final ModConfigSpec.BooleanValue ENABLE_VILLAGER_LOCKPICK_TRADES = BUILDER.define("Trades.Villager.Lock Pick Trades", true);
	public static final ModConfigSpec.BooleanValue ENABLE_VILLAGER_MECHANISM_TRADES = BUILDER.define("Trades.Villager.Lock Mechanism Trades", true);
	public static final ModConfigSpec.BooleanValue ENABLE_VILLAGER_LOCK_TRADES = BUILDER.define("Trades.Villager.Lock Trades", true);
	public static final ModConfigSpec.BooleanValue ENABLE_WANDERER_TRADES = BUILDER
			.comment("Master switch for the wandering trader's trades.")
			.define("Trades.Wandering Trader.Enable Wandering Trader Trades", true);
	public static final ModConfigSpec.BooleanValue ENABLE_WANDERER_LOCKPICK_TRADES = BUILDER.define("Trades.Wandering Trader.Lock Pick Trades", true);
	public static final ModConfigSpec.BooleanValue ENABLE_WANDERER_LOCK_TRADES = BUILDER.define("Trades.Wandering Trader.Lock Trades", true);
	public static final ModConfigSpec.BooleanValue ENABLE_WANDERER_MECHANISM_TRADES = BUILDER.define("Trades.Wandering Trader.Lock Mechanism Trades", true);

	/** Built last, after every value above. */
	public static final ModConfigSpec SPEC = BUILDER.build();

	/**
	 * These return the spec value objects rather than their current values, so callers read
	 * through get() at the time they need the value.
	 */
	public static ModConfigSpec.BooleanValue enableSwitch(final LocksEnchantmentKind kind)
	{
		return ENABLE_SWITCHES.get(kind);
	}

	public static ModConfigSpec.DoubleValue acquisitionWeightMultiplier(final LocksEnchantmentKind kind)
	{
		return WEIGHT_MULTIPLIERS.get(kind);
	}

	public static ModConfigSpec.BooleanValue sourceEnabled(final AcquisitionSource source)
	{
		return SOURCE_ENABLED.get(source);
	}

	public static ModConfigSpec.DoubleValue sourceAppearanceMultiplier(final AcquisitionSource source)
	{
		return SOURCE_MULTIPLIERS.get(source);
	}

	/**
	 * Cached compiled pattern; it carries its own source text, which canLock compares against the
	 * configured regex to decide when to recompile.
	 */
	private static volatile Pattern lockable;

	/** Whether the block at the position may be locked: its id matches {@link #LOCKABLE_BLOCKS}. */
	public static boolean canLock(final Level level, final BlockPos pos)
	{
		// Before SPEC loads, the default ".*" is used, which matches every block id.
		String regex = SPEC.isLoaded() ? LOCKABLE_BLOCKS.get() : LOCKABLE_BLOCKS.getDefault();
		Pattern pattern = lockable;
		// Two threads may both compile; the patterns are equal and whichever is stored last wins.
		if(pattern == null || !pattern.pattern().equals(regex))
			lockable = pattern = Pattern.compile(regex);
		// matches() needs the whole id to match: "minecraft:.*chest" accepts "minecraft:chest" and
		// "minecraft:trapped_chest", but not an id ending in "chest_x".
		return pattern.matcher(BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString()).matches();
	}
}
