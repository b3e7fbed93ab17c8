package ralderia.locks.common.compat.door.plan;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** One block as a garage door sees it; {@code part} is null for anything but a garage door block. */
public record GarageCell(Block block, boolean isAir, @Nullable Part part, boolean open, boolean powered, Direction facing)
{
	/** The garage door's "part" property. */
	public enum Part { TOP, MIDDLE, BOTTOM }

	static final GarageCell AIR = new GarageCell(Blocks.AIR, true, null, false, false, Direction.NORTH);

	public boolean isBlock(final Block other)
	{
		return this.block == other;
	}

	GarageCell withOpen(final boolean value)
	{
		return new GarageCell(this.block, this.isAir, this.part, value, this.powered, this.facing);
	}

	GarageCell withPowered(final boolean value)
	{
		return new GarageCell(this.block, this.isAir, this.part, this.open, value, this.facing);
	}
}
