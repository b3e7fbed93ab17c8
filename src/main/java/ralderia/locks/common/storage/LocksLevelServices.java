package ralderia.locks.common.storage;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public final class LocksLevelServices
{
	// Weak keys, so handlers of levels that are no longer referenced can be collected.
	// Synchronized because it may be accessed from several threads
	private static final Map<Level, LockableHandler> HANDLERS = new WeakHashMap<>();

	private LocksLevelServices(){}

	public static LockableHandler get(Level world)
	{
		synchronized(HANDLERS)
		{
			// The first request for a level creates its handler from that level.
			return HANDLERS.computeIfAbsent(world, LockableHandler::new);
		}
	}

	// Looks up the handler without creating one
	@Nullable
	public static LockableHandler getExisting(Level world)
	{
		synchronized(HANDLERS)
		{
			return HANDLERS.get(world);
		}
	}

	public static void clear(Level world)
	{
		synchronized(HANDLERS)
		{
			// A later get for this level creates a fresh handler.
			HANDLERS.remove(world);
		}
	}

	public static void clearAll()
	{
		synchronized(HANDLERS)
		{
			HANDLERS.clear();
		}
	}
}
