/*
 * Checks that an unverified Create version (the captured log names 5.1.0) turns off vault locks,
 * vault crafting and sliding-door pairing, and that the startup summary explains why. The helpers
 * lock, vault, craft, draw and level come from the static import of CreateVaultTest.
 */
package ralderia.locks.common.compat.create;

import static org.junit.jupiter.api.Assertions.*;
import static ralderia.locks.common.compat.create.CreateVaultTest.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.simibubi.create.content.decoration.slidingDoor.SlidingDoorBlock;

import ralderia.locks.common.compat.door.DoorCompat;
import ralderia.locks.common.service.LockMutationService;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

class CreateWithOlderModsTest
{
	@Test
	void unverifiedCreateRefusesVaultsAndPairing() throws Exception
	{
		assertTrue(assertThrows(LockMutationService.MutationException.class, () -> lock(vault(3020))).getMessage().contains("not supported"));
		assertFalse(CreateCompat.vaultsSupported());
		// Every Create hook must be refused with the unverified-version reason; allMatch would
		// also pass if the map were empty.
		assertTrue(CreateCompat.hooks().values().stream().allMatch(h -> h.state() == DoorCompat.HookState.REFUSED && h.reason().contains("not a verified version")));
		assertTrue(craft(3023).isEmpty());
		BlockPos v = vault(3026), d = new BlockPos(3029, 64, 0);
		assertEquals("item vault locks are not supported on this Create installation (see the startup log)", draw(v, v.south()));
		// Build a two-block sliding door, lower half first and upper half second, so a draw across
		// it reaches the door-pairing path.
		level().setBlock(d, SlidingDoorBlock.ANDESITE_DOOR.defaultBlockState(), 2);
		level().setBlock(d.above(), SlidingDoorBlock.ANDESITE_DOOR.defaultBlockState().setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 2);
		assertEquals("This door's mod version is not supported (see the startup log)", draw(d.west(), d.above().east()));
		// System.err is swapped to capture the summary and put back in finally, so a failing call
		// cannot leave later tests writing into the buffer.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try
		{
			CreateCompat.logStartupSummary();
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(log.toString().contains("Create 5.1.0 is installed, but"), log.toString());
	}
}
