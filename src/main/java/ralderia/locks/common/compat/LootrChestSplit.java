package ralderia.locks.common.compat;

import javax.annotation.Nullable;

import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.worldgen.locks.ChestGeometry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * Pure decision helpers for the Lootr chest-lock split. Whether two chests belong together is delegated to
 * {@link ChestGeometry}.
 */
public final class LootrChestSplit
{
	private LootrChestSplit() {}

	/** one cuboid side: whether it is a chest at all, its Lootr state and its chest geometry (null when not a chest) */
	public record Half(boolean chest, boolean lootr, @Nullable ChestType type, @Nullable Direction facing) {}

	/**
	 * @return the two positions of a flat two-block cuboid, null otherwise
	 */
	@Nullable
	public static BlockPos[] pair(Cuboid6i bb)
	{
		// The cuboid must be exactly one block tall and two blocks in volume, so it is a 2x1 or
		// 1x2 footprint.
		if(bb.y2 - bb.y1 != 1 || bb.volume() != 2)
		{
			return null;
		}
		// Upper bounds are exclusive. For example, x 0..2 and z 5..6 give (0,y,5) and (1,y,5).
		return new BlockPos[] {new BlockPos(bb.x1, bb.y1, bb.z1), new BlockPos(bb.x2 - 1, bb.y1, bb.z2 - 1)};
	}

	/** split when both halves are chests, at least one is a Lootr chest, and they do not form one joined double chest */
	public static boolean shouldSplit(Half a, Half b, boolean sameBlock)
	{
		if(!a.chest() || !b.chest() || !(a.lootr() || b.lootr()))
		{
			return false;
		}
		// Two chests count as one double chest only when they are the same block and their type
		// and facing pair up.
		boolean joined = sameBlock && a.type() != null && b.type() != null && a.facing() != null && b.facing() != null
				&& ChestGeometry.matches(a.type(), a.facing(), b.type(), b.facing());
		return !joined;
	}
}
