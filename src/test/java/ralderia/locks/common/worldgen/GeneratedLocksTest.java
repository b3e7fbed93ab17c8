/*
 * Drives the worldgen lock pipeline in the test server and checks its pure rules. sure() sets the
 * chest and barrel chances to 1 so every eligible container is locked without relying on a roll,
 * and restore() puts the defaults back once the class is done. Containers are placed through put()
 * at far-apart x positions so tests don't share containers. Locks for containers found on chunk
 * load are queued, so tests call drain() to tick the server before they read records with at().
 * The loot table ids t:n, t:l, t:c and t:x are not vanilla, and what they hold shows only through
 * the assertions; for example, t:n estimates to 19.
 */
package ralderia.locks.common.worldgen;

import static org.junit.jupiter.api.Assertions.*;
import static ralderia.locks.common.worldgen.LockGenerationPolicy.*;
import static ralderia.locks.common.worldgen.locks.GeneratedLockPolicy.ValueSource.*;
import static ralderia.locks.common.worldgen.locks.UnknownLootPolicy.*;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ralderia.locks.common.config.LocksConfig;
import ralderia.locks.common.init.LocksItems;
import ralderia.locks.common.service.LockMutationService;
import ralderia.locks.common.storage.PendingGeneratedLocks;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.LockOrigin;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.LootValueCalculator;
import ralderia.locks.common.worldgen.locks.*;
import ralderia.locks.common.worldgen.locks.GeneratedLockPolicy.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.fml.loading.Host;

class GeneratedLocksTest
{
	/**
	 * The shared overworld, set once in sure() before any test runs.
	 */
	static ServerLevel lv;

	@BeforeAll
	static void sure()
	{
		lv = Host.server().overworld();
		// A chance of 1 draws no roll (see rules()), so the lock outcome is fixed.
		Host.setConfig(LocksConfig.CHEST_CHANCE, 1.0);
		Host.setConfig(LocksConfig.BARREL_CHANCE, 1.0);
	}

	@AfterAll
	static void restore()
	{
		// The defaults are restored so that later test classes are not run with the forced
		// chances.
		Host.setConfig(LocksConfig.CHEST_CHANCE, LocksConfig.CHEST_CHANCE.getDefault());
		Host.setConfig(LocksConfig.BARREL_CHANCE, LocksConfig.BARREL_CHANCE.getDefault());
	}

	/** A chest facing north (a barrel when type is null) at x 64 0, with the loot table when one is named. */
	private static BlockPos put(final ServerLevel l, final int x, final ChestType type, final String table)
	{
		BlockPos p = new BlockPos(x, 64, 0);
		// Flag 3 sends neighbour updates and syncs to clients, as normal placement does.
		l.setBlock(p, type == null ? Blocks.BARREL.defaultBlockState() : Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, type), 3);
		// The vanilla chest and barrel block entities both extend
		// RandomizableContainerBlockEntity, so the cast holds for both kinds put() places.
		if(table != null)
			((RandomizableContainerBlockEntity)l.getBlockEntity(p)).setLootTable(key(table));
		return p;
	}

	private static ResourceKey<LootTable> key(final String table)
	{
		return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(table));
	}

	private static void drain()
	{
		// Ticks until the coordinator's queue is empty, capped at 99 ticks so a stuck queue makes
		// the assertions fail instead of hanging the run.
		for(int i = 0; i < 99 && GeneratedLockCoordinator.queued() > 0; i++)
			Host.tick();
	}

	private static List<Lockable> at(final BlockPos p) throws Exception
	{
		return LockMutationService.recordsCovering(lv, p);
	}

	private static PendingGeneratedLock rec(final int i, final String table)
	{
		// i % 16 and i / 16 give each index its own block in chunk 1287: x runs 20592..20607, and
		// each new row of 16 is one block higher. So records with different indexes never share a
		// position.
		BlockPos a = new BlockPos(20592 + i % 16, 64 + i / 16, 0);
		return new PendingGeneratedLock(a, new Cuboid6i(a, a), GenerationOrigin.REGION_PASS, table == null ? null : ResourceLocation.parse(table), "locks:iron_lock", i);
	}

	@Test
	void newChunkContainersGetLocks() throws Exception
	{
		// The loot-table chest and the barrel should be locked, and the chest with no loot table
		// should not.
		BlockPos chest = put(lv, 20001, ChestType.SINGLE, "t:n"), barrel = put(lv, 20003, null, "t:l"), bare = put(lv, 20005, ChestType.SINGLE, null);
		drain();
		Lockable lock = at(chest).get(0);
		assertEquals(LocksItems.IRON_LOCK.get(), lock.stack.getItem());
		assertEquals(LockOrigin.WORLDGEN, lock.origin);
		// The lock for t:n is expected to be enchanted.
		assertTrue(lock.stack.isEnchanted());
		assertEquals(LocksItems.WOOD_LOCK.get(), at(barrel).get(0).stack.getItem());
		assertTrue(at(bare).isEmpty());
	}

	@Test
	void featurePlacementLocks() throws Exception
	{
		BlockPos p = put(lv, 20100, ChestType.SINGLE, null);
		// This is the vanilla helper used when features place containers; the lock is expected at
		// once, without drain().
		RandomizableContainer.setBlockEntityLootTable(lv, RandomSource.create(1), p, key("t:n"));
		assertEquals(LockOrigin.WORLDGEN, at(p).get(0).origin);
	}

	@Test
	void splitDoubleChestWaitsForItsPartnerAndResumes() throws Exception
	{
		// x 20207 is the last column of chunk 1262 and its right partner at 20208 is in chunk
		// 1263, so unloading 1263 splits the pair.
		BlockPos left = put(lv, 20207, ChestType.LEFT, "t:n");
		put(lv, 20208, ChestType.RIGHT, "t:n");
		lv.unloadChunk(new ChunkPos(1263, 0));
		drain();
		// With the partner unloaded, the left half waits as one pending record in its own chunk
		// and gets no lock.
		assertEquals(1, GeneratedLockCoordinator.waitingIn(lv.getChunk(1262, 0)).size());
		assertTrue(at(left).isEmpty());
		// Loading the partner chunk again lets the waiting lock finish, covering both blocks.
		LevelChunk partner = lv.getChunk(1263, 0);
		drain();
		assertEquals(new Cuboid6i(left, left.east()), at(left).get(0).bb);
		// Once the lock is finished, the partner chunk no longer has pending finalization.
		assertFalse(PendingGeneratedLocks.getExisting(partner).isFinalizationPending());
	}

	@Test
	void regionPass()
	{
		// Chunk 1268 holds a single chest with loot, one without loot, and the left half of a
		// double chest whose right half is in unloaded chunk 1269. The expected result has a count
		// of 1 in each of its three places.
		put(lv, 20290, ChestType.SINGLE, "t:n");
		put(lv, 20292, ChestType.SINGLE, null);
		put(lv, 20303, ChestType.LEFT, "t:n");
		put(lv, 20304, ChestType.RIGHT, "t:n");
		lv.unloadChunk(new ChunkPos(1269, 0));
		assertEquals(new GeneratedLockCoordinator.RegionResult(1, 1, 1), GeneratedLockCoordinator.generateInRegion(lv, List.of(lv.getChunk(1268, 0)), p -> true,
				GenerationOrigin.REGION_PASS, new PassDeduplicator()));
		// Reloading chunk 1269 and draining lets the waiting double chest finish, so the queue is
		// empty for later tests.
		lv.getChunk(1269, 0);
		drain();
	}

	@Test
	void inspect()
	{
		BlockPos p = put(lv, 20400, ChestType.SINGLE, null);
		// The chest is already locked by feature placement, so the inspect output should end with
		// an existing_lock skip.
		RandomizableContainer.setBlockEntityLootTable(lv, RandomSource.create(1), p, key("t:n"));
		String out = String.join("\n", Host.command("/locks generation inspect 20400 64 0"));
		for(String part : List.of("Block entity: minecraft:chest", " worldgen", "finalization pending, 0 decision(s)", "Container: chest adapter", "Loot table: t:n",
				"Estimate: 19.0 (complete, 0% unknown", "Would skip (existing_lock)"))
			assertTrue(out.contains(part), out);
	}

	@Test
	void stats()
	{
		// The End is used so the counts cover only the containers placed here. The t:n chest is
		// committed on finalization, and the chest placed by the feature helper is committed as
		// worldgen_feature. The chest with no loot table is skipped as no_loot_table, and the t:x
		// chest as no_generated_loot.
		ServerLevel end = Host.server().getLevel(Level.END);
		put(end, 20500, ChestType.SINGLE, "t:n");
		put(end, 20502, ChestType.SINGLE, null);
		put(end, 20504, ChestType.SINGLE, "t:x");
		RandomizableContainer.setBlockEntityLootTable(end, RandomSource.create(1), put(end, 20506, ChestType.SINGLE, null), key("t:n"));
		drain();
		assertEquals(List.of("Generated locks (minecraft:the_end), 0 chunk(s) queued:\nminecraft:the_end: 5 discovered, 4 eligible, 2 committed, 0 staged, 1 already locked"
				+ "\nCommitted by origin: new_chunk_finalization 1, worldgen_feature 1\nSkipped: no_generated_loot 1, no_loot_table 1"),
				Host.command("/locks generation stats minecraft:the_end"));
	}

	@Test
	void explainLoot()
	{
		// t:c refers back to itself, so half of its value is unknown. That partial estimate picks
		// a weighted random lock.
		assertEquals(List.of("Loot table t:c: expected value 1.0 (partial, valued from the loot table)\nUnknown share: 50%"
				+ "\nThe table refers back to itself; the cycle counts as unknown\nWould draw from the random locks: the loot value is partial, so a weighted random lock"
				+ "\nEnd of loot explanation"), Host.command("/locks generation explain-loot t:c"));
		assertEquals(List.of("Loot table t:x is not loaded on this server"), Host.command("/locks generation explain-loot t:x"));
	}

	@Test
	void pendingRecordsPersistWithTheChunk()
	{
		LevelChunk chunk = lv.getChunk(1287, 0);
		PendingGeneratedLocks pending = PendingGeneratedLocks.get(chunk);
		// Adding a record at the same position again is refused, even when its loot table differs.
		assertTrue(pending.add(rec(0, null)));
		assertFalse(pending.add(rec(0, "t:n")));
		// Together with record 0 this fills 64 records. The test expects the 65th, i = 64, to be
		// refused.
		for(int i = 1; i < 65; i++)
			assertEquals(i < 64, pending.add(rec(i, "t:n")));
		List<PendingGeneratedLock> saved = pending.snapshot();
		lv.unloadChunk(chunk.getPos());
		PendingGeneratedLocks back = PendingGeneratedLocks.getExisting(lv.getChunk(1287, 0));
		// The record list and the pending flag are expected to come back unchanged after the chunk
		// is unloaded and loaded again.
		assertEquals(saved, back.snapshot());
		assertTrue(back.isFinalizationPending());
	}

	@Test
	void injectModifierAddsLoot()
	{
		RandomSource r = RandomSource.create(0);
		// The empty table yields nothing itself, so any lock picks come from the modifier that
		// matches the simple_dungeon id. Over 40 rolls, some but not all should hold two iron lock
		// picks.
		long hits = IntStream.range(0, 40).filter(i -> LootTable.EMPTY.getRandomItems(new LootContext(lv, r, ResourceLocation.parse("minecraft:chests/simple_dungeon")))
				.stream().anyMatch(s -> s.is(LocksItems.IRON_LOCK_PICK.get()) && s.getCount() == 2)).count();
		assertTrue(hits > 0 && hits < 40, "" + hits);
		// The modifier must add nothing to a table it does not match.
		assertTrue(LootTable.EMPTY.getRandomItems(new LootContext(lv, r, ResourceLocation.parse("t:n"))).isEmpty());
	}

	private static LootEstimate estimate(final double value, final double unknown)
	{
		// Builds an estimate from the loot table, with no cycle, where completeness follows the
		// unknown share.
		return new LootEstimate(LootEstimate.Basis.LOOT_TABLE, value, Completeness.of(unknown), unknown, List.of(), List.of(), false, List.of());
	}

	@Test
	void rules()
	{
		// Chances of exactly 0 or 1 decide without drawing a roll.
		assertFalse(consumesRoll(0) || consumesRoll(1));
		assertTrue(consumesRoll(0.001) && consumesRoll(0.999));
		// A roll passes only when it is strictly below the chance: 0.4999 passes at 0.5, but 0.5
		// does not.
		assertTrue(passes(1, 0) && passes(0.5, 0.4999));
		assertFalse(passes(0, 0) || passes(0.5, 0.5));

		List<Tier<String>> tiers = List.of(new Tier<>(0, "a"), new Tier<>(10, "b"));
		List<Weighted<String>> pool = List.of(new Weighted<>("p", 1));
		RandomSource r = RandomSource.create(0);
		// A tier applies from its threshold upward: a value of 10 reaches tier b, and 9.9 stays in
		// tier a.
		assertEquals("b", GeneratedLockPolicy.select(true, LOOT_TABLE, estimate(10, 0), tiers, pool, NO_LOCK, "u", r).lock());
		assertEquals("a", GeneratedLockPolicy.select(true, LOOT_TABLE, estimate(9.9, 0), tiers, pool, NO_LOCK, "u", r).lock());
		// With the first flag false, the tiers are skipped and the lock comes from the pool.
		assertEquals("p", GeneratedLockPolicy.select(false, LOOT_TABLE, estimate(10, 0), tiers, pool, NO_LOCK, "u", r).lock());
		// Half unknown makes the estimate partial, so the unknown-loot policy decides: the pool,
		// the unknown-tier lock, or a rejection when that lock is null.
		assertEquals("p", GeneratedLockPolicy.select(true, LOOT_TABLE, estimate(10, 0.5), tiers, pool, WEIGHTED_RANDOM_LOCK, "u", r).lock());
		assertEquals("u", GeneratedLockPolicy.select(true, LOOT_TABLE, estimate(10, 0.5), tiers, pool, UNKNOWN_TIER, "u", r).lock());
		assertEquals(Rejection.LOCK_TIER_UNAVAILABLE, GeneratedLockPolicy.select(true, LOOT_TABLE, estimate(0, 1), tiers, pool, UNKNOWN_TIER, null, r).rejection());
		// The NONE value source yields neither a lock nor a rejection.
		Decision<String> none = GeneratedLockPolicy.select(true, NONE, null, tiers, pool, NO_LOCK, "u", r);
		assertTrue(none.lock() == null && none.rejection() == null);

		BlockPos a = new BlockPos(0, 64, 0), b = a.east();
		// For a chest facing north, the LEFT half's partner is to the east. The LEFT half is the
		// canonical position, and the footprint spans both halves.
		assertEquals(b, ChestGeometry.partner(a, Direction.NORTH, ChestType.LEFT));
		assertEquals(a, ChestGeometry.partner(b, Direction.NORTH, ChestType.RIGHT));
		assertEquals(a, ChestGeometry.canonical(b, Direction.NORTH, ChestType.RIGHT));
		assertEquals(a, ChestGeometry.canonical(a, Direction.NORTH, ChestType.LEFT));
		assertEquals(new Cuboid6i(a, b), ChestGeometry.footprint(b, Direction.NORTH, ChestType.RIGHT));
		assertTrue(ownsChest(false, true, false) && !ownsChest(false, false, false));

		LootEstimate nested = LootValueCalculator.estimate(ResourceLocation.parse("t:n")), cyclic = LootValueCalculator.estimate(ResourceLocation.parse("t:c"));
		assertEquals(19, nested.expectedValue(), 1e-9);
		assertEquals(Completeness.COMPLETE, nested.completeness());
		assertEquals(1, cyclic.expectedValue(), 1e-9);
		assertEquals(0.5, cyclic.unknownShare(), 1e-9);
		assertTrue(cyclic.cyclic());

		// Rolls are deterministic for the same inputs, and changing the last argument changes the
		// stream.
		assertEquals(GenerationRolls.forCandidate(7, "d", 9, 0).nextLong(), GenerationRolls.forCandidate(7, "d", 9, 0).nextLong());
		assertNotEquals(GenerationRolls.forCandidate(7, "d", 9, 0).nextLong(), GenerationRolls.forCandidate(7, "d", 9, 1).nextLong());
	}
}
