// Stand-in for Create's ConnectivityHandler: joins adjoining item vault blocks of one axis into one vault when they
// fill a box Create allows (square cross-section up to 3 wide, at most 3 × width long).
package com.simibubi.create.api.connectivity;

import java.util.*;

import javax.annotation.Nullable;

import com.simibubi.create.content.logistics.vault.*;

import net.minecraft.core.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.entity.*;

public class ConnectivityHandler
{
	private static final int MAX_WIDTH = 3;

	public static void formMulti(final BlockEntity be)
	{
		Level level = be.getLevel();
		if(level == null || !(be instanceof ItemVaultBlockEntity))
			return;
		Direction.Axis axis = be.getBlockState().getValue(ItemVaultBlock.HORIZONTAL_AXIS);
		Set<BlockPos> parts = new LinkedHashSet<>();
		Deque<BlockPos> open = new ArrayDeque<>();
		open.add(be.getBlockPos());
		while(!open.isEmpty())
		{
			BlockPos pos = open.poll();
			if(parts.contains(pos))
				continue;
			BlockEntity part = pos.equals(be.getBlockPos()) ? be : partAt(be.getType(), level, pos);
			if(part == null || part.getBlockState().getValue(ItemVaultBlock.HORIZONTAL_AXIS) != axis)
				continue;
			parts.add(pos);
			if(parts.size() > MAX_WIDTH * MAX_WIDTH * MAX_WIDTH * MAX_WIDTH)
				return;
			for(Direction side : Direction.values())
				open.add(pos.relative(side));
		}
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
		for(BlockPos pos : parts)
		{
			minX = Math.min(minX, pos.getX());
			minY = Math.min(minY, pos.getY());
			minZ = Math.min(minZ, pos.getZ());
			maxX = Math.max(maxX, pos.getX());
			maxY = Math.max(maxY, pos.getY());
			maxZ = Math.max(maxZ, pos.getZ());
		}
		int along = axis == Direction.Axis.X ? maxX - minX + 1 : maxZ - minZ + 1;
		int across = axis == Direction.Axis.X ? maxZ - minZ + 1 : maxX - minX + 1;
		int height = maxY - minY + 1;
		// Unless the connected blocks fill one allowed box exactly (or number over 81), nothing is
		// joined; Create instead builds what vaults it can from them.
		if(parts.size() != along * across * height || across != height || across > MAX_WIDTH || along > MAX_WIDTH * across)
			return;
		BlockPos controller = new BlockPos(minX, minY, minZ);
		for(BlockPos pos : parts)
			if(level.getBlockEntity(pos) instanceof ItemVaultBlockEntity part)
				part.joinVault(pos.equals(controller) ? null : controller, across, along);
	}

	/** The block entity of the given type at pos, or null. */
	@Nullable
	public static BlockEntity partAt(final BlockEntityType<?> type, final BlockGetter level, final BlockPos pos)
	{
		BlockEntity be = level.getBlockEntity(pos);
		return be != null && be.getType() == type ? be : null;
	}
}
