package ralderia.locks.common.worldgen.locks;

import ralderia.locks.common.util.Cuboid6i;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.ChestType;

/** Pure geometry of chest pairs. The LEFT half owns a double chest. */
public final class ChestGeometry
{
	private ChestGeometry() {}

	/** The other half of a double chest; a single chest is its own partner. */
	public static BlockPos partner(final BlockPos pos, final Direction facing, final ChestType type)
	{
		return switch(type)
		{
			case LEFT -> pos.relative(facing.getClockWise());
			case RIGHT -> pos.relative(facing.getCounterClockWise());
			default -> pos;
		};
	}

	/** The owning (LEFT) half, the same for either half of a pair. */
	public static BlockPos canonical(final BlockPos pos, final Direction facing, final ChestType type)
	{
		return type == ChestType.RIGHT ? partner(pos, facing, type) : pos.immutable();
	}

	public static Cuboid6i footprint(final BlockPos pos, final Direction facing, final ChestType type)
	{
		return new Cuboid6i(pos, partner(pos, facing, type));
	}

	/** Whether two halves form one double chest: same facing, one LEFT and one RIGHT. Symmetric. */
	public static boolean matches(final ChestType a, final Direction facingA, final ChestType b, final Direction facingB)
	{
		return facingA == facingB && (a == ChestType.LEFT && b == ChestType.RIGHT || a == ChestType.RIGHT && b == ChestType.LEFT);
	}
}
