package ralderia.locks.common.storage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import ralderia.locks.Locks;
import ralderia.locks.common.util.Lockable;

import net.minecraft.world.level.Level;

/**
 * Global hooks fired for a lock's state. A listener that throws is logged and
 * does not stop the remaining listeners.
 */
public final class LockStateListeners
{
	/**
	 * Copy-on-write: a listener registered during fire() does not join that pass, and listeners
	 * run in registration order.
	 */
	private static final List<BiConsumer<Level, Lockable>> LISTENERS = new CopyOnWriteArrayList<>();

	private LockStateListeners()
	{
	}

	public static void register(BiConsumer<Level, Lockable> listener)
	{
		LISTENERS.add(listener);
	}

	public static void fire(Level level, Lockable lockable)
	{
		for (BiConsumer<Level, Lockable> listener : LISTENERS)
		{
			try
			{
				listener.accept(level, lockable);
			}
			catch (RuntimeException e)
			{
				// Only RuntimeException is caught. An Error still propagates and skips the
				// remaining listeners.
				Locks.LOGGER.error("A lock state listener failed for record {}", lockable.id, e);
			}
		}
	}
}
