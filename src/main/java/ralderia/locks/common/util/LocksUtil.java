package ralderia.locks.common.util;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorLockService;
import ralderia.locks.common.compat.door.LockStateResult;
import ralderia.locks.common.enchantment.EnchantmentPolicy;
import ralderia.locks.common.init.LocksEnchantments;
import ralderia.locks.common.item.LockItem;
import ralderia.locks.common.storage.LockStateListeners;
import ralderia.locks.common.storage.LockableHandler;
import ralderia.locks.common.storage.LocksLevelServices;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class LocksUtil
{
	private LocksUtil() {}

	/** Whether a locked record covers the position. Never creates a handler, so it is safe on any level. */
	public static boolean locked(final Level level, final BlockPos pos)
	{
		LockableHandler handler = LocksLevelServices.getExisting(level);
		Int2ObjectMap<Lockable> inChunk = handler == null ? null : handler.getInChunk(pos);
		if(inChunk == null)
			return false;
		for(Lockable lkb : inChunk.values())
			if(lkb.lock.isLocked() && lkb.covers(pos))
				return true;
		return false;
	}

	public static boolean lockedAny(final Level level, final List<BlockPos> positions)
	{
		for(BlockPos pos : positions)
			if(locked(level, pos))
				return true;
		return false;
	}

	/**
	 * Locks or unlocks a record with every side effect (closing what it covers, clearing or
	 * refreshing power, revoking cached handlers), then persists a changed state and tells the
	 * lock state listeners.
	 */
	public static LockStateResult setLocked(final Level level, final Lockable lkb, final boolean locked, @Nullable final Entity source)
	{
		boolean was = lkb.lock.isLocked();
		LockStateResult result = DoorLockService.trySetLocked(level, lkb, locked, source);
		if(lkb.lock.isLocked() != was)
		{
			LocksLevelServices.get(level).markChanged(lkb);
			LockStateListeners.fire(level, lkb);
			// Handlers cached while locked are empty ones; locking revokes in trySetLocked.
			if(!locked)
				revokeCachedHandlers(level, lkb);
		}
		return result;
	}

	/** Drops cached capability handlers on the record's blocks so they pick up its lock. */
	public static void revokeCachedHandlers(final Level level, final Lockable lkb)
	{
		if(lkb.binding == null)
		{
			revoke(level, lkb.bb);
			return;
		}
		for(long member : lkb.binding.members())
			level.invalidateCapabilities(BlockPos.of(member));
		LockEpoch.bump();
	}

	public static void revokeCachedHandlers(final ServerLevel level, final Cuboid6i bb)
	{
		revoke(level, bb);
	}

	private static void revoke(final Level level, final Cuboid6i bb)
	{
		for(BlockPos pos : bb.getContainedPos())
			level.invalidateCapabilities(pos.immutable());
		LockEpoch.bump();
	}

	/** Lets every loaded block of the box react to its neighbours' signals again, as if each neighbour had changed. */
	public static void refreshRedstone(final Level level, final Cuboid6i bb)
	{
		for(BlockPos p : bb.getContainedPos())
		{
			if(!level.hasChunkAt(p))
				continue;
			BlockPos pos = p.immutable();
			for(Direction side : Direction.values())
			{
				BlockPos from = pos.relative(side);
				if(level.hasChunkAt(from))
					level.neighborChanged(pos, level.getBlockState(from).getBlock(), from);
			}
		}
	}

	/** Whether the lock item carries Awareness and names this player as its owner. */
	public static boolean ownsAwareness(final Lockable lkb, final Player player)
	{
		return EnchantmentPolicy.level(LocksEnchantments.AWARENESS, lkb.stack) > 0 && player.getUUID().equals(LockItem.getOwner(lkb.stack));
	}
}
