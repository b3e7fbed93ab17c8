package ralderia.locks.common.compat.door;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One family of doors: how to read a door from the world, plan what an operation on it does,
 * close it and keep a lock's binding in step with it. The defaults suit adapters without
 * bindings.
 */
public interface DoorAdapter
{
	/** The door's structure cannot be read right now; keep the lock as it is. */
	class IncompleteException extends RuntimeException
	{
		public IncompleteException()
		{
			super(null, null, false, false);
		}
	}

	String id();

	String modId();

	DoorCompat.Support support();

	boolean usesBinding();

	DoorTarget resolve(Level level, BlockPos pos);

	@Nullable
	DoorPlan plan(Level level, BlockPos pos, BlockState state, DoorRequest request);

	LockStateResult closeAt(Level level, BlockPos pos, @Nullable Entity source);

	boolean isClosedAt(Level level, BlockPos pos);

	default boolean discoveryEnabled()
	{
		return DoorCompat.discoveryEnabled(this.modId());
	}

	default LockStateResult closeBound(final Level level, final DoorBinding binding, @Nullable final Entity source)
	{
		return LockStateResult.UNSUPPORTED;
	}

	default boolean isClosedBound(final Level level, final DoorBinding binding)
	{
		return false;
	}

	/** The binding grown to the door as it is now, or the same instance when nothing grew. */
	default DoorBinding expand(final Level level, final DoorBinding binding)
	{
		return binding;
	}

	/** The binding as the door is now; null once the door is gone. */
	@Nullable
	default DoorBinding reconcile(final Level level, final DoorBinding binding)
	{
		return binding;
	}

	default void clearPoweredAt(final Level level, final BlockPos pos) {}

	default void clearPoweredBound(final Level level, final DoorBinding binding) {}

	default void refreshRedstoneAt(final Level level, final BlockPos pos) {}

	default void refreshRedstoneBound(final Level level, final DoorBinding binding) {}

	/** Whether the door block at {@code doorPos} rests on the block below it. */
	default boolean dependsOnSupport(final Level level, final BlockPos doorPos, final BlockState doorState)
	{
		return false;
	}
}
