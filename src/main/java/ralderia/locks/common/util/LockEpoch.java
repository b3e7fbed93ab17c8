package ralderia.locks.common.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A counter that moves on every change that can alter a lock answer (a lock added, removed,
 * locked, unlocked or reshaped, a chunk of locks loaded or unloaded). Answers cached under an
 * older epoch are stale. Safe to read from any thread.
 */
public final class LockEpoch
{
	private static final AtomicLong EPOCH = new AtomicLong();

	private LockEpoch() {}

	public static long current()
	{
		return EPOCH.get();
	}

	public static void bump()
	{
		EPOCH.incrementAndGet();
	}
}
