/*
 * Checks two behaviours in the running test server: a locked door ignores a redstone signal until
 * its lock is removed, and the Cuboid6i chunk walk gives correct chunk coordinates for negative
 * block coordinates and stops early when the visitor returns true.
 */
package ralderia.locks.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ralderia.locks.common.init.LocksItems;
import ralderia.locks.common.service.LockMutationService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.fml.loading.Host;

class LocksUtilTest
{
	@Test
	void lockedBlocksReadUnpoweredUntilUnlocked() throws Exception
	{
		ServerLevel l = Host.server().overworld();
		BlockPos lo = new BlockPos(5600, 64, 0);
		l.setBlock(lo, Blocks.OAK_DOOR.defaultBlockState(), 3);
		l.setBlock(lo.above(), Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
		// ensure() puts a new iron lock over the door's lower half, and created() gives the record
		// that unlock() needs later.
		Lockable lkb = LockMutationService.ensure(l, lo, LocksItems.IRON_LOCK.get(), null, null).created();
		l.setBlock(lo.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
		// While the lock exists, the level reports no signal at the door, so the door stays
		// closed.
		assertFalse(l.hasNeighborSignal(lo));
		assertFalse(l.getBlockState(lo).getValue(DoorBlock.OPEN));
		// The redstone block is not placed again, so unlocking must re-read the existing signal
		// for the door to open.
		LockMutationService.unlock(l, List.of(lkb), null);
		assertTrue(l.hasNeighborSignal(lo));
		assertTrue(l.getBlockState(lo).getValue(DoorBlock.OPEN));
	}

	@Test
	void chunkWalkAcrossNegativeCoordinates()
	{
		List<String> seen = new ArrayList<>();
		// Block x -5010..-5000 gives chunks -314..-313 and z -1..0 gives chunks -1..0, visited x
		// first. The visitor returns false each time, so the walk completes and returns true.
		assertTrue(new Cuboid6i(new BlockPos(-5010, 0, -1), new BlockPos(-5000, 9, 0)).getContainedChunks((x, z) -> !seen.add(x + " " + z)));
		assertEquals(List.of("-314 -1", "-314 0", "-313 -1", "-313 0"), seen);
		seen.clear();
		// Only chunk -314 -1 is expected, so the upper bounds of this six-int form are exclusive:
		// -5008 and 0 are left out.
		assertTrue(new Cuboid6i(-5024, 0, -16, -5008, 1, 0).getContainedChunks((x, z) -> !seen.add(x + " " + z)));
		assertEquals(List.of("-314 -1"), seen);
		// seen.add returns true on the first chunk, so the walk stops after one visit and returns
		// false.
		assertFalse(new Cuboid6i(-5999, 0, 0, -5000, 1, 1).getContainedChunks((x, z) -> seen.add(x + " " + z)));
		assertEquals(2, seen.size());
	}
}
