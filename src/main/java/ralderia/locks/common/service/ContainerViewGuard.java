package ralderia.locks.common.service;

import java.util.ArrayList;
import java.util.List;

import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.LocksUtil;
import ralderia.locks.mixin.CompoundContainerAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Keeps container menus closed on locked blocks: a menu stops being valid once a lock covers its
 * container, and applying a lock closes the menus already open on it.
 */
public final class ContainerViewGuard
{
	private ContainerViewGuard() {}

	/** Implemented by menu mixins whose container field is private. */
	public interface View
	{
		Container locks$viewedContainer();
	}

	/**
	 * Whether a block of the container is locked. A double chest counts both halves; containers
	 * that are not blocks (client copies, entity inventories) never are.
	 */
	public static boolean isLockedAgainst(final Container container, final Player player)
	{
		List<BlockPos> positions = new ArrayList<>(2);
		BlockEntity be = blockOf(container, positions);
		return be != null && be.getLevel() != null && LocksUtil.lockedAny(be.getLevel(), positions);
	}

	/** Closes every menu in the level open on a container inside the box; returns how many. */
	public static int closeViews(final ServerLevel level, final Cuboid6i bb)
	{
		int closed = 0;
		for(ServerPlayer player : List.copyOf(level.players()))
		{
			AbstractContainerMenu menu = player.containerMenu;
			Container container = menu instanceof ChestMenu chest ? chest.getContainer()
					: menu instanceof View view ? view.locks$viewedContainer() : null;
			List<BlockPos> positions = new ArrayList<>(2);
			BlockEntity be = container == null ? null : blockOf(container, positions);
			if(be == null || be.getLevel() != level)
				continue;
			for(BlockPos pos : positions)
			{
				if(bb.contains(pos))
				{
					player.closeContainer();
					closed++;
					break;
				}
			}
		}
		return closed;
	}

	/** Collects the block positions behind a container; returns one of its block entities, or null. */
	private static BlockEntity blockOf(final Container container, final List<BlockPos> positions)
	{
		if(container instanceof BlockEntity be)
		{
			positions.add(be.getBlockPos());
			return be;
		}
		if(container instanceof CompoundContainer)
		{
			CompoundContainerAccessor halves = (CompoundContainerAccessor) container;
			BlockEntity first = blockOf(halves.locks$getFirst(), positions);
			BlockEntity second = blockOf(halves.locks$getSecond(), positions);
			return first != null ? first : second;
		}
		return null;
	}
}
