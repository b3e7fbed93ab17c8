/*
 * Decides which generated containers get locks and commits them, either at once (feature
 * placement, region passes) or later through a queue drained each server tick. Chunk loads enqueue
 * tasks; each drained task registers the chunk's stored locks, scans the chunk's block entities if
 * a new-chunk pass is still pending, then replays waiting decisions in the chunk and its eight
 * neighbours. A container whose partner is not verified is staged as a PendingGeneratedLock on its
 * anchor's chunk, and WAITING remembers which chunks hold such records. Every path runs the shared
 * evaluate pipeline; replay re-classifies through resume before committing.
 */
package ralderia.locks.common.worldgen.locks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import ralderia.locks.Locks;
import ralderia.locks.common.config.LocksConfig;
import ralderia.locks.common.item.LockItem;
import ralderia.locks.common.storage.ChunkLockData;
import ralderia.locks.common.storage.LockableHandler;
import ralderia.locks.common.storage.LocksLevelServices;
import ralderia.locks.common.storage.PendingGeneratedLocks;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.Lock;
import ralderia.locks.common.util.LockOrigin;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.LocksUtil;
import ralderia.locks.common.util.LootValueCalculator;
import ralderia.locks.common.worldgen.GeneratedLocks;
import ralderia.locks.common.worldgen.GenerationConfig;
import ralderia.locks.common.worldgen.LockGenerationPolicy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.LevelChunk;

/** State machine deferring generated locks across chunk boundaries and draining the queue under a tick budget. */
public final class GeneratedLockCoordinator {
    /** Server ticks after queueing during which a fresh-chunk pass still trusts stored container items. */
    private static final long TRUST_WINDOW_TICKS = 20L;

    /**
     * Drain budget of 4 ms per server tick (4,000,000 ns); tick always runs at least one task even
     * when the budget is already spent.
     */
    private static final long TICK_BUDGET_NANOS = 4_000_000L;
    /**
     * Pending chunk tasks, filled by onChunkLoad and emptied only by tick or clear; tasks hold the
     * chunk object, so process must check it is still the loaded one.
     */
    private static final ConcurrentLinkedQueue<Task> QUEUE = new ConcurrentLinkedQueue<>();
    /**
     * Per dimension, packed ChunkPos longs of chunks that may hold pending records. It only
     * narrows the neighbour scan: stale entries are pruned when the chunk is found empty or
     * missing, and records themselves live in chunk data.
     */
    private static final Map<ResourceKey<Level>, Set<Long>> WAITING = new ConcurrentHashMap<>();

    private GeneratedLockCoordinator() {}

    /** Full result of one candidate pass. */
    public record Evaluation(
            @Nullable ContainerCandidate candidate,
            @Nullable LockGenerationPolicy.Rejection rejection,
            String detail,
            @Nullable LootEstimate estimate,
            @Nullable Item lock,
            boolean discovered
    ) {
        /**
         * True only when a lock item was chosen; resume also sets the item when its commit fails,
         * so callers check rejection too.
         */
        public boolean locks() {
            return this.lock != null;
        }
    }

    /**
     * Sentinel matched by identity in processLive, so evaluate must return this exact instance for
     * deduplicated anchors.
     */
    static final Evaluation DUPLICATE = new Evaluation(null, null, "duplicate", null, null, false);

    /** The shared candidate pipeline: classify, dedupe, roll, value. */
    public static Evaluation evaluate(ContainerView view, ServerLevel level, BlockPos pos, GenerationOrigin origin,
                                      GenerationConfig config, long epoch, boolean trustStoredItems,
                                      Predicate<Cuboid6i> hasExisting,
                                      @Nullable LockGenerationPolicy.PassDeduplicator dedup) {
        // Classification decides eligibility, anchor and footprint; a null candidate carries its
        // own rejection and the discovered flag through unchanged.
        GeneratedContainerClassifier.Classification classification = GeneratedContainerClassifier.classify(view, level, pos, origin, config, trustStoredItems);
        ContainerCandidate candidate = classification.candidate();
        if (candidate == null) {
            return new Evaluation(null, classification.rejection(), classification.detail(), null, null, classification.discovered());
        }
        BlockPos anchor = candidate.anchor();
        // The deduplicator only admits the first sight of an anchor in a pass, so a multi-block
        // container reached from several positions is evaluated once, and repeats produce no
        // diagnostics.
        if (dedup != null && !dedup.first(anchor.getX(), anchor.getY(), anchor.getZ())) {
            return DUPLICATE;
        }
        // The caller supplies the overlap test: generation-time lock data for features, loaded
        // chunk storage plus pending records for live passes.
        if (hasExisting.test(candidate.footprint())) {
            return new Evaluation(candidate, LockGenerationPolicy.Rejection.EXISTING_LOCK,
                    "a lock, or a decision waiting for a neighbouring chunk, already covers this container", null, null, true);
        }

        // Rolls are seeded from the world seed, dimension id, anchor and epoch; placeFeature and
        // new-chunk finalization pass epoch 0, region passes pass the game time, so rerunning a
        // region at another time draws differently.
        RandomSource rolls = GenerationRolls.forCandidate(level.getSeed(), level.dimension().location().toString(), anchor.asLong(), epoch);
        double chance = LockGenerationPolicy.chance(config.settings(), candidate.kind());
        // When consumesRoll says the chance needs no draw, 0.0 is passed and the stream is left
        // untouched, so the draws select makes depend on whether a roll was consumed here.
        if (!LockGenerationPolicy.passes(chance, LockGenerationPolicy.consumesRoll(chance) ? rolls.nextDouble() : 0.0)) {
            return new Evaluation(candidate, LockGenerationPolicy.Rejection.CHANCE_FAILED, "the roll missed the generation chance of " + chance, null, null, true);
        }

        LootEstimate estimate = null;
        GeneratedLockPolicy.ValueSource source;
        // Loot tables take precedence over prefilled contents; a container with neither has value
        // source NONE and select decides from the unknown policy and tier.
        if (candidate.lootTable() != null) {
            source = GeneratedLockPolicy.ValueSource.LOOT_TABLE;
            // Estimates are computed only in loot-scaled mode; otherwise estimate stays null and
            // select works from the random pool.
            if (config.lootScaled()) {
                estimate = LootValueCalculator.estimate(candidate.lootTable());
                if (estimate.basis() == LootEstimate.Basis.MISSING_TABLE) {
                    // A loot table that is not loaded on this server must not produce a locked empty container.
                    return new Evaluation(candidate, LockGenerationPolicy.Rejection.NO_GENERATED_LOOT,
                            "loot table " + candidate.lootTable() + " is not loaded on this server, so the container would open empty", estimate, null, true);
                }
            }
        } else if (candidate.prefilled()) {
            source = GeneratedLockPolicy.ValueSource.CONTENTS;
            if (config.lootScaled()) {
                estimate = LootValueCalculator.valueContents(candidate.contents().items());
            }
        } else {
            source = GeneratedLockPolicy.ValueSource.NONE;
        }

        // The tier choice consumes further draws from the same stream, after the chance roll.
        GeneratedLockPolicy.Decision<Item> decision = GeneratedLockPolicy.select(config.lootScaled(), source, estimate,
                config.tiers(), config.randomPool(), config.containers().unknownPolicy(), config.unknownTier(), rolls);
        return new Evaluation(candidate, decision.rejection(), decision.basis(), estimate, decision.lock(), true);
    }

    /** Feature-placement hook. Returns whether the feature locks the container. */
    public static boolean placeFeature(WorldGenLevel world, BlockPos pos, RandomSource random) {
        GenerationConfig config = LocksConfig.generation();
        ServerLevel level = world.getLevel();
        // Features evaluate with epoch 0, trusting stored items and with no deduplicator, since
        // each placement handles a single position.
        Evaluation evaluation = evaluate(ContainerView.worldgen(world), level, pos, GenerationOrigin.WORLDGEN_FEATURE,
                config, 0L, true, bounds -> GeneratedLocks.hasLockDuringGeneration(world, bounds), null);
        if (!evaluation.locks()) {
            GeneratedLockDiagnostics.record(level, GenerationOrigin.WORLDGEN_FEATURE, pos, evaluation, null, false, false);
            return false;
        }
        ContainerCandidate candidate = evaluation.candidate();
        // Enchantment uses the feature's random, unlike commit, which uses the level random.
        ItemStack stack = GeneratedLocks.enchant(new ItemStack(evaluation.lock()), random, level.registryAccess());
        Lockable lkb = new Lockable(candidate.footprint(), Lock.from(stack), candidate.transform(), stack, level, LockOrigin.WORLDGEN);
        // The lock is written into generation-time data rather than the live handler, because the
        // chunk is not yet a loaded LevelChunk.
        GeneratedLocks.registerDuringGeneration(world, lkb);
        // Recorded after registration so the diagnostic reflects a placed lock; the rejected path
        // records before returning.
        GeneratedLockDiagnostics.record(level, GenerationOrigin.WORLDGEN_FEATURE, pos, evaluation, null, false, false);
        return true;
    }

    /**
     * Result of processLive; region passes count COMMITTED and STAGED separately, fold FAILED into
     * skipped and ignore DUPLICATE.
     */
    public enum Outcome {
        COMMITTED,
        STAGED,
        SKIPPED,
        FAILED,
        DUPLICATE
    }

    /** Evaluates one container against currently loaded chunk state, then commits or stages its lock. */
    static Outcome processLive(ServerLevel level, ContainerView.Loaded view, BlockPos pos, GenerationOrigin origin,
                               long epoch, boolean trustStoredItems, LockGenerationPolicy.PassDeduplicator dedup,
                               GenerationConfig config) {
        // Overlap is checked against loaded chunks' committed locks and waiting records, so a
        // container staged earlier is not staged again.
        Evaluation evaluation = evaluate(view, level, pos, origin, config, epoch, trustStoredItems,
                bounds -> hasLockOrWaiting(view, bounds), dedup);
        if (evaluation == DUPLICATE) {
            return Outcome.DUPLICATE;
        }
        if (!evaluation.locks()) {
            GeneratedLockDiagnostics.record(level, origin, pos, evaluation, null, false, false);
            return Outcome.SKIPPED;
        }
        ContainerCandidate candidate = evaluation.candidate();
        // Without a verified partner the decision cannot be committed yet and is persisted for
        // replay once the partner's chunk is loaded.
        boolean staged = !candidate.partnerVerified();
        LockGenerationPolicy.Rejection failure = staged
                ? stage(level, view, candidate, evaluation.lock())
                : commit(level, candidate, evaluation.lock());
        GeneratedLockDiagnostics.record(level, origin, pos, evaluation, failure, staged, false);
        // FAILED wins over STAGED, so a staging failure reports FAILED even though staged was
        // true.
        return failure != null ? Outcome.FAILED : (staged ? Outcome.STAGED : Outcome.COMMITTED);
    }

    /** Summary counts of a synchronous multi-chunk pass. */
    public record RegionResult(int created, int staged, int skipped) {
        public static final RegionResult NONE = new RegionResult(0, 0, 0);
    }

    /**
     * Synchronous pass over the given loaded chunks, limited to block entity positions accepted by
     * {@code inside}.
     */
    public static RegionResult generateInRegion(ServerLevel level, Collection<LevelChunk> chunks, Predicate<BlockPos> inside,
                                                GenerationOrigin origin,
                                                LockGenerationPolicy.PassDeduplicator dedup) {
        GenerationConfig config = LocksConfig.generation();
        if (!config.anyContainers()) {
            return RegionResult.NONE;
        }
        ContainerView.Loaded view = ContainerView.loaded(level);
        // The game time is the roll epoch here, unlike the fixed 0 used by feature and
        // finalization passes.
        long epoch = level.getGameTime();
        int created = 0;
        int staged = 0;
        int skipped = 0;
        for (LevelChunk chunk : chunks) {
            // Snapshot: processing may change the chunk's block entity set while it is being iterated.
            for (BlockPos pos : new ArrayList<>(chunk.getBlockEntitiesPos())) {
                if (!inside.test(pos)) {
                    continue;
                }
                // Region passes never trust stored items; that trust is limited to fresh-chunk
                // passes.
                Outcome outcome = processLive(level, view, pos, origin, epoch, false, dedup, config);
                switch (outcome) {
                    case COMMITTED -> created++;
                    case STAGED -> staged++;
                    // Failed commits or stages count as skipped, so created plus staged only
                    // counts locks actually written or persisted.
                    case SKIPPED, FAILED -> skipped++;
                    case DUPLICATE -> {
                    }
                }
            }
        }
        return new RegionResult(created, staged, skipped);
    }

    @Nullable
    static LockGenerationPolicy.Rejection commit(ServerLevel level, ContainerCandidate candidate, Item lockItem) {
        LockableHandler handler = LocksLevelServices.get(level);
        // The level random is used here, so enchantments are not reproducible from the roll seed.
        ItemStack stack = GeneratedLocks.enchant(new ItemStack(lockItem), level.getRandom(), level.registryAccess());
        Lockable lkb = new Lockable(candidate.footprint(), Lock.from(stack), candidate.transform(), stack, level, LockOrigin.WORLDGEN);
        // A false return from the handler leaves nothing written and no cached handlers revoked.
        if (!handler.add(lkb)) {
            return LockGenerationPolicy.Rejection.COMMIT_REJECTED;
        }
        // Cached handlers over the footprint are invalidated so they reflect the new lock.
        LocksUtil.revokeCachedHandlers(level, lkb.bb);
        // Waiting records that intersect the committed footprint are dropped so a later replay
        // cannot act on them.
        clearWaiting(level, lkb.bb);
        return null;
    }

    @Nullable
    static LockGenerationPolicy.Rejection stage(ServerLevel level, ContainerView.Loaded view, ContainerCandidate candidate, Item lockItem) {
        // The record lives on the anchor's chunk, which must be loaded; replay later finds it
        // through that chunk's WAITING entry.
        ChunkPos chunkPos = new ChunkPos(candidate.anchor());
        LevelChunk chunk = view.chunk(chunkPos.x, chunkPos.z);
        PendingGeneratedLocks pending = chunk == null ? null : PendingGeneratedLocks.get(chunk);
        ResourceLocation item = BuiltInRegistries.ITEM.getKey(lockItem);
        // Either an unloaded anchor chunk or an unregistered lock item means nothing can be
        // persisted.
        if (pending == null || item == null) {
            return LockGenerationPolicy.Rejection.PERSISTENCE_FAILED;
        }
        if (!pending.add(new PendingGeneratedLock(candidate.anchor(), candidate.footprint(), candidate.origin(),
                candidate.lootTable(), item.toString(), level.getGameTime()))) {
            return LockGenerationPolicy.Rejection.PERSISTENCE_FAILED;
        }
        // Marking the chunk dirty makes the new record survive a save before its partner loads.
        chunk.setUnsaved(true);
        waiting(level).add(chunkPos.toLong());
        return null;
    }

    /** True if any committed lock or waiting decision witnessed from loaded chunks overlaps the footprint. */
    public static boolean hasLockOrWaiting(ContainerView.Loaded view, Cuboid6i bounds) {
        // The visitor returning true stops the chunk walk and makes getContainedChunks return
        // false, so the negation means some chunk overlapped.
        return !bounds.getContainedChunks((x, z) -> {
            LevelChunk chunk = view.chunk(x, z);
            // Unloaded chunks count as no overlap, so this only sees what loaded chunks show.
            if (chunk == null) {
                return false;
            }
            ChunkLockData storage = ChunkLockData.getExisting(chunk);
            if (storage != null) {
                for (Lockable lkb : storage.snapshot()) {
                    if (lkb.overlaps(bounds, null)) {
                        return true;
                    }
                }
            }
            PendingGeneratedLocks pending = PendingGeneratedLocks.getExisting(chunk);
            if (pending != null) {
                for (PendingGeneratedLock record : pending.snapshot()) {
                    if (record.footprint().intersects(bounds)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private static void clearWaiting(ServerLevel level, Cuboid6i bounds) {
        bounds.getContainedChunks((x, z) -> {
            // getChunkNow only looks at loaded chunks; records in unloaded chunks are left alone.
            LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
            PendingGeneratedLocks pending = chunk == null ? null : PendingGeneratedLocks.getExisting(chunk);
            if (pending != null) {
                for (PendingGeneratedLock record : pending.snapshot()) {
                    if (record.footprint().intersects(bounds) && pending.remove(record)) {
                        chunk.setUnsaved(true);
                    }
                }
            }
            // Returning false keeps the walk going so every chunk under the footprint is cleaned.
            return false;
        });
    }

    /**
     * scan asks process to run new-chunk finalization; resumed marks a finalization flag persisted
     * from an earlier load; queuedAt feeds the trust window.
     */
    private record Task(ServerLevel level, LevelChunk chunk, boolean scan, boolean resumed, long queuedAt) {
    }

    // Lifecycle

    public static void onChunkLoad(ServerLevel level, LevelChunk chunk, boolean newChunk) {
        // Only new chunks create a pending record; loaded chunks just read an existing one.
        PendingGeneratedLocks pending = newChunk ? PendingGeneratedLocks.get(chunk) : PendingGeneratedLocks.getExisting(chunk);
        // A chunk that was saved with finalization still pending resumes that pass on load, but
        // without item trust.
        boolean resumed = !newChunk && pending != null && pending.isFinalizationPending();
        if (newChunk) {
            // get(chunk) creates the record holder here, so a new chunk always carries the pending
            // flag until finalizeChunk clears it.
            pending.markFinalizationPending();
            chunk.setUnsaved(true);
        } else if (!resumed && (pending == null || pending.isEmpty()) && waiting(level).isEmpty()) {
            return;
        }
        QUEUE.add(new Task(level, chunk, newChunk || resumed, resumed, level.getGameTime()));
    }

    public static void onChunkUnload(Level level, ChunkPos pos) {
        // Only the membership hint is dropped; the records stay in chunk data and replayAround
        // adds the key back when the chunk is drained after reloading.
        Set<Long> waiting = WAITING.get(level.dimension());
        if (waiting != null) {
            waiting.remove(pos.toLong());
        }
    }

    /**
     * Size of the drain queue.
     */
    public static int queued() {
        return QUEUE.size();
    }

    /** Drops all queued work and waiting-membership state. */
    public static void clear() {
        // WAITING is rebuilt from chunk data as chunks are drained again; queued finalizations are
        // lost from the queue but their persisted flag resumes them on the next load.
        QUEUE.clear();
        WAITING.clear();
    }

    // Draining

    public static void tick(MinecraftServer server) {
        long deadline = System.nanoTime() + TICK_BUDGET_NANOS;
        // The first iteration ignores the deadline, so the queue always advances by at least one
        // task per tick.
        for (boolean first = true; !QUEUE.isEmpty() && (first || System.nanoTime() < deadline); first = false) {
            Task task = QUEUE.poll();
            if (task == null) {
                // Guards a poll that comes back empty despite the isEmpty check.
                break;
            }
            try {
                process(task);
            } catch (RuntimeException e) {
                Locks.LOGGER.error("Generated-lock pass failed for chunk {} in {}", task.chunk().getPos(), task.level().dimension().location(), e);
            }
        }
    }

    private static void process(Task task) {
        ServerLevel level = task.level();
        LevelChunk chunk = task.chunk();
        ChunkPos pos = chunk.getPos();
        // Identity check: a chunk unloaded and reloaded yields a different object, and the newer
        // load queues its own task.
        if (level.getChunkSource().getChunkNow(pos.x, pos.z) != chunk) {
            return; // unloaded (or replaced) before the drain got here
        }
        PendingGeneratedLocks pending = PendingGeneratedLocks.getExisting(chunk);
        // Register the chunk's committed locks with the level's lock handler.
        LockableHandler handler = LocksLevelServices.get(level);
        ChunkLockData storage = ChunkLockData.getExisting(chunk);
        if (storage != null) {
            // Every drained task registers stored locks with the handler, before finalization and
            // replay commit new ones through it.
            handler.registerChunkStorage(chunk, storage, false);
        }
        // Only scan tasks finalize, and only while the persisted flag is still set.
        if (task.scan() && pending != null && pending.isFinalizationPending()) {
            finalizeChunk(level, chunk, pending, task);
        }
        // Replay runs for every task, including non-scan loads that only matter to neighbouring
        // waiting chunks.
        replayAround(level, chunk, pending);
    }

    private static void finalizeChunk(ServerLevel level, LevelChunk chunk, PendingGeneratedLocks pending, Task task) {
        GenerationConfig config = LocksConfig.generation();
        // When generation is off or the dimension is excluded, the flag is still cleared below, so
        // the chunk is not rescanned later.
        if (config.anyContainers() && !GeneratedLocks.dimensionExcluded(config, level)) {
            ContainerView.Loaded view = ContainerView.loaded(level);
            // Stored items are trusted only for a non-resumed pass drained within the trust window.
            boolean trust = !task.resumed() && level.getGameTime() - task.queuedAt() <= TRUST_WINDOW_TICKS;
            // One deduplicator per chunk pass, so each anchor is evaluated once within this chunk.
            LockGenerationPolicy.PassDeduplicator dedup = new LockGenerationPolicy.PassDeduplicator();
            // Snapshot: see generateInRegion.
            for (BlockPos pos : new ArrayList<>(chunk.getBlockEntitiesPos())) {
                // Epoch 0 matches placeFeature, so the same anchor is seeded from the same inputs
                // in both paths.
                processLive(level, view, pos, GenerationOrigin.NEW_CHUNK_FINALIZATION, 0L, trust, dedup, config);
            }
        }
        pending.clearFinalizationPending();
        chunk.setUnsaved(true);
    }

    private static void replayAround(ServerLevel level, LevelChunk chunk, @Nullable PendingGeneratedLocks own) {
        Set<Long> waiting = waiting(level);
        ChunkPos center = chunk.getPos();
        // The chunk's own WAITING membership is brought in line with its records before neighbours
        // are visited.
        if (own != null && !own.isEmpty()) {
            waiting.add(center.toLong());
            replay(level, chunk, own);
        } else {
            waiting.remove(center.toLong());
        }
        // Walks the 3×3 neighbourhood; neighbours may hold records waiting on this chunk as the
        // partner.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                long key = ChunkPos.asLong(center.x + dx, center.z + dz);
                if ((dx != 0 || dz != 0) && waiting.contains(key)) {
                    LevelChunk neighbour = level.getChunkSource().getChunkNow(center.x + dx, center.z + dz);
                    PendingGeneratedLocks pending = neighbour == null ? null : PendingGeneratedLocks.getExisting(neighbour);
                    // Stale membership for a neighbour that is unloaded or has no records is
                    // pruned here.
                    if (pending == null || pending.isEmpty()) {
                        waiting.remove(key);
                        continue;
                    }
                    replay(level, neighbour, pending);
                }
            }
        }
    }

    private static void replay(ServerLevel level, LevelChunk holder, PendingGeneratedLocks pending) {
        ContainerView.Loaded view = ContainerView.loaded(level);
        GenerationConfig config = LocksConfig.generation();
        // Iterates a snapshot because records are removed during the loop.
        for (PendingGeneratedLock record : pending.snapshot()) {
            // Skips a record while any chunk under its footprint is unloaded; it stays stored for
            // a later load.
            if (!record.footprint().getContainedChunks((x, z) -> view.chunk(x, z) == null)) {
                continue; // partner chunk still unloaded
            }
            // Removed before resume, whose overlap test would otherwise find this very record and
            // reject it as an existing lock; each record gets one attempt whatever the outcome.
            pending.remove(record);
            holder.setUnsaved(true);
            Evaluation result = resume(level, view, record, config);
            // When the evaluation carries an item its rejection is a commit failure and is
            // reported as such; other rejections are already inside the evaluation.
            GeneratedLockDiagnostics.record(level, record.origin(), record.anchor(), result, result.locks() ? result.rejection() : null, false, true);
        }
        // Once empty, the holder no longer needs neighbour replays.
        if (pending.isEmpty()) {
            waiting(level).remove(holder.getPos().toLong());
        }
    }

    /** Re-derives the classification from world state so modified or vanished containers never commit. */
    private static Evaluation resume(ServerLevel level, ContainerView.Loaded view, PendingGeneratedLock record, GenerationConfig config) {
        if (!config.anyContainers()) {
            return new Evaluation(null, LockGenerationPolicy.Rejection.DISABLED_CATEGORY,
                    "generated container locks were switched off while this decision waited", null, null, true);
        }
        // Stored items are trusted only for records without a loot table that came from a fresh chunk.
        boolean trust = record.lootTable() == null && record.origin().freshChunk;
        GeneratedContainerClassifier.Classification classification = GeneratedContainerClassifier.classify(view, level, record.anchor(), record.origin(), config, trust);
        ContainerCandidate candidate = classification.candidate();
        if (candidate == null) {
            return new Evaluation(null, classification.rejection(), "no longer eligible: " + classification.detail(), null, null, true);
        }
        // Anchor and footprint must match the staged values exactly and the partner must now be
        // verified, or the stored decision is discarded.
        if (!candidate.partnerVerified() || !candidate.anchor().equals(record.anchor()) || !candidate.footprint().equals(record.footprint())) {
            return new Evaluation(candidate, LockGenerationPolicy.Rejection.UNSUPPORTED_GEOMETRY,
                    "the container changed shape while the decision waited", null, null, true);
        }
        // Objects.equals treats two null tables as equal, so contents-based records pass this
        // check.
        if (!Objects.equals(candidate.lootTable(), record.lootTable())) {
            return new Evaluation(candidate, LockGenerationPolicy.Rejection.NO_LOOT_TABLE,
                    "the container was opened or its loot changed while the decision waited", null, null, true);
        }
        // Catches locks committed by other passes, or other waiting records, while this one
        // waited.
        if (hasLockOrWaiting(view, candidate.footprint())) {
            return new Evaluation(candidate, LockGenerationPolicy.Rejection.EXISTING_LOCK, "another pass already locked this container", null, null, true);
        }
        Item item = lockItem(record.lockItem());
        if (item == null) {
            return new Evaluation(candidate, LockGenerationPolicy.Rejection.LOCK_TIER_UNAVAILABLE,
                    record.lockItem() + " is no longer a registered lock item", null, null, true);
        }
        LockGenerationPolicy.Rejection failure = commit(level, candidate, item);
        // The item is set even when the commit fails, which is why locks() alone does not mean a
        // lock was placed.
        return new Evaluation(candidate, failure,
                failure == null ? "committed the decision that waited for a neighbouring chunk" : "the lock handler refused the lock",
                null, item, true);
    }

    @Nullable
    private static Item lockItem(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        // Unparseable ids and ids missing from the registry both give null without a registry
        // lookup.
        Item item = key != null && BuiltInRegistries.ITEM.containsKey(key) ? BuiltInRegistries.ITEM.get(key) : null;
        // Registered items that are not LockItem are rejected too.
        return item instanceof LockItem ? item : null;
    }

    private static Set<Long> waiting(Level level) {
        // Sets are created lazily per dimension and are concurrent like the map.
        return WAITING.computeIfAbsent(level.dimension(), d -> ConcurrentHashMap.newKeySet());
    }

    /** Records in the chunk currently waiting for neighbouring chunks. */
    public static Collection<PendingGeneratedLock> waitingIn(LevelChunk chunk) {
        PendingGeneratedLocks pending = PendingGeneratedLocks.getExisting(chunk);
        // Chunks with no record holder yield an empty immutable list.
        return pending == null ? List.of() : pending.snapshot();
    }
}
