/*
 * Tests lock mutations and target resolution against the host's live overworld. Placing or
 * relocking a lock closes menus that players have open on the container. Ensure, selection,
 * unlock, relock and the removable flag are exercised, along with their size and record limits.
 * The tests also resolve double chests and doors into one target and check the pure counting and
 * ensure decisions of the mutation policy. Service failures surface as MutationException, whose
 * message the error helper returns.
 */
package ralderia.locks.common.service;

import static org.junit.jupiter.api.Assertions.*;
import static ralderia.locks.common.service.LockMutationPolicy.EnsureAction.*;
import static ralderia.locks.common.service.LockMutationPolicy.Operation.*;
import static ralderia.locks.common.service.LockMutationService.*;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import ralderia.locks.common.compat.door.DoorLockService;
import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.init.LocksItems;
import ralderia.locks.common.key.Credential;
import ralderia.locks.common.service.LockMutationPolicy.Outcome;
import ralderia.locks.common.service.LockTargetResolver.Mode;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.LockOrigin;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.Transform;
import ralderia.locks.common.worldgen.LockGenerationPolicy.Rejection;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;

class LockServiceTest
{
	/**
	 * One shared level, so blocks and records from earlier tests remain. Each test works at its
	 * own x range.
	 */
	private static final ServerLevel L = Host.server().overworld();

	private static void put(final BlockPos pos, final Block block, final ChestType type)
	{
		// Sets ChestBlock.TYPE on the block's default state, so only chest-type blocks can be
		// passed. Flag 3 updates neighbours and sends the change to clients.
		L.setBlock(pos, block.defaultBlockState().setValue(ChestBlock.TYPE, type), 3);
	}

	private static void door(final BlockPos lo)
	{
		L.setBlock(lo, Blocks.OAK_DOOR.defaultBlockState(), 3);
		L.setBlock(lo.above(), Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
	}

	private static EnsureResult ensure(final BlockPos pos) throws Exception
	{
		// Ensures an iron lock at pos, passing null for the last two arguments.
		return LockMutationService.ensure(L, pos, LocksItems.IRON_LOCK.get(), null, null);
	}

	private static String error(final Executable call)
	{
		return assertThrows(MutationException.class, call).getMessage();
	}

	private static void open(final ServerPlayer player, final BlockPos pos)
	{
		// Moves the player two blocks along z from the block, then uses it empty-handed. The
		// assert checks that a container menu, not the inventory menu, opened.
		player.setPos(pos.getX(), pos.getY(), pos.getZ() + 2);
		L.getBlockState(pos).useWithoutItem(L, player, new BlockHitResult(new Vec3(pos.getX(), pos.getY(), pos.getZ()), Direction.UP, pos, false));
		assertNotSame(player.inventoryMenu, player.containerMenu);
	}

	@Test
	void menusOnLockedContainersClose() throws Exception
	{
		ServerPlayer player = new ServerPlayer(L.getServer(), L, "viewer");
		Block[] blocks = {Blocks.CHEST, Blocks.BARREL, Blocks.SHULKER_BOX, Blocks.DISPENSER, Blocks.DROPPER, Blocks.HOPPER, Blocks.CHEST};
		// Chest, barrel, shulker box, dispenser, dropper and hopper each sit 4 blocks apart. For
		// each one, a lock placed while the player has it open sends the player back to the
		// inventory menu after a tick.
		for(int i = 0; i < blocks.length; i++)
		{
			BlockPos p = new BlockPos(5300 + 4 * i, 64, 0), opened = p;
			L.setBlock(p, blocks[i].defaultBlockState(), 3);
			// The last case is a double chest. The lock covers only the left half p, while the
			// player has the right half open.
			if(i == 6)
			{
				// double chest: the lock covers only the half not opened
				put(p, Blocks.CHEST, ChestType.LEFT);
				put(opened = p.east(), Blocks.CHEST, ChestType.RIGHT);
			}
			open(player, opened);
			DoorLockService.placeCuboid(L, new Cuboid6i(p, p), new ItemStack(LocksItems.IRON_LOCK.get()), Transform.fromDirection(Direction.NORTH, Direction.NORTH), null, LockOrigin.COMMAND);
			Host.tick();
			assertSame(player.inventoryMenu, player.containerMenu, blocks[i] + " " + i);
		}
		BlockPos p = new BlockPos(5300, 64, 0);
		List<Lockable> records = recordsCovering(L, p);
		// Unlocking and reopening the first chest shows that relock also closes the open menu and
		// reports one view closed.
		unlock(L, records, null);
		open(player, p);
		assertEquals(1, relock(L, records, false, null).viewsClosed());
		assertSame(player.inventoryMenu, player.containerMenu);
	}

	@Test
	void mutationServiceCalls() throws Exception
	{
		BlockPos chest = new BlockPos(5400, 64, 0), left = chest.offset(3, 0, 0), barrel = chest.offset(6, 0, 0), door = chest.offset(9, 0, 0);
		L.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
		put(left, Blocks.CHEST, ChestType.LEFT);
		put(left.east(), Blocks.CHEST, ChestType.RIGHT);
		L.setBlock(barrel, Blocks.BARREL.defaultBlockState(), 3);
		door(door);
		// The first ensure creates a record. The later calls show that either half of a double
		// chest resolves to kind double_chest, and that the door's upper half gives bounds
		// covering both halves.
		Lockable lkb = ensure(chest).created();
		assertEquals("double_chest", ensure(left.east()).kind());
		assertEquals("barrel", ensure(barrel).kind());
		assertEquals(new Cuboid6i(door, door.above()), ensure(door.above()).created().bb);
		assertEquals(new Cuboid6i(left, left.east()), resolveTarget(L, left).bounds());
		assertEquals(List.of(lkb), selectAt(L, chest, true).records());
		assertEquals(List.of(lkb), recordsCovering(L, chest));
		// Ensuring the same lock type again reuses the one record, and the false argument sets
		// removable to false. setRemovable then changes it back on that one record.
		EnsureResult reuse = LockMutationService.ensure(L, chest, LocksItems.IRON_LOCK.get(), false, null);
		assertEquals(1, reuse.count());
		assertEquals(1, reuse.removableChanged());
		assertFalse(lkb.removable);
		assertEquals(1, setRemovable(L, List.of(lkb), true));
		// A different lock type on an already locked target is a conflict, and the message names
		// the existing record id.
		assertTrue(error(() -> LockMutationService.ensure(L, chest, LocksItems.DIAMOND_LOCK.get(), null, null)).contains("already has lock #" + lkb.id));
		assertEquals(1, unlock(L, List.of(lkb), null).changed());
		assertFalse(lkb.lock.isLocked());
		Credential key = lkb.lock.credential();
		// Relock without reroll keeps the credential, while relock with reroll gives the lock a
		// new one.
		assertEquals(1, relock(L, List.of(lkb), false, null).changed());
		assertEquals(key, lkb.lock.credential());
		relock(L, List.of(lkb), true, null);
		assertNotEquals(key, lkb.lock.credential());
		// The region from the chest to the door top takes in the chest, double chest, barrel and
		// door records, 4 in all.
		LockRegion region = new LockRegion(chest, door.above());
		Selection all = selectIntersecting(L, region, true);
		assertEquals(4, all.records().size());
		assertTrue(all.boundary().isEmpty());
		assertTrue(error(() -> selectAt(L, new BlockPos(5999, 64, 9000), false)).contains("is not loaded"));
		// A region of 501 by 101 by 501 blocks is refused for its block count. The next region,
		// 591 by 1 by 21 blocks, spans chunk x 337 to 374 and z 0 to 1, so 76 chunks, and is
		// refused for its chunk count.
		assertTrue(error(() -> selectIntersecting(L, new LockRegion(chest, chest.offset(500, 100, 500)), false)).contains("blocks; at most"));
		assertTrue(error(() -> selectIntersecting(L, new LockRegion(chest, chest.offset(590, 0, 20)), false)).contains("chunks; at most"));
		// With the record limit at 3, selecting the same 4 records fails. The finally block
		// restores 256.
		Host.setConfig(LocksServerConfig.MAX_AFFECTED_RECORDS, 3);
		try
		{
			assertTrue(error(() -> selectIntersecting(L, region, true)).contains("4 lock records are selected"));
		}
		finally
		{
			Host.setConfig(LocksServerConfig.MAX_AFFECTED_RECORDS, 256);
		}
	}

	@Test
	void targetsOfDoubleChestsAndDoors()
	{
		BlockPos left = new BlockPos(5500, 64, 0), right = left.east(), lone = left.offset(4, 0, 0), edge = new BlockPos(5519, 64, 0), lo = left.offset(8, 0, 0);
		put(left, Blocks.CHEST, ChestType.LEFT);
		put(right, Blocks.CHEST, ChestType.RIGHT);
		put(lone, Blocks.CHEST, ChestType.LEFT);
		put(edge, Blocks.CHEST, ChestType.LEFT);
		door(lo);
		// Either half of the pair resolves to the same double chest target. In GENERATION mode,
		// the right half is rejected as the non-canonical half.
		LockTargetResolver.Target a = LockTargetResolver.resolve(L, left, Mode.STRICT).target();
		assertEquals(LockTargetResolver.Kind.DOUBLE_CHEST, a.kind());
		assertEquals(new Cuboid6i(left, right), a.bounds());
		assertEquals(a, LockTargetResolver.resolve(L, right, Mode.STRICT).target());
		assertEquals(Rejection.NON_CANONICAL_HALF, LockTargetResolver.resolve(L, right, Mode.GENERATION).rejection());
		// A lone LEFT chest with no partner is unsupported geometry. The edge chest at x 5519 is
		// the last block of chunk 344, so its partner's place in chunk 345 makes it an unavailable
		// chunk.
		assertEquals(Rejection.UNSUPPORTED_GEOMETRY, LockTargetResolver.resolve(L, lone, Mode.STRICT).rejection());
		assertEquals(Rejection.UNAVAILABLE_CHUNK, LockTargetResolver.resolve(L, edge, Mode.STRICT).rejection());
		LockTargetResolver.Target d = LockTargetResolver.resolve(L, lo.above(), Mode.STRICT).target();
		assertEquals(lo, d.canonical());
		assertEquals(new Cuboid6i(lo, lo.above()), d.bounds());
		// Flags 2 and 16 send the change to clients without neighbour shape updates, so the lower
		// door half stays in place. Only then does its resolution fail as unsupported geometry.
		L.setBlock(lo.above(), Blocks.STONE.defaultBlockState(), 2 | 16);
		assertEquals(Rejection.UNSUPPORTED_GEOMETRY, LockTargetResolver.resolve(L, lo, Mode.STRICT).rejection());
	}

	@Test
	void mutationPolicy()
	{
		// From the same four outcomes, RELOCK_KEEP matches 3 and changes 2, RELOCK_REROLL changes
		// 3, and UNLOCK matches and changes 1. Ensure creates when nothing is present and reuses
		// when every present entry equals the request. One differing entry makes it a conflict.
		List<Outcome> o = List.of(new Outcome(false, true, 0), new Outcome(true, true, 1), new Outcome(true, true, 0), new Outcome(true, false, 0));
		assertEquals(3, LockMutationPolicy.matched(RELOCK_KEEP, o));
		assertEquals(2, LockMutationPolicy.changed(RELOCK_KEEP, o));
		assertEquals(3, LockMutationPolicy.changed(RELOCK_REROLL, o));
		assertEquals(1, LockMutationPolicy.matched(UNLOCK, o));
		assertEquals(1, LockMutationPolicy.changed(UNLOCK, o));
		assertEquals(CREATE, LockMutationPolicy.ensure(List.of(), "a"));
		assertEquals(REUSE, LockMutationPolicy.ensure(List.of("a", "a"), "a"));
		assertEquals(CONFLICT, LockMutationPolicy.ensure(List.of("a", "b"), "a"));
	}
}
