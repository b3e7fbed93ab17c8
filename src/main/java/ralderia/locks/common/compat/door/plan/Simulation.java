package ralderia.locks.common.compat.door.plan;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorLimits;
import ralderia.locks.common.compat.door.DoorOutcome;

import net.minecraft.core.BlockPos;

/**
 * A door operation replayed over a view without touching the world: writes go to an overlay
 * that later reads see. Every read, write and member is charged to the budget. The first
 * unreadable cell fails it as INCOMPLETE, an exhausted budget as TOO_LARGE; a failed
 * simulation reads nothing more.
 */
public final class Simulation<C> implements CellView<C>
{
	private final CellView<C> base;
	private final DoorLimits.Budget budget;
	private final Long2ObjectOpenHashMap<C> overlay = new Long2ObjectOpenHashMap<>();
	private final LongOpenHashSet affected = new LongOpenHashSet();
	private final LongOpenHashSet writes = new LongOpenHashSet();
	private DoorOutcome outcome = DoorOutcome.RESOLVED;
	private boolean opens;

	Simulation(final CellView<C> base, final DoorLimits.Budget budget)
	{
		this.base = base;
		this.budget = budget;
	}

	@Nullable
	@Override
	public C cell(final BlockPos pos)
	{
		if(this.failed())
		{
			return null;
		}
		if(!this.budget.step())
		{
			this.outcome = DoorOutcome.TOO_LARGE;
			return null;
		}
		long key = pos.asLong();
		C cell = this.overlay.containsKey(key) ? this.overlay.get(key) : this.base.cell(pos);
		if(cell == null)
		{
			this.outcome = DoorOutcome.INCOMPLETE;
		}
		return cell;
	}

	/** Counts one more door member; false (and failed) once the budget is exhausted. */
	boolean member()
	{
		if(!this.failed() && !this.budget.member())
		{
			this.outcome = DoorOutcome.TOO_LARGE;
		}
		return !this.failed();
	}

	/** Marks a door cell whose locks have a say in the operation. */
	void touch(final BlockPos pos)
	{
		this.affected.add(pos.asLong());
	}

	void write(final BlockPos pos, final C next, final boolean opening)
	{
		if(this.failed())
		{
			return;
		}
		if(!this.budget.write())
		{
			this.outcome = DoorOutcome.TOO_LARGE;
			return;
		}
		this.overlay.put(pos.asLong(), next);
		this.writes.add(pos.asLong());
		this.opens |= opening;
	}

	boolean failed()
	{
		return !this.outcome.resolved();
	}

	public DoorOutcome outcome()
	{
		return this.outcome;
	}

	/** Whether any write turns a closed door cell open. */
	public boolean opens()
	{
		return this.opens;
	}

	public LongSet affected()
	{
		return this.affected;
	}

	public LongSet writes()
	{
		return this.writes;
	}
}
