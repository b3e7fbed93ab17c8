package ralderia.locks.common.compat.door;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayDeque;
import java.util.Iterator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Per-thread stack of door operations in progress: authorized scopes, whose writes nested setter
 * and helper calls may make, and reservations, which keep a door Locks is closing from opening.
 */
public final class DoorOperationContext
{
	private DoorOperationContext() {}

	private static final ThreadLocal<ArrayDeque<Scope>> SCOPES = ThreadLocal.withInitial(ArrayDeque::new);

	/** Columns (packed x/z) and a height range that a reservation also covers. */
	public record ColumnFootprint(LongSet columns, int minY, int maxY)
	{
		public static long columnKey(final int x, final int z)
		{
			return ((long) x << 32) | (z & 0xFFFFFFFFL);
		}

		boolean contains(final BlockPos pos)
		{
			return pos.getY() >= this.minY && pos.getY() <= this.maxY && this.columns.contains(columnKey(pos.getX(), pos.getZ()));
		}
	}

	/** One active operation; closing it pops it, also when it is not the innermost. */
	public static final class Scope implements AutoCloseable
	{
		private final Level level;
		@Nullable
		private final Entity actor;
		/** Positions an authorized operation may write; null for a reservation. */
		@Nullable
		private final LongSet writes;
		/** Positions reserved while Locks closes a door; null for an authorized scope. */
		@Nullable
		private final LongSet reserved;
		@Nullable
		private final ColumnFootprint footprint;

		private Scope(final Level level, @Nullable final Entity actor, @Nullable final LongSet writes,
			@Nullable final LongSet reserved, @Nullable final ColumnFootprint footprint)
		{
			this.level = level;
			this.actor = actor;
			this.writes = writes;
			this.reserved = reserved;
			this.footprint = footprint;
		}

		private boolean reserves(final long packed)
		{
			return this.reserved != null && (this.reserved.contains(packed)
				|| this.footprint != null && this.footprint.contains(BlockPos.of(packed)));
		}

		@Override
		public void close()
		{
			SCOPES.get().removeLastOccurrence(this);
		}
	}

	private static Scope push(final Scope scope)
	{
		SCOPES.get().addLast(scope);
		return scope;
	}

	/** Opens the scope of an allowed operation, whose nested writes to {@code writes} then pass. */
	public static Scope authorized(final Level level, @Nullable final Entity actor, final boolean actorVerified,
		final LongSet writes)
	{
		return push(new Scope(level, actor, writes, null, null));
	}

	/** Reserves a door's positions while Locks closes it. */
	public static Scope reserve(final Level level, @Nullable final Entity source, final LongSet reserved,
		@Nullable final ColumnFootprint footprint)
	{
		return push(new Scope(level, source, null, reserved, footprint));
	}

	/** Whether an authorized operation in this level may write {@code pos}. */
	public static boolean authorizedNested(final Level level, final BlockPos pos)
	{
		long packed = pos.asLong();
		for(Scope scope : SCOPES.get())
		{
			if(scope.level == level && scope.writes != null && scope.writes.contains(packed))
			{
				return true;
			}
		}
		return false;
	}

	/** Whether a closing in progress in this level reserves any of the positions. */
	public static boolean reservedAgainstOpening(final Level level, final LongSet positions)
	{
		for(Scope scope : SCOPES.get())
		{
			if(scope.level != level || scope.reserved == null)
			{
				continue;
			}
			for(LongIterator it = positions.iterator(); it.hasNext();)
			{
				if(scope.reserves(it.nextLong()))
				{
					return true;
				}
			}
		}
		return false;
	}

	/** The innermost active scope of this level, of either kind. */
	@Nullable
	public static Scope current(final Level level)
	{
		for(Iterator<Scope> it = SCOPES.get().descendingIterator(); it.hasNext();)
		{
			Scope scope = it.next();
			if(scope.level == level)
			{
				return scope;
			}
		}
		return null;
	}

	@Nullable
	public static Entity actorOf(@Nullable final Scope scope)
	{
		return scope == null ? null : scope.actor;
	}
}
