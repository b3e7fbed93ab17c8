/*
 * Registers the "generation" command subtree with inspect, stats and explain-loot, each building a
 * single translated chat report. Inspect reads one position through a loaded-chunk ContainerView,
 * reports the block entity, stored covering locks and chunk finalization state, then runs the
 * coordinator's evaluation and shows the loot estimate and the lock-or-skip result. Stats folds
 * the diagnostics counter snapshot into per-dimension totals, optionally for one dimension.
 * Explain-loot estimates a loot table by id and runs the lock policy with a fixed-seed random
 * source. Helpers at the end format numbers, positions and dimension ids, and msg builds every key
 * under one prefix.
 */
package ralderia.locks.common.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import ralderia.locks.common.config.LocksConfig;
import ralderia.locks.common.service.LockMutationService;
import ralderia.locks.common.storage.ChunkLockData;
import ralderia.locks.common.storage.PendingGeneratedLocks;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.LootValueCalculator;
import ralderia.locks.common.worldgen.GenerationConfig;
import ralderia.locks.common.worldgen.LockGenerationPolicy;
import ralderia.locks.common.worldgen.locks.Completeness;
import ralderia.locks.common.worldgen.locks.ContainerAdapters;
import ralderia.locks.common.worldgen.locks.ContainerCandidate;
import ralderia.locks.common.worldgen.locks.ContainerView;
import ralderia.locks.common.worldgen.locks.GeneratedContainerAdapter;
import ralderia.locks.common.worldgen.locks.GeneratedLockCoordinator;
import ralderia.locks.common.worldgen.locks.GeneratedLockDiagnostics;
import ralderia.locks.common.worldgen.locks.GeneratedLockPolicy;
import ralderia.locks.common.worldgen.locks.GenerationOrigin;
import ralderia.locks.common.worldgen.locks.LootEstimate;
import ralderia.locks.common.worldgen.locks.UnknownLootPolicy;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/*
 * Generation diagnostics for operators and pack authors. The commands call the same adapter lookup,
 * loot estimator and lock policy that generation uses.
 */
public final class LocksGenerationCommands
{
	private LocksGenerationCommands() {}

	/**
	 * Used by explainLoot when the estimator reports a missing table, so the id is echoed back in
	 * the error.
	 */
	private static final DynamicCommandExceptionType UNKNOWN_TABLE = new DynamicCommandExceptionType(id ->
		msg("explain.error.unknown_table", id));

	/**
	 * Suggests the loot table keys currently held in the server's reloadable registries.
	 */
	private static final SuggestionProvider<CommandSourceStack> LOOT_TABLES =
		(ctx, builder) -> SharedSuggestionProvider.suggestResource(
			ctx.getSource().getServer().reloadableRegistries().getKeys(Registries.LOOT_TABLE), builder);

	/**
	 * Stats without a dimension argument passes null, which stats treats as all dimensions.
	 */
	public static LiteralArgumentBuilder<CommandSourceStack> node()
	{
		return Commands.literal("generation")
				.then(Commands.literal("inspect")
						.then(Commands.argument("pos", BlockPosArgument.blockPos())
								.executes(LocksGenerationCommands::inspect)))
				.then(Commands.literal("stats")
						.executes(ctx -> stats(ctx, null))
						.then(Commands.argument("dimension", DimensionArgument.dimension())
								.executes(ctx -> stats(ctx, DimensionArgument.getDimension(ctx, "dimension")))))
				.then(Commands.literal("explain-loot")
						.then(Commands.argument("loot_table", ResourceLocationArgument.id())
								.suggests(LOOT_TABLES)
								.executes(LocksGenerationCommands::explainLoot)));
	}

	private static int inspect(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		CommandSourceStack source = ctx.getSource();
		ServerLevel level = source.getLevel();
		BlockPos pos = BlockPosArgument.getBlockPos(ctx, "pos");
		// The world-bounds check runs first, so an out-of-range position reports that error in
		// place of an unloaded-chunk error.
		if (!level.isInWorldBounds(pos))
			throw new SimpleCommandExceptionType(Component.translatable("locks.command.error.out_of_world", pos.getX(), pos.getY(), pos.getZ())).create();
		ContainerView.Loaded view = ContainerView.loaded(level);
		// Chunk coordinates come from an arithmetic shift, which floors for negatives: x = -17
		// gives chunk -2, not -1.
		LevelChunk chunk = view.chunk(pos.getX() >> 4, pos.getZ() >> 4);
		// A null chunk from the loaded view is treated as unloaded and ends the command with an
		// error.
		if (chunk == null)
			throw new SimpleCommandExceptionType(Component.translatable("locks.command.error.unloaded_chunk", pos.getX() >> 4, pos.getZ() >> 4, dim(level))).create();
		BlockState state = view.state(pos);

		MutableComponent out = msg("inspect.header", fmt(pos), dim(level), String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
		BlockEntity live = view.liveBlockEntity(pos);
		// The pending tag is only read when there is no live block entity, so the report shows
		// live, then pending, then none in that order of priority.
		CompoundTag pending = live == null ? view.pendingBlockEntity(pos) : null;
		if (live != null)
			out.append("\n").append(msg("inspect.block_entity.live", String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(live.getType()))));
		else if (pending != null)
			out.append("\n").append(msg("inspect.block_entity.pending", pending.getString("id")));
		else
			out.append("\n").append(msg("inspect.block_entity.none"));

		List<Lockable> covering = new ArrayList<>();
		// Chunks without lock storage simply contribute no covering locks; only locks whose bounds
		// cover pos are listed.
		ChunkLockData storage = ChunkLockData.getExisting(chunk);
		if (storage != null) for (Lockable lock : storage.snapshot())
			if (lock.covers(pos)) covering.add(lock);
		if (!covering.isEmpty())
		{
			List<String> origins = new ArrayList<>();
			for (Lockable lock : covering)
				origins.add("#" + lock.id + " " + lock.origin.id());
			out.append("\n").append(msg("inspect.locks", covering.size(), String.join(", ", origins)));
		}

		PendingGeneratedLocks chunkState = PendingGeneratedLocks.getExisting(chunk);
		// The chunk counts as pending only when its pending-lock state exists and reports
		// finalization pending; otherwise it is shown as done.
		out.append("\n").append(msg("inspect.chunk", chunk.getPos().x, chunk.getPos().z,
				msg(chunkState != null && chunkState.isFinalizationPending() ? "inspect.chunk.pending" : "inspect.chunk.done"),
				GeneratedLockCoordinator.waitingIn(chunk).size()));

		GeneratedContainerAdapter adapter = ContainerAdapters.find(state);
		if (adapter == null)
		{
			// Without an adapter the reason is NOT_DISCOVERED when no block entity exists at all,
			// else UNSUPPORTED_TARGET; the command then returns 0.
			out.append("\n").append(msg("inspect.not_container", (live == null && pending == null
					? LockGenerationPolicy.Rejection.NOT_DISCOVERED : LockGenerationPolicy.Rejection.UNSUPPORTED_TARGET).id));
			source.sendSuccess(() -> out, false);
			return 0;
		}
		GenerationConfig config = LocksConfig.generation();
		// Evaluation uses the new-chunk finalization origin and treats bounds as occupied when
		// they already hold a lock or a waiting one.
		GeneratedLockCoordinator.Evaluation evaluation = GeneratedLockCoordinator.evaluate(view, level, pos,
				GenerationOrigin.NEW_CHUNK_FINALIZATION, config, 0L, true,
				bounds -> GeneratedLockCoordinator.hasLockOrWaiting(view, bounds), null);
		ContainerCandidate candidate = evaluation.candidate();
		if (candidate != null)
		{
			out.append("\n").append(msg("inspect.container", adapter.id(), candidate.target().id,
					LockMutationService.describeBounds(candidate.footprint()), candidate.kind().name().toLowerCase(Locale.ROOT)));
			if (candidate.lootTable() != null)
				out.append("\n").append(msg("inspect.loot_table", candidate.lootTable()));
			else
				out.append("\n").append(msg("inspect.no_loot_table", candidate.contents().items().size()));
		}
		else out.append("\n").append(msg("inspect.adapter", adapter.id()));
		LootEstimate estimate = evaluation.estimate();
		// When the evaluation supplied no estimate but the candidate names a loot table, the table
		// is estimated directly so the value still appears.
		if (estimate == null && candidate != null && candidate.lootTable() != null) estimate = LootValueCalculator.estimate(candidate.lootTable());
		if (estimate != null) appendEstimate(out, estimate);
		if (evaluation.locks())
			out.append("\n").append(msg("inspect.would_lock", String.valueOf(BuiltInRegistries.ITEM.getKey(evaluation.lock())), evaluation.detail()));
		else
			out.append("\n").append(msg("inspect.would_skip", evaluation.rejection() == null ? "skipped" : evaluation.rejection().id, evaluation.detail()));
		out.append("\n").append(msg("inspect.footer"));
		source.sendSuccess(() -> out, false);
		// Returns 1 whenever an adapter was found, whether or not the evaluation would lock.
		return 1;
	}

	/**
	 * Returns the committed total summed over the shown dimensions, clamped to int range; 0 when
	 * there is nothing to show.
	 */
	private static int stats(CommandContext<CommandSourceStack> ctx, ServerLevel only)
	{
		CommandSourceStack source = ctx.getSource();
		String filter = only == null ? null : dim(only);
		Map<String, Map<String, Long>> byDimension = new TreeMap<>();
		Map<String, Map<String, Long>> committedByOrigin = new TreeMap<>();
		for (var entry : GeneratedLockDiagnostics.snapshot().entrySet())
		{
			GeneratedLockDiagnostics.Key key = entry.getKey();
			// Filtering compares dimension id strings, using the same form dim produces.
			if (filter != null && !filter.equals(key.dimension())) continue;
			byDimension.computeIfAbsent(key.dimension(), d -> new TreeMap<>()).merge(key.outcome(), entry.getValue(), Long::sum);
			// Only the two committed outcomes feed the per-origin breakdown; every outcome feeds
			// the per-dimension totals.
			if (!"committed".equals(key.outcome()) && !"replayed_committed".equals(key.outcome())) continue;
			committedByOrigin.computeIfAbsent(key.dimension(), d -> new TreeMap<>()).merge(key.origin().id, entry.getValue(), Long::sum);
		}
		String suffix = filter == null ? "" : " (" + filter + ")";
		// An empty result, including a filter that matched nothing, still reports the
		// coordinator's queue size.
		if (byDimension.isEmpty())
		{
			source.sendSuccess(() -> msg("stats.none", suffix, GeneratedLockCoordinator.queued()), false);
			return 0;
		}
		MutableComponent out = msg("stats.header", suffix, GeneratedLockCoordinator.queued());
		long committedTotal = 0;
		for (var dimension : byDimension.entrySet())
		{
			// The copy lets take remove the five named outcomes without touching byDimension;
			// whatever remains becomes the reasons line. For example, {discovered 10, committed 3,
			// replayed_committed 1, k 6} gives committed 4 and reasons "k 6".
			Map<String, Long> outcomes = new TreeMap<>(dimension.getValue());
			long discovered = take(outcomes, "discovered");
			long eligible = take(outcomes, "eligible");
			long committed = take(outcomes, "committed") + take(outcomes, "replayed_committed");
			long staged = take(outcomes, "staged");
			long existing = take(outcomes, LockGenerationPolicy.Rejection.EXISTING_LOCK.id);
			committedTotal += committed;
			out.append("\n").append(msg("stats.dimension", dimension.getKey(), discovered, eligible, committed, staged, existing));
			Map<String, Long> origins = committedByOrigin.get(dimension.getKey());
			if (origins != null && !origins.isEmpty()) out.append("\n").append(msg("stats.origins", join(origins)));
			if (!outcomes.isEmpty()) out.append("\n").append(msg("stats.reasons", join(outcomes)));
		}
		source.sendSuccess(() -> out, false);
		// Clamped because the long sum could exceed what the command result can hold.
		return (int) Math.min(Integer.MAX_VALUE, committedTotal);
	}

	/**
	 * Removes the key and returns its count, or 0 when it is absent.
	 */
	private static long take(Map<String, Long> map, String key)
	{
		Long value = map.remove(key);
		return value == null ? 0 : value;
	}

	/**
	 * Keeps the map's iteration order; with the TreeMaps used here keys come out sorted, e.g. "a
	 * 1, b 2".
	 */
	private static String join(Map<String, Long> counts)
	{
		List<String> parts = new ArrayList<>();
		counts.forEach((k, v) -> parts.add(k + " " + v));
		return String.join(", ", parts);
	}

	/**
	 * Returns the floor of the expected value clamped to int range, so 12.7 gives 12.
	 */
	private static int explainLoot(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		CommandSourceStack source = ctx.getSource();
		ResourceLocation id = ResourceLocationArgument.getId(ctx, "loot_table");
		LootEstimate estimate = LootValueCalculator.estimate(id);
		if (estimate.basis() == LootEstimate.Basis.MISSING_TABLE) throw UNKNOWN_TABLE.create(id.toString());
		MutableComponent out = msg("explain.header", id.toString(), format(estimate.expectedValue()), estimate.completeness().id(),
				msg("explain.basis." + estimate.basis().id));
		appendDetails(out, estimate);
		GenerationConfig config = LocksConfig.generation();
		// Seeding the random source with 0 makes repeated runs of the command give the same
		// decision.
		GeneratedLockPolicy.Decision<Item> decision = GeneratedLockPolicy.select(config.lootScaled(), GeneratedLockPolicy.ValueSource.LOOT_TABLE, estimate, config.tiers(), config.randomPool(),
				config.containers().unknownPolicy(), config.unknownTier(), RandomSource.create(0L));
		// The outcome names a specific lock when the estimate is complete, or the unknown-loot
		// policy is not weighted random, or loot scaling is off.
		boolean specific = estimate.completeness() == Completeness.COMPLETE || config.containers().unknownPolicy()
				!= UnknownLootPolicy.WEIGHTED_RANDOM_LOCK || !config.lootScaled();
		// A named lock is printed only when specific and loot scaling is on; an incomplete
		// estimate under weighted random with scaling on, or scaling off, falls through to the
		// pool outcome, which shows only the basis.
		if (!decision.locks())
			out.append("\n").append(msg("explain.outcome.none", decision.rejection() == null ? "" : decision.rejection().id, decision.basis()));
		else if (specific && config.lootScaled())
			out.append("\n").append(msg("explain.outcome.lock", String.valueOf(BuiltInRegistries.ITEM.getKey(decision.lock())), decision.basis()));
		else
			out.append("\n").append(msg("explain.outcome.pool", decision.basis()));
		out.append("\n").append(msg("explain.footer"));
		source.sendSuccess(() -> out, false);
		return (int) Math.min(Integer.MAX_VALUE, Math.floor(estimate.expectedValue()));
	}

	/** The estimate summary shown by the inspect command. */
	private static void appendEstimate(MutableComponent out, LootEstimate estimate)
	{
		// The unknown share is shown as a rounded percentage: 0.256 becomes 26.
		out.append("\n").append(msg("inspect.estimate", format(estimate.expectedValue()), estimate.completeness().id(),
				Math.round(estimate.unknownShare() * 100), msg("explain.basis." + estimate.basis().id)));
		if (!estimate.unsupportedEntryTypes().isEmpty())
			out.append("\n").append(msg("explain.unsupported", String.join(", ", estimate.unsupportedEntryTypes())));
	}

	/** The full uncertainty breakdown shown by the explain-loot command. */
	private static void appendDetails(MutableComponent out, LootEstimate estimate)
	{
		// The unknown share is only worth showing when the estimate is not complete.
		if (estimate.completeness() != Completeness.COMPLETE)
			out.append("\n").append(msg("explain.unknown_share", Math.round(estimate.unknownShare() * 100)));
		if (!estimate.unsupportedEntryTypes().isEmpty())
			out.append("\n").append(msg("explain.unsupported", String.join(", ", estimate.unsupportedEntryTypes())));
		if (!estimate.missingReferences().isEmpty())
			out.append("\n").append(msg("explain.missing", String.join(", ", estimate.missingReferences())));
		if (estimate.cyclic())
			out.append("\n").append(msg("explain.cyclic"));
		if (!estimate.assumedTypes().isEmpty())
			out.append("\n").append(msg("explain.assumed", String.join(", ", estimate.assumedTypes())));
	}

	private static MutableComponent msg(String key, Object... args)
	{
		return Component.translatable("locks.command.generation." + key, args);
	}

	/**
	 * Locale.ROOT keeps the decimal point a dot on any server locale; 3.14159 becomes "3.1".
	 */
	private static String format(double value)
	{
		return String.format(Locale.ROOT, "%.1f", value);
	}

	/**
	 * Space-separated so the header shows the coordinates the way they would be typed into a
	 * command.
	 */
	private static String fmt(BlockPos pos)
	{
		return pos.getX() + " " + pos.getY() + " " + pos.getZ();
	}

	/**
	 * The dimension id string serves both as a message argument and as the key stats filters on.
	 */
	private static String dim(ServerLevel level)
	{
		return level.dimension().location().toString();
	}
}
