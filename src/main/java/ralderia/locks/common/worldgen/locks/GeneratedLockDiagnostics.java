package ralderia.locks.common.worldgen.locks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.LongAdder;

import javax.annotation.Nullable;

import ralderia.locks.Locks;
import ralderia.locks.common.worldgen.LockGenerationPolicy;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** In-memory counters of generation outcomes per dimension and origin. Safe to record from worldgen threads. */
public final class GeneratedLockDiagnostics
{
	private static final Map<Key, LongAdder> COUNTS = new ConcurrentHashMap<>();

	private GeneratedLockDiagnostics() {}

	/** outcome is "discovered", "eligible", "committed", "replayed_committed", "staged", a rejection id or "skipped". */
	public record Key(String dimension, GenerationOrigin origin, String outcome)
	{
	}

	/**
	 * Counts one evaluation. A failure outranks the evaluation's own outcome. A replay does not count the container as
	 * discovered or eligible again.
	 */
	public static void record(final ServerLevel level, final GenerationOrigin origin, final BlockPos pos, final GeneratedLockCoordinator.Evaluation evaluation,
			@Nullable final LockGenerationPolicy.Rejection failure, final boolean staged, final boolean replayed)
	{
		String dimension = level.dimension().location().toString();
		if(!replayed && evaluation.discovered())
			count(dimension, origin, "discovered");
		if(!replayed && evaluation.candidate() != null)
			count(dimension, origin, "eligible");
		String outcome = failure != null ? failure.id
				: evaluation.locks() ? staged ? "staged" : replayed ? "replayed_committed" : "committed"
				: evaluation.rejection() != null ? evaluation.rejection().id : "skipped";
		count(dimension, origin, outcome);
		Locks.LOGGER.debug("Generated lock at {} in {} ({}): {}, {}", pos, dimension, origin.id, outcome, evaluation.detail());
	}

	private static void count(final String dimension, final GenerationOrigin origin, final String outcome)
	{
		COUNTS.computeIfAbsent(new Key(dimension, origin, outcome), k -> new LongAdder()).increment();
	}

	public static Map<Key, Long> snapshot()
	{
		Map<Key, Long> out = new HashMap<>();
		COUNTS.forEach((key, count) -> out.put(key, count.sum()));
		return out;
	}
}
