package ralderia.locks.common.compat.door;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import ralderia.locks.common.compat.door.plan.GarageCell;
import ralderia.locks.common.compat.door.plan.Simulation;

import net.minecraft.core.BlockPos;

/**
 * What an intercepted operation would do to a door: whether it opens it, the positions whose
 * locks decide, and the positions the operation may write. The sets are kept, not copied.
 */
public final class DoorPlan
{
	public final DoorAdapter adapter;
	public final DoorOutcome status;
	public final boolean opens;
	public final LongSet affected;
	public final LongSet writes;

	public DoorPlan(final DoorAdapter adapter, final DoorOutcome status, final boolean opens, final LongSet affected,
		final LongSet writes)
	{
		this.adapter = adapter;
		this.status = status;
		this.opens = opens;
		this.affected = affected;
		this.writes = writes;
	}

	public boolean ok()
	{
		return this.status == DoorOutcome.RESOLVED;
	}

	public boolean isEmpty()
	{
		return this.affected.isEmpty();
	}

	/** A plan that could not be made: it counts as an opening of {@code pos} alone. */
	public static DoorPlan failed(final DoorAdapter adapter, final DoorOutcome outcome, final BlockPos pos)
	{
		LongOpenHashSet at = new LongOpenHashSet();
		at.add(pos.asLong());
		return new DoorPlan(adapter, outcome, true, at, at);
	}

	/** The plan of a replayed door operation; a simulation that writes nothing gives an empty plan. */
	public static DoorPlan fromSimulation(final DoorAdapter adapter, final Simulation<GarageCell> sim, final BlockPos pos)
	{
		if(!sim.outcome().resolved())
		{
			return failed(adapter, sim.outcome(), pos);
		}
		if(sim.writes().isEmpty())
		{
			return new DoorPlan(adapter, DoorOutcome.RESOLVED, false, new LongOpenHashSet(), new LongOpenHashSet());
		}
		LongOpenHashSet affected = new LongOpenHashSet(sim.affected());
		affected.addAll(sim.writes());
		affected.add(pos.asLong());
		LongOpenHashSet writes = new LongOpenHashSet(sim.writes());
		writes.add(pos.asLong());
		return new DoorPlan(adapter, DoorOutcome.RESOLVED, sim.opens(), affected, writes);
	}
}
