package ralderia.locks.common.compat.door.plan;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorLimits;
import ralderia.locks.common.compat.door.DoorOutcome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

/**
 * Macaw's Doors 1.1.5 garage doors: a row of TOP blocks, each with a column of MIDDLE blocks
 * below it while closed. Toggling a top sets its OPEN flag; closing fills the air below it with
 * MIDDLE blocks down to the first non-air block, opening removes them; then every horizontally
 * adjacent top of the same block whose OPEN differs is toggled the same way.
 */
public final class RetractingGaragePlanner
{
	private RetractingGaragePlanner() {}

	private static final Direction[] HORIZONTAL = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };

	/** A top and the lowest y its column reaches when closed. */
	public record Column(BlockPos top, int potentialLow) {}

	/** A door: its columns keyed by packed top, the anchor top, the tops (controls) and present members. */
	public record Assembly(Map<Long, Column> columns, BlockPos anchor, long[] controls, long[] members) {}

	public record Resolution(DoorOutcome outcome, @Nullable Assembly assembly) {}

	public enum Readiness { READY, INCOMPLETE, OBSTRUCTED, TOO_LARGE }

	public record ClosePlan(Readiness result, List<BlockPos> topsToClose) {}

	private static boolean isTop(final GarageCell cell, final Block block)
	{
		return cell.isBlock(block) && cell.part() == GarageCell.Part.TOP;
	}

	/** The top of the column {@code pos} is in, going up through the same block; null when unreadable. */
	@Nullable
	private static BlockPos climb(final CellView<GarageCell> view, final Block block, final BlockPos pos)
	{
		BlockPos at = pos;
		for(GarageCell above = view.cell(at.above()); above != null; above = view.cell(at.above()))
		{
			if(!above.isBlock(block))
			{
				return at;
			}
			at = at.above();
		}
		return null;
	}

	public static Resolution resolve(final CellView<GarageCell> view, final BlockPos pos, final DoorLimits.Budget budget)
	{
		Simulation<GarageCell> sim = new Simulation<>(view, budget);
		GarageCell start = sim.cell(pos);
		if(start == null)
		{
			return new Resolution(sim.outcome(), null);
		}
		Block block = start.block();
		BlockPos anchor = start.part() == null ? null : climb(sim, block, pos);
		GarageCell top = anchor == null ? null : sim.cell(anchor);
		if(top == null || !isTop(top, block))
		{
			return new Resolution(sim.failed() ? sim.outcome() : DoorOutcome.MALFORMED, null);
		}
		int maxSpan = budget.limits.maxSpan();
		Map<Long, Column> columns = new LinkedHashMap<>();
		LongArrayList members = new LongArrayList();
		ArrayDeque<BlockPos> pending = new ArrayDeque<>();
		pending.add(anchor);
		columns.put(anchor.asLong(), null);
		while(!pending.isEmpty())
		{
			BlockPos at = pending.poll();
			if(!sim.member())
			{
				return new Resolution(sim.outcome(), null);
			}
			members.add(at.asLong());
			// Present MIDDLE blocks, then the air a closing would fill.
			int low = at.getY();
			BlockPos below = at.below();
			GarageCell cell = sim.cell(below);
			for(; cell != null && cell.isBlock(block) && cell.part() == GarageCell.Part.MIDDLE; cell = sim.cell(below))
			{
				if(!sim.member())
				{
					return new Resolution(sim.outcome(), null);
				}
				members.add(below.asLong());
				low = below.getY();
				below = below.below();
			}
			for(; cell != null && cell.isAir(); cell = sim.cell(below))
			{
				if(at.getY() - below.getY() >= maxSpan)
				{
					return new Resolution(DoorOutcome.TOO_LARGE, null);
				}
				low = below.getY();
				below = below.below();
			}
			columns.put(at.asLong(), new Column(at, low));
			for(Direction dir : HORIZONTAL)
			{
				BlockPos side = at.relative(dir);
				GarageCell other = sim.cell(side);
				if(other != null && isTop(other, block) && !columns.containsKey(side.asLong()))
				{
					columns.put(side.asLong(), null);
					pending.add(side);
				}
			}
			if(sim.failed())
			{
				return new Resolution(sim.outcome(), null);
			}
		}
		long[] controls = columns.keySet().stream().mapToLong(Long::longValue).toArray();
		return new Resolution(DoorOutcome.RESOLVED, new Assembly(columns, anchor, controls, members.toLongArray()));
	}

	public static Simulation<GarageCell> simulateUse(final CellView<GarageCell> view, final BlockPos pos,
		final DoorLimits.Budget budget)
	{
		Simulation<GarageCell> sim = new Simulation<>(view, budget);
		GarageCell cell = sim.cell(pos);
		if(cell != null)
		{
			toggle(sim, cell.block(), pos, !cell.open(), cell.facing());
		}
		return sim;
	}

	/** A changed signal stores POWERED at {@code pos}, then toggles the door to the signal. */
	public static Simulation<GarageCell> simulateNeighborChanged(final CellView<GarageCell> view, final BlockPos pos,
		final boolean powered, final DoorLimits.Budget budget)
	{
		Simulation<GarageCell> sim = new Simulation<>(view, budget);
		GarageCell cell = sim.cell(pos);
		if(cell != null)
		{
			sim.touch(pos);
			sim.write(pos, cell.withPowered(powered), false);
			toggle(sim, cell.block(), pos, powered, cell.facing());
		}
		return sim;
	}

	public static Simulation<GarageCell> simulateToggle(final CellView<GarageCell> view, final Block block, final BlockPos pos,
		final boolean open, final Direction facing, final DoorLimits.Budget budget)
	{
		Simulation<GarageCell> sim = new Simulation<>(view, budget);
		toggle(sim, block, pos, open, facing);
		return sim;
	}

	private static void toggle(final Simulation<GarageCell> sim, final Block block, final BlockPos pos, final boolean open,
		final Direction facing)
	{
		ArrayDeque<BlockPos> pending = new ArrayDeque<>();
		pending.push(pos);
		while(!pending.isEmpty() && !sim.failed())
		{
			BlockPos top = climb(sim, block, pending.pop());
			GarageCell cell = top == null ? null : sim.cell(top);
			if(cell == null || !cell.isBlock(block))
			{
				continue;
			}
			sim.touch(top);
			if(cell.open() != open)
			{
				sim.write(top, cell.withOpen(open), open);
			}
			BlockPos at = top.below();
			for(GarageCell below = sim.cell(at); below != null && (open ? below.isBlock(block) : below.isAir());
				below = sim.cell(at))
			{
				sim.touch(at);
				sim.write(at, open ? GarageCell.AIR : new GarageCell(block, false, GarageCell.Part.MIDDLE, false, false, facing), false);
				at = at.below();
			}
			for(Direction dir : HORIZONTAL)
			{
				BlockPos side = top.relative(dir);
				GarageCell other = sim.cell(side);
				if(other != null && other.isBlock(block) && other.open() != open)
				{
					pending.push(side);
				}
			}
		}
	}

	/**
	 * Whether the tops can be closed: each column that still has to fill must stay within maxSpan
	 * (else OBSTRUCTED) and be readable down to what stops it (else INCOMPLETE).
	 */
	public static ClosePlan planClose(final CellView<GarageCell> view, final Block block, final long[] controls,
		final DoorLimits.Budget budget)
	{
		Simulation<GarageCell> sim = new Simulation<>(view, budget);
		List<BlockPos> tops = new ArrayList<>(controls.length);
		for(long packed : controls)
		{
			BlockPos top = BlockPos.of(packed);
			tops.add(top);
			GarageCell cell = sim.cell(top);
			if(cell == null || !isTop(cell, block))
			{
				continue;
			}
			BlockPos at = top.below();
			for(GarageCell below = sim.cell(at); below != null && below.isAir(); below = sim.cell(at))
			{
				if(top.getY() - at.getY() >= budget.limits.maxSpan())
				{
					return new ClosePlan(Readiness.OBSTRUCTED, List.of());
				}
				at = at.below();
			}
		}
		if(sim.failed())
		{
			return new ClosePlan(sim.outcome() == DoorOutcome.TOO_LARGE ? Readiness.TOO_LARGE : Readiness.INCOMPLETE, List.of());
		}
		return new ClosePlan(Readiness.READY, tops);
	}

	/** Every top is closed with its column filled below it. */
	public static boolean verifyClosed(final CellView<GarageCell> view, final Block block, final long[] controls)
	{
		for(long packed : controls)
		{
			BlockPos top = BlockPos.of(packed);
			GarageCell cell = view.cell(top);
			GarageCell below = view.cell(top.below());
			if(cell == null || below == null || !cell.isBlock(block) || cell.open() || below.isAir())
			{
				return false;
			}
		}
		return true;
	}

	/** The controls still holding a top of {@code block}; null when one cannot be read. */
	@Nullable
	public static long[] survivingControls(final CellView<GarageCell> view, final Block block, final long[] controls)
	{
		LongArrayList out = new LongArrayList();
		for(long packed : controls)
		{
			GarageCell cell = view.cell(BlockPos.of(packed));
			if(cell == null)
			{
				return null;
			}
			if(isTop(cell, block))
			{
				out.add(packed);
			}
		}
		return out.toLongArray();
	}

	/** Each top with the MIDDLE blocks below it; null when a cell cannot be read. */
	@Nullable
	public static long[] currentMembers(final CellView<GarageCell> view, final Block block, final long[] tops,
		final DoorLimits limits)
	{
		Simulation<GarageCell> sim = new Simulation<>(view, limits.budget());
		LongArrayList out = new LongArrayList();
		for(long packed : tops)
		{
			out.add(packed);
			BlockPos at = BlockPos.of(packed).below();
			for(GarageCell cell = sim.cell(at); cell != null && cell.isBlock(block) && cell.part() == GarageCell.Part.MIDDLE;
				cell = sim.cell(at))
			{
				out.add(at.asLong());
				at = at.below();
			}
		}
		return sim.failed() ? null : out.toLongArray();
	}
}
