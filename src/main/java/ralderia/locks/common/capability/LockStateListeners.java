/*
 * Static registry of callbacks told when a lock record's state changes in a level. The
 * copy-on-write list lets register run while fire is iterating, and fire logs and skips any
 * listener that throws a RuntimeException.
 */
package ralderia.locks.common.capability;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import ralderia.locks.Locks;
import ralderia.locks.common.util.Lockable;

import net.minecraft.world.level.Level;

/**
 * 记录状态变化的监听者登记处。
 */
public final class LockStateListeners
{
	private static final List<BiConsumer<Level, Lockable>> LISTENERS = new CopyOnWriteArrayList<>();

	private LockStateListeners() {}

	public static void register(BiConsumer<Level, Lockable> listener)
	{
		LISTENERS.add(listener);
	}

	/** 把一条记录的状态变化通知给所有监听者。 */
	public static void fire(Level level, Lockable lockable)
	{
		// Listeners run in the order they were registered.
		for(BiConsumer<Level, Lockable> listener : LISTENERS)
		{
			try
			{
				listener.accept(level, lockable);
			}
			/* 一个监听者出错不影响其余的 */
			catch(RuntimeException e)
			{
				Locks.LOGGER.error("A lock state listener failed for record {}", lockable.id, e);
			}
		}
	}
}
