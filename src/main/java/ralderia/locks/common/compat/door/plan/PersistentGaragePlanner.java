/*
 * Reads and replays garage doors whose blocks stay put and only change their OPEN flag. resolve
 * walks 26-way connectivity from a block to collect the door's members. The simulate methods
 * replay the door's own actions through a Simulation, which records the touched and written
 * positions for a DoorPlan. planClose, verifyClosed and surviving check a stored member list
 * against the current blocks. A block counts as a member only if it matches the door block and the
 * facing.
 */
package ralderia.locks.common.compat.door.plan;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorLimits;
import ralderia.locks.common.compat.door.DoorOutcome;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

/**
 * Macaw's Doors 1.1.2 garage doors: blocks that stay in place and only flip OPEN. The door's
 * helper sets OPEN on a block of the same facing whose OPEN differs, then goes on into all 26
 * neighbours of it; the single-block helper sets one block.
 */
public final class PersistentGaragePlanner
{
	private PersistentGaragePlanner() {}

	public record Assembly(BlockPos anchor, long[] members, Direction facing) {}

	public record Resolution(DoorOutcome outcome, @Nullable Assembly assembly) {}

	/**
	 * The part and OPEN state are not checked, so open and closed blocks of the door both count.
	 */
	private static boolean isMember(final GarageCell cell, final Block block, final Direction facing)
	{
		return cell.isBlock(block) && cell.facing() == facing;
	}

	/** Every block of the same door block and facing connected to {@code pos} through its 26 neighbours. */
	public static Resolution resolve(final CellView<GarageCell> view, final BlockPos pos, final DoorLimits.Budget budget)
	{
		// Cells are read through the simulation so that the budget limits the walk.
		Simulation<GarageCell> sim = new Simulation<>(view, budget);
		GarageCell start = sim.cell(pos);
		// A null start means the simulation could not read the block, and its outcome gives the
		// reason; a non-null start with no part is not a garage block.
		if(start == null || start.part() == null)
		{
			return new Resolution(start == null ? sim.outcome() : DoorOutcome.MALFORMED, null);
		}
		LongOpenHashSet seen = new LongOpenHashSet();
		LongArrayList members = new LongArrayList();
		ArrayDeque<BlockPos> pending = new ArrayDeque<>();
		seen.add(pos.asLong());
		pending.add(pos);
		// Breadth-first from pos; the seen set stops any position from being queued twice.
		while(!pending.isEmpty())
		{
			BlockPos at = pending.poll();
			// The simulation's member check ends the walk with its outcome instead of returning a
			// partial assembly.
			if(!sim.member())
			{
				return new Resolution(sim.outcome(), null);
			}
			members.add(at.asLong());
			for(BlockPos side : neighbours(at))
			{
				if(seen.contains(side.asLong()))
				{
					continue;
				}
				GarageCell cell = sim.cell(side);
				// A single unreadable neighbour rejects the whole door.
				if(cell == null)
				{
					return new Resolution(sim.outcome(), null);
				}
				if(isMember(cell, start.block(), start.facing()))
				{
					seen.add(side.asLong());
					pending.add(side);
				}
			}
		}
		// The anchor is the position the walk started from, not a corner of the door.
		return new Resolution(DoorOutcome.RESOLVED, new Assembly(pos, members.toLongArray(), start.facing()));
	}

	private static List<BlockPos> neighbours(final BlockPos pos)
	{
		// Three offsets on each axis make 27 positions; leaving out (0,0,0) gives 26.
		List<BlockPos> out = new ArrayList<>(26);
		for(int dx = -1; dx <= 1; dx++)
		{
			for(int dy = -1; dy <= 1; dy++)
			{
				for(int dz = -1; dz <= 1; dz++)
				{
					if(dx != 0 || dy != 0 || dz != 0)
					{
						out.add(pos.offset(dx, dy, dz));
					}
				}
			}
		}
		return out;
	}

	public static Simulation<GarageCell> simulateUse(final CellView<GarageCell> view, final BlockPos pos,
		final DoorLimits.Budget budget)
	{
		Simulation<GarageCell> sim = new Simulation<>(view, budget);
		GarageCell cell = sim.cell(pos);
		// An unreadable block yields a simulation with nothing written.
		if(cell != null)
		{
			// A use toggles the door to the opposite of the clicked block's OPEN state.
			garageDoor(sim, cell.block(), pos, !cell.open(), cell.facing());
		}
		return sim;
	}

	/** A changed signal stores POWERED at {@code pos}, then sets the door to the signal. */
	public static Simulation<GarageCell> simulateNeighborChanged(final CellView<GarageCell> view, final BlockPos pos,
		final boolean powered, final DoorLimits.Budget budget)
	{
		Simulation<GarageCell> sim = new Simulation<>(view, budget);
		GarageCell cell = sim.cell(pos);
		if(cell != null)
		{
			sim.touch(pos);
			// This write passes false where the OPEN writes pass their target value, because
			// storing POWERED alone opens nothing.
			sim.write(pos, cell.withPowered(powered), false);
			// The signal itself is the target; for example, powered=true opens the door.
			garageDoor(sim, cell.block(), pos, powered, cell.facing());
		}
		return sim;
	}

	public static Simulation<GarageCell> simulateOpenDoor(final CellView<GarageCell> view, final Block block, final BlockPos pos,
		final boolean open, final DoorLimits.Budget budget)
	{
		Simulation<GarageCell> sim = new Simulation<>(view, budget);
		GarageCell cell = sim.cell(pos);
		// Only the one block changes, and only when it is the given block and its OPEN differs.
		if(cell != null && cell.isBlock(block) && cell.open() != open)
		{
			sim.touch(pos);
			sim.write(pos, cell.withOpen(open), open);
		}
		return sim;
	}

	public static Simulation<GarageCell> simulateGarageDoor(final CellView<GarageCell> view, final Block block,
		final BlockPos pos, final boolean open, final Direction facing, final DoorLimits.Budget budget)
	{
		Simulation<GarageCell> sim = new Simulation<>(view, budget);
		garageDoor(sim, block, pos, open, facing);
		return sim;
	}

	private static void garageDoor(final Simulation<GarageCell> sim, final Block block, final BlockPos pos, final boolean open,
		final Direction facing)
	{
		ArrayDeque<BlockPos> pending = new ArrayDeque<>();
		// push and pop make this a depth-first stack.
		pending.push(pos);
		while(!pending.isEmpty() && !sim.failed())
		{
			BlockPos at = pending.pop();
			GarageCell cell = sim.cell(at);
			// Unreadable positions, foreign blocks and blocks already in the target state are
			// skipped without spreading further.
			if(cell == null || !isMember(cell, block, facing) || cell.open() == open)
			{
				continue;
			}
			sim.touch(at);
			sim.write(at, cell.withOpen(open), open);
			// All 26 neighbours are queued; each is checked only when popped.
			pending.addAll(neighbours(at));
		}
	}

	/** Seeds that close the door: its open members; null when a member cannot be read. */
	@Nullable
	public static List<BlockPos> planClose(final CellView<GarageCell> view, final Block block, final Direction facing,
		final long[] members, final DoorLimits.Budget budget)
	{
		// A simulation is used only to read cells under the budget; nothing is written.
		Simulation<GarageCell> sim = new Simulation<>(view, budget);
		List<BlockPos> seeds = new ArrayList<>();
		for(long packed : members)
		{
			BlockPos at = BlockPos.of(packed);
			GarageCell cell = sim.cell(at);
			if(cell == null)
			{
				return null;
			}
			// A member replaced by another block is not a seed, but an unreadable one makes the
			// whole result null.
			if(isMember(cell, block, facing) && cell.open())
			{
				seeds.add(at);
			}
		}
		// An empty list means no member is open.
		return seeds;
	}

	/** No member still holding the door is open; false when a member cannot be read. */
	public static boolean verifyClosed(final CellView<GarageCell> view, final Block block, final Direction facing,
		final long[] members)
	{
		for(long packed : members)
		{
			// Read straight from the view, outside any simulation, so no budget applies.
			GarageCell cell = view.cell(BlockPos.of(packed));
			// A member now holding a different block counts as closed; an empty member list gives
			// true.
			if(cell == null || isMember(cell, block, facing) && cell.open())
			{
				return false;
			}
		}
		return true;
	}

	/** The members still holding the door block with its facing; null when one cannot be read. */
	@Nullable
	public static long[] surviving(final CellView<GarageCell> view, final Block block, final Direction facing,
		final long[] members)
	{
		LongArrayList out = new LongArrayList();
		for(long packed : members)
		{
			GarageCell cell = view.cell(BlockPos.of(packed));
			if(cell == null)
			{
				return null;
			}
			if(isMember(cell, block, facing))
			{
				// Kept in the order of the input array; none surviving gives an empty array, not
				// null.
				out.add(packed);
			}
		}
		return out.toLongArray();
	}
}
