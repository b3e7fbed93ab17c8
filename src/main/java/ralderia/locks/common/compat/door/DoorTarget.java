package ralderia.locks.common.compat.door;

import javax.annotation.Nullable;

import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.Transform;

import net.minecraft.core.BlockPos;

/**
 * What a lock at a position would cover: a resolved door (a plain cuboid or a binding), a door
 * that failed to resolve with its outcome, or nothing door-related at all.
 */
public record DoorTarget(boolean applicable, DoorOutcome outcome, @Nullable DoorAdapter adapter,
	@Nullable DoorBinding binding, @Nullable Cuboid6i bounds, @Nullable Transform transform, @Nullable BlockPos anchor,
	long[] members)
{
	private static final DoorTarget NOT_APPLICABLE = new DoorTarget(false, DoorOutcome.NOT_APPLICABLE, null, null, null, null,
		null, new long[0]);

	public static DoorTarget notApplicable()
	{
		return NOT_APPLICABLE;
	}

	public static DoorTarget fail(final DoorAdapter adapter, final DoorOutcome outcome)
	{
		return new DoorTarget(true, outcome, adapter, null, null, null, null, new long[0]);
	}

	public static DoorTarget cuboid(final DoorAdapter adapter, final Cuboid6i bounds, final Transform transform,
		final BlockPos anchor, final long[] members)
	{
		return new DoorTarget(true, DoorOutcome.RESOLVED, adapter, null, bounds, transform, anchor, members);
	}

	public static DoorTarget bound(final DoorAdapter adapter, final DoorBinding binding, final Transform transform)
	{
		return new DoorTarget(true, DoorOutcome.RESOLVED, adapter, binding, binding.bounds(), transform, binding.anchorPos(),
			binding.members());
	}

	public boolean resolved()
	{
		return this.outcome.resolved();
	}

	public int memberCount()
	{
		return this.members.length;
	}
}
