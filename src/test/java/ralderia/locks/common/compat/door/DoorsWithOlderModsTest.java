/*
 * Runs only when mcwdoors 1.1.2 is installed. It builds a persistent garage door from the top
 * down, locks it through the resolved door target and expects the persistent provider. It then
 * checks that an empty-hand use leaves every part closed. It also checks that Dramatic Doors'
 * tall-door hook reports itself absent and that Create sliding doors are unsupported because
 * Create 5.1.0 is unverified, even though both mods' blocks are registered.
 */
package ralderia.locks.common.compat.door;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.junit.jupiter.api.Test;

import com.fizzware.dramaticdoors.neoforge.DDBlocks;
import com.mcwdoors.kikoz.init.BlockInit;
import com.mcwdoors.kikoz.objects.GarageDoor;
import com.simibubi.create.content.decoration.slidingDoor.SlidingDoorBlock;

import ralderia.locks.common.compat.door.adapter.LeafDoorAdapter;
import ralderia.locks.common.init.LocksItems;
import ralderia.locks.common.util.LockOrigin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;

class DoorsWithOlderModsTest
{
	@Test
	void persistentGarageRefusesWhileLocked()
	{
		assumeTrue("1.1.2".equals(DoorCompat.modVersion("mcwdoors")));
		ServerLevel level = Host.server().overworld();
		ServerPlayer player = new ServerPlayer(level.getServer(), level, "garage");
		BlockPos top = new BlockPos(1800, 66, 8);
		// Stone floor three blocks below the top, at y 63.
		level.setBlock(top.below(3), Blocks.STONE.defaultBlockState(), 2);
		// Part ordinal i is placed i blocks below the top, so the first part is the topmost block.
		for(GarageDoor.Part part : GarageDoor.Part.values())
			level.setBlock(top.below(part.ordinal()), BlockInit.GARAGE_DOOR.defaultBlockState().setValue(GarageDoor.PART, part), 2);
		DoorTarget target = DoorLockService.resolveTarget(level, top);
		assertEquals("locks:mcwdoors_persistent", DoorLockService.placeOnDoor(level, target, new ItemStack(LocksItems.IRON_LOCK.get()), target.transform(), null, LockOrigin.PLAYER).lockable().binding.provider);
		// The player stands 1.5 blocks north of the door and clicks the middle of the block just
		// below the top.
		player.setPos(1800.5, 64, 6.5);
		player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(1800.5, 65.5, 8.5), Direction.NORTH, top.below(), false));
		// None of the three blocks from the top down may read open after the use.
		for(int i = 0; i < 3; i++)
			assertFalse(level.getBlockState(top.below(i)).getValue(GarageDoor.OPEN));
		assertNotNull(SlidingDoorBlock.ANDESITE_DOOR);
		assertNotNull(DDBlocks.TALL_OAK_DOOR);
		assertTrue(DoorCompat.hook("ralderia.locks.mixin.compat.door.dramaticdoors.TallDoorBlockMixin").reason().startsWith("absent"));
		assertFalse(LeafDoorAdapter.CREATE_SLIDING.support().supported());
		assertTrue(DoorCompat.hook("ralderia.locks.mixin.compat.door.create.SlidingDoorBlockMixin").reason().contains("create 5.1.0 is not a verified version"));
	}
}
