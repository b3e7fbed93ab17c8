package ralderia.locks.common.compat.door.plan;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorOutcome;
import ralderia.locks.common.util.Cuboid6i;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

/** Reads door leaves (a column of {@code parts} blocks) and their double-door partners. */
public final class LeafPlanner
{
	private LeafPlanner() {}

	public record Resolution(DoorOutcome outcome, @Nullable Leaf leaf) {}

	/** A whole leaf: its bottom block, and its packed positions from bottom to top. */
	public record Leaf(BlockPos lower, int parts, Block block, Direction facing, boolean rightHinge, long[] positions)
	{
		public Cuboid6i bounds()
		{
			return new Cuboid6i(this.lower, this.lower.above(this.parts - 1));
		}
	}

	/**
	 * The leaf {@code pos} belongs to. Every block of it must be readable (else INCOMPLETE) and the
	 * same door block with the same facing and hinge at its own part (else MALFORMED).
	 */
	public static Resolution resolveLeaf(final CellView<LeafCell> view, final BlockPos pos, final int parts)
	{
		LeafCell cell = view.cell(pos);
		if(cell == null)
		{
			return new Resolution(DoorOutcome.INCOMPLETE, null);
		}
		if(!cell.isDoor() || cell.part() >= parts)
		{
			return new Resolution(DoorOutcome.MALFORMED, null);
		}
		BlockPos lower = pos.below(cell.part());
		long[] positions = new long[parts];
		for(int i = 0; i < parts; i++)
		{
			BlockPos at = lower.above(i);
			LeafCell other = i == cell.part() ? cell : view.cell(at);
			if(other == null)
			{
				return new Resolution(DoorOutcome.INCOMPLETE, null);
			}
			if(!other.isDoor() || !other.isBlock(cell.block()) || other.facing() != cell.facing()
				|| other.rightHinge() != cell.rightHinge() || other.part() != i)
			{
				return new Resolution(DoorOutcome.MALFORMED, null);
			}
			positions[i] = at.asLong();
		}
		return new Resolution(DoorOutcome.RESOLVED, new Leaf(lower, parts, cell.block(), cell.facing(), cell.rightHinge(), positions));
	}

	/** The other leaf of a double door: beside the hinge-free edge, same block and facing, opposite hinge. */
	@Nullable
	public static Leaf partner(final CellView<LeafCell> view, final Leaf leaf)
	{
		Direction side = leaf.rightHinge() ? leaf.facing().getCounterClockWise() : leaf.facing().getClockWise();
		BlockPos at = leaf.lower().relative(side);
		Resolution res = resolveLeaf(view, at, leaf.parts());
		Leaf other = res.leaf();
		return other != null && other.lower().equals(at) && other.block() == leaf.block() && other.facing() == leaf.facing()
			&& other.rightHinge() != leaf.rightHinge() ? other : null;
	}
}
