/*
 * Tests how a lock over a Lootr chest beside a vanilla chest is split. The first test places one
 * lock across both blocks, ticks the host, and expects one single-block record per block that
 * keeps the original lock data, stack, transform and origin and is not removable. The second test
 * puts an older overlapping record into the chunk's saved data, reloads the chunk and expects the
 * original record still to cover the first block. The last test checks the pure rules for finding
 * the block pair and for deciding whether two halves split.
 */
package ralderia.locks.common.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import lootr.Lootr;
import ralderia.locks.common.compat.LootrChestSplit.Half;
import ralderia.locks.common.compat.door.DoorLockService;
import ralderia.locks.common.init.LocksItems;
import ralderia.locks.common.service.LockMutationService;
import ralderia.locks.common.storage.ChunkLockData;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.Lock;
import ralderia.locks.common.util.LockOrigin;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.Transform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.fml.loading.Host;

class LootrSplitTest
{
	@Test
	void lockOverLootrAndChestSplits() throws Exception
	{
		ServerLevel level = Host.server().overworld();
		// Block b is one step east of a, so the cuboid from a to b is exactly two horizontally
		// adjacent blocks.
		BlockPos a = new BlockPos(3100, 64, 0), b = a.east();
		level.setBlock(a, Lootr.CHEST.get().defaultBlockState(), 3);
		level.setBlock(b, Blocks.CHEST.defaultBlockState(), 3);
		// A transform other than NONE is used so the per-block transform assertion shows that the
		// transform is copied, not reset.
		Transform tr = Transform.fromDirection(Direction.EAST, Direction.NORTH);
		// One record covers both blocks when placed; it is kept as the reference that each split
		// record is compared with.
		Lockable old = DoorLockService.placeCuboid(level, new Cuboid6i(a, b), new ItemStack(LocksItems.IRON_LOCK.get()), tr, null, LockOrigin.COMMAND, 64, false).lockable();
		// The assertions run after one host tick, when the single record is expected to have been
		// replaced by per-block records.
		Host.tick();
		for(BlockPos p : List.of(a, b))
		{
			List<Lockable> split = LockMutationService.recordsCovering(level, p);
			// Exactly one record must cover each block, and its box must be that block alone.
			assertEquals(1, split.size());
			Lockable lkb = split.get(0);
			assertEquals(new Cuboid6i(p, p), lkb.bb);
			// Lock data is compared through its NBT form and the stack with ItemStack.matches, so
			// equal content is enough and identity is not required.
			assertEquals(old.lock.toNbt(), lkb.lock.toNbt());
			assertTrue(ItemStack.matches(old.stack, lkb.stack));
			assertEquals(tr, lkb.tr);
			assertEquals(old.origin, lkb.origin);
			assertFalse(lkb.removable);
		}
	}

	@Test
	void failedSplitKeepsTheOriginal() throws Exception
	{
		ServerLevel level = Host.server().overworld();
		BlockPos a = new BlockPos(3110, 64, 0), b = a.east();
		level.setBlock(a, Lootr.CHEST.get().defaultBlockState(), 3);
		level.setBlock(b, Blocks.CHEST.defaultBlockState(), 3);
		ItemStack stack = new ItemStack(LocksItems.IRON_LOCK.get());
		// Placed through the shorter placeCuboid overload with no transform; the returned id is
		// what must survive.
		Lockable old = DoorLockService.placeCuboid(level, new Cuboid6i(a, b), stack, Transform.NONE, null, LockOrigin.COMMAND).lockable();
		// An older overlapping record that the chunk's saved data still holds
		ChunkLockData.add(level.getChunkAt(b), new Lockable(new Cuboid6i(b, b), Lock.from(stack), Transform.NONE, stack, level, LockOrigin.COMMAND));
		// Unloading the chunk of a and reading a's state again brings the chunk back, so its saved
		// data, including the older record, is read once more before the tick.
		level.unloadChunk(new ChunkPos(a));
		level.getBlockState(a);
		Host.tick();
		// The first record covering a must still carry the original id.
		assertEquals(old.id, LockMutationService.recordsCovering(level, a).get(0).id);
	}

	@Test
	void rules()
	{
		BlockPos a = new BlockPos(0, 64, 5);
		// A two-block cuboid running east yields its two ends in order; a vertical pair and a
		// three-block run both yield null.
		assertArrayEquals(new BlockPos[] {a, a.east()}, LootrChestSplit.pair(new Cuboid6i(a, a.east())));
		assertNull(LootrChestSplit.pair(new Cuboid6i(a, a.above())));
		assertNull(LootrChestSplit.pair(new Cuboid6i(a, a.east().east())));
		Half lootr = new Half(true, true, ChestType.LEFT, Direction.NORTH), chest = new Half(true, false, ChestType.RIGHT, Direction.NORTH);
		// A lootr half and a chest half with the same facing and opposite chest types split even
		// with the third argument false.
		assertTrue(LootrChestSplit.shouldSplit(lootr, chest, false));
		// Two halves whose first two flags are both true, with the same facing, do not split when
		// the third argument is true; changing one facing to south makes them split.
		assertFalse(LootrChestSplit.shouldSplit(lootr, new Half(true, true, ChestType.RIGHT, Direction.NORTH), true));
		assertTrue(LootrChestSplit.shouldSplit(lootr, new Half(true, true, ChestType.RIGHT, Direction.SOUTH), true));
		// Two halves whose second flag is false do not split, and neither does a half with both
		// flags false and no type or facing.
		assertFalse(LootrChestSplit.shouldSplit(chest, new Half(true, false, ChestType.LEFT, Direction.NORTH), false));
		assertFalse(LootrChestSplit.shouldSplit(lootr, new Half(false, false, null, null), false));
	}
}
