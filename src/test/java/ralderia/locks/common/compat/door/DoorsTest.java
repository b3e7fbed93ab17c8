/*
 * Runs the door-lock layer end to end on the live overworld. Vanilla and modded doors are built at
 * fixed coordinates, locked through DoorLockService, then worked by hand, redstone, scheduled
 * ticks, coupling mods and commands to confirm that a locked door stays shut. All tests share the
 * level L and players P and Q, which are set once in boot. Each test builds in its own area from
 * at(), so the builds don't overlap. The rules test calls the authorization, limit, family,
 * version and leaf-planning helpers directly, with no world setup.
 */
package ralderia.locks.common.compat.door;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fizzware.dramaticdoors.neoforge.DDBlocks;
import com.fizzware.dramaticdoors.neoforge.blocks.DramaticDoorBlock;
import com.fizzware.dramaticdoors.neoforge.blocks.TallCreateSlidingDoorBlock;
import com.fizzware.dramaticdoors.neoforge.blocks.TallDoorBlock;
import com.mcwdoors.kikoz.init.BlockInit;
import com.mcwdoors.kikoz.objects.GarageDoor;
import com.mcwdoors.kikoz.objects.JapaneseDoors;
import com.natamus.doubledoors.util.Util;
import com.simibubi.create.content.decoration.slidingDoor.SlidingDoorBlock;
import de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.doors.BigDoor;
import de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.doors.OpenedBy;
import de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.multi_block.MultiBlock;
import de.geheimagentnr1.manyideas_doors.elements.blocks.ModBlocks;
import org.violetmoon.quark.content.tweaks.module.DoubleDoorOpeningModule;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import ralderia.locks.common.compat.door.DoorAuthorization.*;
import ralderia.locks.common.compat.door.plan.LeafPlanner;
import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.init.LocksEnchantments;
import ralderia.locks.common.init.LocksItems;
import ralderia.locks.common.init.LocksSoundEvents;
import ralderia.locks.common.item.LocksItemData;
import ralderia.locks.common.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.common.ModConfigSpec;

class DoorsTest
{
	static ServerLevel L;
	/**
	 * P serves as the owner of owned locks and Q as the other player, who should be refused.
	 */
	static ServerPlayer P, Q;

	@BeforeAll
	static void boot()
	{
		// An assumption that fails in @BeforeAll skips every test in the class when Quark is not
		// loaded.
		assumeTrue(DoorCompat.isLoaded("quark"));
		L = Host.server().overworld();
		P = new ServerPlayer(L.getServer(), L, "doorOwner");
		Q = new ServerPlayer(L.getServer(), L, "doorOther");
	}

	/**
	 * Areas are spaced 32 blocks apart along x at y 64 and z 8; for example, area 3 gives x 1032 +
	 * 96 = 1128.
	 */
	static BlockPos at(int area)
	{
		return new BlockPos(1032 + 32 * area, 64, 8);
	}

	static boolean open(BlockPos p)
	{
		return L.getBlockState(p).getValue(BlockStateProperties.OPEN);
	}

	/**
	 * Sets hinge and open state, then places by shape: a two-half door gets lower and upper
	 * blocks, a three-part tall door gets one block per Third stacked by ordinal, and anything
	 * else gets a single block.
	 */
	static void door(BlockPos p, Block b, boolean right, boolean open)
	{
		BlockState s = b.defaultBlockState().setValue(BlockStateProperties.DOOR_HINGE, right ? DoorHingeSide.RIGHT : DoorHingeSide.LEFT).setValue(BlockStateProperties.OPEN, open);
		if(s.hasProperty(DoorBlock.HALF))
		{
			L.setBlock(p, s, 2);
			L.setBlock(p.above(), s.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 2);
		}
		else if(s.hasProperty(TallDoorBlock.THIRD))
			for(TallDoorBlock.Third t : TallDoorBlock.Third.values())
				L.setBlock(p.above(t.ordinal()), s.setValue(TallDoorBlock.THIRD, t), 2);
		else
			L.setBlock(p, s, 2);
	}

	/**
	 * A stone floor with two garage-door blocks stacked on it: the MIDDLE part one above, the
	 * default part two above.
	 */
	static void garage(BlockPos floor)
	{
		L.setBlock(floor, Blocks.STONE.defaultBlockState(), 2);
		L.setBlock(floor.above(), BlockInit.GARAGE_DOOR.defaultBlockState().setValue(GarageDoor.PART, GarageDoor.Part.MIDDLE), 2);
		L.setBlock(floor.above(2), BlockInit.GARAGE_DOOR.defaultBlockState(), 2);
	}

	/**
	 * Fills a 3-high by 2-wide grid, six blocks, each tagged with its MultiBlock Y and Z index;
	 * the Z index is laid out along x.
	 */
	static void bigDoor(BlockPos zero)
	{
		for(int y = 0; y < 3; y++)
			for(int z = 0; z < 2; z++)
				L.setBlock(zero.above(y).offset(z, 0, 0), ModBlocks.OAK_BIG_DOOR.defaultBlockState().setValue(MultiBlock.Y, y).setValue(MultiBlock.Z, z), 2);
	}

	/**
	 * Stands the player centred 1.5 blocks north of the block, then right-clicks the block's
	 * centre on its north face with whatever is in the main hand.
	 */
	static InteractionResult use(ServerPlayer p, BlockPos pos)
	{
		p.setPos(pos.getX() + .5, pos.getY(), pos.getZ() - 1.5);
		return p.gameMode.useItemOn(p, L, p.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(pos.getX() + .5, pos.getY() + .5, pos.getZ() + .5), Direction.NORTH, pos, false));
	}

	/**
	 * The open flag is the inverse of locked; an owned lock also records the owner's UUID and gets
	 * Awareness level 1.
	 */
	static ItemStack stack(ServerPlayer owner, boolean locked)
	{
		ItemStack s = new ItemStack(LocksItems.IRON_LOCK.get());
		LocksItemData.setOpen(s, !locked);
		if(owner != null)
		{
			LocksItemData.setOwner(s, owner.getUUID());
			s.enchant(L.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(LocksEnchantments.AWARENESS), 1);
		}
		return s;
	}

	static Lockable lock(BlockPos a, BlockPos b, ServerPlayer owner, boolean locked)
	{
		// Places one lock over the whole cuboid between the two corners, facing north, with no
		// player attached.
		return DoorLockService.placeCuboid(L, new Cuboid6i(a, b), stack(owner, locked), Transform.fromDirection(Direction.NORTH, Direction.NORTH), null, LockOrigin.PLAYER).lockable();
	}

	/**
	 * Lets the door resolver choose the members and orientation, unlike lock(), which takes
	 * explicit corners; the lock is unowned.
	 */
	static Lockable lockDoor(BlockPos p, boolean locked)
	{
		DoorTarget t = DoorLockService.resolveTarget(L, p);
		return DoorLockService.placeOnDoor(L, t, stack(null, locked), t.transform(), null, LockOrigin.PLAYER).lockable();
	}

	/**
	 * Compares rendered text, so the check fails if the returned component uses a different
	 * locks.status.door key.
	 */
	static void is(String key, Component c)
	{
		assertEquals(Component.translatable("locks.status.door." + key).getString(), c.getString());
	}

	/**
	 * Changes one config value only for the duration of the placementProblem call and restores the
	 * old value in finally, even if the call throws.
	 */
	static <T> Component problem(DoorTarget t, ModConfigSpec.ConfigValue<T> value, T v)
	{
		T old = value.get();
		Host.setConfig(value, v);
		try
		{
			return DoorLockService.placementProblem(L, t);
		}
		finally
		{
			Host.setConfig(value, old);
		}
	}

	@Test
	void lockedDoorRefusesHand()
	{
		// Two oak doors side by side with opposite hinges, covered by one lock owned by P.
		BlockPos a = at(0), b = a.east();
		door(a, Blocks.OAK_DOOR, false, false);
		door(b, Blocks.OAK_DOOR, true, false);
		Lockable l = lock(a, b.above(), P, true);
		// Sounds are recorded from this index on, so only the rattle caused by Q's refused use
		// counts.
		int n = L.sounds().size();
		assertTrue(use(Q, b).consumesAction());
		assertFalse(open(b));
		assertEquals(20, l.swingTicks);
		assertTrue(L.sounds().subList(n, L.sounds().size()).contains(LocksSoundEvents.LOCK_RATTLE.get()));
		use(P, a);
		assertTrue(open(a));
		// Closing is not refused: Q shuts the door that the owner opened, by clicking its upper
		// half.
		use(Q, a.above());
		assertFalse(open(a));
		LocksUtil.setLocked(L, l, false, Q);
		use(Q, a);
		assertTrue(open(a));
	}

	@Test
	void redstoneCannotOpen()
	{
		BlockPos a = at(1);
		door(a, Blocks.IRON_DOOR, false, false);
		lock(a, a.above(), null, true);
		// Flag 3 notifies neighbours, so the door receives the redstone signal while locked.
		L.setBlock(a.west(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
		assertFalse(open(a));
		BlockPos t = a.offset(4, 0, 0);
		door(t, DDBlocks.SHORT_TOOTH_DOOR, false, false);
		lock(t, t, null, true);
		// A scheduled tick run by Host.tick() is a second non-hand way to open the door, and it
		// must fail too.
		L.scheduleTick(t, DDBlocks.SHORT_TOOTH_DOOR, 1);
		Host.tick();
		assertFalse(open(t));
	}

	@Test
	void lockingClosesFirstAndReservationBlocksOpening()
	{
		BlockPos a = at(2), d = a.offset(3, 0, 0);
		door(a, Blocks.OAK_DOOR, false, true);
		Lockable l = lock(a, a.above(), null, false);
		// Locking an open door closes it first; the upper half reads closed afterwards.
		assertEquals(LockStateResult.SUCCESS, LocksUtil.setLocked(L, l, true, null));
		assertFalse(open(a.above()));
		LocksUtil.setLocked(L, l, false, null);
		// While a DoorOperationContext scope reserves a's position, Q's use has no effect; the
		// same use opens the door once the scope is closed.
		try(DoorOperationContext.Scope s = DoorOperationContext.reserve(L, null, new LongOpenHashSet(new long[] { a.asLong() }), null))
		{
			use(Q, a);
		}
		assertFalse(open(a));
		use(Q, a);
		assertTrue(open(a));
		door(d, Blocks.OAK_DOOR, false, false);
		// Flag 18 is 2 | 16; the 16 skips shape updates, so only the upper half opens and the door
		// is left inconsistent, making locking report OBSTRUCTED.
		L.setBlock(d.above(), L.getBlockState(d.above()).setValue(DoorBlock.OPEN, true), 18);
		Lockable m = lock(d, d.above(), null, false);
		assertEquals(LockStateResult.OBSTRUCTED, LocksUtil.setLocked(L, m, true, null));
		assertFalse(m.lock.isLocked());
	}

	@Test
	void lockOnDoorCoversWholeDoor()
	{
		BlockPos z = at(3);
		bigDoor(z);
		DoorTarget t = DoorLockService.resolveTarget(L, z.above(2));
		// Each config override produces its own problem: discovery off, a member limit of 5 below
		// the six-block door, and a lockable pattern limited to minecraft blocks.
		is("disabled", problem(t, LocksServerConfig.DOOR_DISCOVER_MANYIDEAS, false));
		is("too_large", problem(t, LocksServerConfig.MAX_DOOR_MEMBERS, 5));
		is("not_lockable", problem(t, LocksServerConfig.LOCKABLE_BLOCKS, "minecraft:.*"));
		DoorLockService.Placement p = DoorLockService.placeOnDoor(L, t, stack(null, true), t.transform(), null, LockOrigin.PLAYER);
		is("whole_door", p.message());
		assertEquals(6, p.lockable().binding.memberCount());
		// The lock was placed from the top block, yet it is found at a neighbouring member,
		// showing that it covers the whole door.
		assertFalse(DoorLockService.locksAt(L, z.above(2).east()).isEmpty());
		is("conflict", DoorLockService.placementProblem(L, t));
		L.unloadChunk(new ChunkPos(z));
		is("unloaded", DoorLockService.placementProblem(L, t));
		L.getBlockState(z);
	}

	@Test
	void plainLockAdoptedAndGrows()
	{
		BlockPos f = at(4);
		garage(f);
		garage(f.east());
		P.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(LocksItems.IRON_LOCK.get()));
		// P, holding a plain iron lock with no binding, clicks two positions around the pair of
		// garage doors; the lock found at the door top must belong to the retracting garage
		// provider.
		use(P, f.west().above());
		use(P, f.offset(2, 0, 0).above(2));
		Lockable l = DoorLockService.locksAt(L, f.above(2)).get(0);
		assertEquals("locks:mcwdoors_retracting", l.binding.provider);
		// A third garage added beside the pair joins the binding the next time the lock changes
		// state.
		garage(f.offset(2, 0, 0));
		LocksUtil.setLocked(L, l, true, P);
		assertTrue(l.binding.isMember(f.offset(2, 0, 0).above(2)));
	}

	@Test
	void moddedDoorsRefuseWhileLocked()
	{
		BlockPos g = at(5), z = g.offset(4, 0, 0);
		garage(g);
		lockDoor(g.above(2), true);
		use(Q, g.above(2));
		assertFalse(open(g.above(2)));
		bigDoor(z);
		lockDoor(z, true);
		use(Q, z.above());
		assertFalse(open(z));
		((BigDoor) ModBlocks.OAK_BIG_DOOR).setBlockStateValue(L, L.getBlockState(z), z, 3, Q);
		// The opened-by change made just above still goes through while locked, and Q is told to
		// unlock the door first.
		assertEquals(OpenedBy.HAND_AND_REDSTONE, L.getBlockState(z).getValue(BigDoor.OPENED_BY));
		assertTrue(Q.messages().contains("Unlock the door first"));
		BlockPos p = at(6);
		// Each door kind is placed two blocks further east, locked, then tried both by hand and by
		// a direct setOpen call; b.toString() names whichever kind failed.
		for(Block b : List.of(Blocks.OAK_DOOR, BlockInit.JAPANESE_DOOR, SlidingDoorBlock.ANDESITE_DOOR, ModBlocks.OAK_DOUBLE_DOOR, DDBlocks.TALL_OAK_DOOR, DDBlocks.TALL_ANDESITE_DOOR, DDBlocks.SHORT_OAK_DOOR))
		{
			p = p.offset(2, 0, 0);
			door(p, b, false, false);
			lockDoor(p, true);
			use(Q, p);
			BlockState s = L.getBlockState(p);
			if(b instanceof DoorBlock d)
				d.setOpen(Q, L, s, p, true);
			else
				((DramaticDoorBlock) b).setOpen(Q, L, s, p, true);
			assertFalse(open(p), b.toString());
		}
	}

	@Test
	void couplingAndRemoteGatesRefuse()
	{
		BlockPos a = at(7), b = a.east(), t = a.offset(4, 0, 0);
		door(a, Blocks.OAK_DOOR, false, false);
		lock(a, a.above(), null, true);
		// Double Doors' processDoor and Quark's openBlock are coupling paths outside the normal
		// use call, and each must report failure.
		assertFalse(Util.processDoor(Q, L, a, L.getBlockState(a), true));
		Q.setPos(a.getX(), a.getY(), a.getZ() - 2);
		assertFalse(DoubleDoorOpeningModule.openBlock(L, Q, a));
		door(b, Blocks.OAK_DOOR, true, false);
		// Standing 40 blocks away, Q asks Quark to open the unlocked neighbour; that must also
		// fail, and neither leaf opens.
		Q.setPos(b.getX(), b.getY(), b.getZ() + 40);
		assertFalse(DoubleDoorOpeningModule.openBlock(L, Q, b));
		assertFalse(open(a) || open(b));
		door(t, DDBlocks.TALL_OAK_DOOR, false, false);
		door(t.east(), DDBlocks.TALL_OAK_DOOR, true, false);
		// Only the right tall leaf is locked, so using the left leaf opens it alone while its
		// locked partner stays shut.
		lock(t.east(), t.east().above(2), null, true);
		use(Q, t.above());
		assertTrue(open(t));
		assertFalse(open(t.east()));
	}

	@Test
	void supportUnderLockedDoorStays()
	{
		BlockPos a = at(12), s = a.below();
		L.setBlock(s, Blocks.STONE.defaultBlockState(), 2);
		L.setBlock(s.east(), Blocks.STONE.defaultBlockState(), 2);
		door(a, Blocks.OAK_DOOR, false, false);
		lock(a, a.above(), P, true);
		assertFalse(Q.gameMode.destroyBlock(s));
		// The explosion is centred on the boundary between the support and the stone east of it;
		// the weak blast removes the neighbour but not the support under the locked door.
		L.explode(null, s.getX() + 1, s.getY() + .5, s.getZ() + .5, .5f, Level.ExplosionInteraction.TNT);
		assertTrue(L.getBlockState(s).is(Blocks.STONE));
		assertTrue(L.getBlockState(s.east()).isAir());
		// The lock owner, unlike Q, may still break the support.
		assertTrue(P.gameMode.destroyBlock(s));
	}

	@Test
	void boundLockFollowsItsDoor()
	{
		BlockPos f = at(9);
		garage(f);
		Lockable l = lockDoor(f.above(2), false);
		// Opening the unlocked garage and running a tick changes its shape, so the block below the
		// top drops out of the binding.
		use(Q, f.above(2));
		Host.tick();
		assertFalse(l.binding.isMember(f.above()));
		// Clearing every member removes the door; once requested, the reconciler deletes the lock
		// on the next tick and drops its own stack instance at the anchor.
		for(long m : l.binding.members())
			L.setBlock(BlockPos.of(m), Blocks.AIR.defaultBlockState(), 2);
		BlockPos anchor = l.binding.anchorPos();
		DoorBindingReconciler.request(L, l.id);
		Host.tick();
		assertTrue(DoorLockService.locksAt(L, anchor).isEmpty());
		assertTrue(L.entities().stream().anyMatch(e -> e instanceof ItemEntity i && i.getItem() == l.stack && e.blockPosition().equals(anchor)));
	}

	@Test
	void inspectReportsTheDoor()
	{
		BlockPos a = at(10);
		door(a, Blocks.OAK_DOOR, false, false);
		Lockable l = lock(a, a.above(), null, true);
		String out = String.join("\n", Host.command("/locks inspect door " + a.getX() + " 64 8"));
		// The inspect output must name the adapter, the member limit, the resolved count, the
		// lock's state and the lock that denies opening.
		for(String s : new String[] { "Adapter vanilla_leaf for minecraft", "Limits: 1024 members", "Resolved: 2 members", "Lock #" + l.id + ": locked", "denied by lock #" + l.id })
			assertTrue(out.contains(s), out);
		// Removing the upper half with flag 18 leaves a lone lower half, which inspect reports as
		// malformed.
		L.setBlock(a.above(), Blocks.AIR.defaultBlockState(), 18);
		assertTrue(String.join("\n", Host.command("/locks inspect door " + a.getX() + " 64 8")).contains("Not resolved: malformed"));
	}

	@Test
	void hooksFollowModVersions()
	{
		assertEquals(DoorCompat.HookState.APPLIED, DoorCompat.hook("ralderia.locks.mixin.compat.door.mcwdoors.RetractingGarageDoorMixin").state());
		assertTrue(DoorCompat.hook("ralderia.locks.mixin.compat.door.mcwdoors.PersistentGarageDoorMixin").reason().contains("1.1.5 is not a verified version"));
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try
		{
			DoorCompat.logStartupSummary();
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(log.toString().contains("'mcwdoors_garage' active for mcwdoors 1.1.5"), log.toString());
	}

	@Test
	void rules()
	{
		UUID u = UUID.randomUUID();
		// An unlocked lock lets automation open the door.
		assertTrue(DoorAuthorization.decide(Request.OPEN, List.of(new LockFact(7, false, null)), Actor.AUTOMATION).allowed());
		// Locks are checked in order: a stranger is denied by owned lock 7, while owner u passes
		// lock 7 and is then denied by unowned lock 9.
		assertEquals(7, DoorAuthorization.decide(Request.OPEN, List.of(new LockFact(7, true, u), new LockFact(9, true, null)), Actor.verifiedPlayer(UUID.randomUUID())).deniedBy());
		assertEquals(9, DoorAuthorization.decide(Request.OPEN, List.of(new LockFact(7, true, u), new LockFact(9, true, null)), Actor.verifiedPlayer(u)).deniedBy());
		assertEquals(7, DoorAuthorization.decide(Request.OPEN, List.of(new LockFact(7, true, u)), Actor.AUTOMATION).deniedBy());
		// Closing is allowed even by automation against a locked lock.
		assertTrue(DoorAuthorization.decide(Request.CLOSE, List.of(new LockFact(7, true, null)), Actor.AUTOMATION).allowed());

		// Out-of-range limits are clamped: 0, 10000 and 300 become 1, 8192 and 256.
		assertEquals(new DoorLimits(1, 8192, 256), new DoorLimits(0, 10000, 300));
		// With a budget of one member and one write, the first use of each succeeds, the second
		// fails, and the budget then reports exhausted.
		DoorLimits.Budget budget = new DoorLimits(1, 1, 1).budget();
		assertTrue(budget.member() && budget.write());
		assertFalse(budget.member());
		assertFalse(budget.write());
		assertTrue(budget.exhausted());
		DoorLimits.Budget steps = new DoorLimits(1, 1, 1).budget();
		// Steps are allowed 64 times under these limits, and the 65th is refused.
		for(int i = 0; i < 64; i++)
			assertTrue(steps.step());
		assertFalse(steps.step());

		assertEquals(DoorFamilies.DRAMATIC_TALL_SLIDING, DoorFamilies.select(TallCreateSlidingDoorBlock.class));
		assertEquals(DoorFamilies.MCWDOORS_JAPANESE, DoorFamilies.select(JapaneseDoors.class));
		assertEquals(DoorFamilies.VANILLA_LEAF, DoorFamilies.select(DoorBlock.class));
		assertNull(DoorFamilies.select(Block.class));

		// Version ranges are not plain string prefixes: 1.21.1-3.3.2 falls under 1.21.1-3.3, but
		// 1.20 does not fall under 1.2; any listed version may match, and null never does.
		assertTrue(DoorCompat.versionIn("1.21.1-3.3.2", "1.21.1-3.3"));
		assertTrue(DoorCompat.versionIn("7", "6", "7"));
		assertFalse(DoorCompat.versionIn("1.20", "1.2"));
		assertFalse(DoorCompat.versionIn(null, "1.2"));

		BlockPos a = at(11), b = a.east(), c = a.offset(-2, 0, 0);
		door(a, Blocks.OAK_DOOR, false, false);
		door(b, Blocks.OAK_DOOR, true, false);
		door(a.west(), Blocks.OAK_DOOR, true, false);
		L.setBlock(c, Blocks.OAK_DOOR.defaultBlockState(), 2);
		var view = DoorViews.leaf(L, DoorFamilies.VANILLA_LEAF);
		// Resolving from the upper half yields the lower block a, whose partner is b; a.west()
		// gets no partner, and the lone lower half at c is malformed.
		LeafPlanner.Leaf leaf = LeafPlanner.resolveLeaf(view, a.above(), 2).leaf();
		assertEquals(a, leaf.lower());
		assertEquals(b, LeafPlanner.partner(view, leaf).lower());
		assertNull(LeafPlanner.partner(view, LeafPlanner.resolveLeaf(view, a.west(), 2).leaf()));
		assertEquals(DoorOutcome.MALFORMED, LeafPlanner.resolveLeaf(view, c, 2).outcome());
		// A view that returns null for every position makes the outcome INCOMPLETE rather than
		// MALFORMED.
		assertEquals(DoorOutcome.INCOMPLETE, LeafPlanner.resolveLeaf(p -> null, c, 2).outcome());
		assertEquals(LockStateResult.INCOMPLETE, LockStateResult.fromOutcome(DoorOutcome.MALFORMED));
	}
}
