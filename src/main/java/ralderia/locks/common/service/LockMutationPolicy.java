package ralderia.locks.common.service;

import java.util.List;

/** Pure counting and decision rules behind {@link LockMutationService}. */
public final class LockMutationPolicy
{
	private LockMutationPolicy() {}

	public enum Operation { RELOCK_REROLL, RELOCK_KEEP, UNLOCK }

	/** What happened to one record; {@code closed} is 1 only when setLocked reported SUCCESS. */
	public record Outcome(boolean wasLocked, boolean nowLocked, int closed) {}

	/** What ensure does with the records already at a position. */
	public enum EnsureAction { CREATE, REUSE, CONFLICT }

	/** Records that ended in the requested state. */
	public static int matched(final Operation op, final List<Outcome> outcomes)
	{
		int n = 0;
		for(Outcome o : outcomes)
			if(o.nowLocked() == (op != Operation.UNLOCK))
				n++;
		return n;
	}

	/**
	 * Records the operation actually changed: an unlock that opened a locked record, a relock that
	 * locked an open record or closed what it covers, and every rerolled record that ended locked.
	 */
	public static int changed(final Operation op, final List<Outcome> outcomes)
	{
		int n = 0;
		for(Outcome o : outcomes)
		{
			boolean change = switch(op)
			{
				case UNLOCK -> o.wasLocked() && !o.nowLocked();
				case RELOCK_KEEP -> !o.wasLocked() && o.nowLocked() || o.closed() == 1;
				case RELOCK_REROLL -> o.nowLocked();
			};
			if(change)
				n++;
		}
		return n;
	}

	/** CONFLICT when a record of another item exists, REUSE when records exist and all are of the requested item, else CREATE. */
	public static EnsureAction ensure(final List<String> existingItemIds, final String requestedItemId)
	{
		if(existingItemIds.isEmpty())
			return EnsureAction.CREATE;
		for(String id : existingItemIds)
			if(!id.equals(requestedItemId))
				return EnsureAction.CONFLICT;
		return EnsureAction.REUSE;
	}
}
