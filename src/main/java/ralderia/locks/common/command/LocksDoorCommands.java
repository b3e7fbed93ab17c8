/*
 * Registers the "inspect door <pos>" command node and builds its report as one chat message. The
 * node executes inspect, which refuses unloaded chunks and looks up a door adapter for the block.
 * Without an adapter it only lists locks at that single position. With an adapter it adds adapter,
 * limit and target details, then lists the locks covering the inspected position and the target's
 * members. All text comes from translation keys built by msg, so wording lives in the language
 * files.
 */
package ralderia.locks.common.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;
import java.util.Map;

import ralderia.locks.common.compat.door.DoorAdapter;
import ralderia.locks.common.compat.door.DoorAdapterRegistry;
import ralderia.locks.common.compat.door.DoorAuthorization;
import ralderia.locks.common.compat.door.DoorBinding;
import ralderia.locks.common.compat.door.DoorCompat;
import ralderia.locks.common.compat.door.DoorLimits;
import ralderia.locks.common.compat.door.DoorLockService;
import ralderia.locks.common.compat.door.DoorTarget;
import ralderia.locks.common.service.LockMutationService;
import ralderia.locks.common.util.Lockable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Door diagnostics.
 *
 * <p>{@code /locks inspect door <pos>} reports what the door support sees at one position: the adapter
 * and its support state, the configured limits, the resolved operation with its anchor/member count/bounds
 * and the binding's provider, or the outcome code when it is not resolved, every lock covering the
 * operation, and whether an automated request would be allowed.
 */
public final class LocksDoorCommands
{
	private LocksDoorCommands() {}

	/**
	 * Raised by inspect when the target chunk is not loaded; no report is sent in that case.
	 */
	private static final SimpleCommandExceptionType UNLOADED = new SimpleCommandExceptionType(
		Component.translatable("locks.command.door.unloaded"));

	public static LiteralArgumentBuilder<CommandSourceStack> node()
	{
		return Commands.literal("inspect")
				.then(Commands.literal("door")
						.then(Commands.argument("pos", BlockPosArgument.blockPos())
								.executes(LocksDoorCommands::inspect)));
	}

	/**
	 * Returns 0 when no adapter matches, otherwise the number of locks covering the collected
	 * positions, found by a second locksCovering call over the same set that appendLocks used.
	 */
	private static int inspect(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException
	{
		CommandSourceStack source = ctx.getSource();
		ServerLevel level = source.getLevel();
		BlockPos pos = BlockPosArgument.getBlockPos(ctx, "pos");
		if (!level.hasChunkAt(pos))
			throw UNLOADED.create();

		BlockState state = level.getBlockState(pos);
		ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
		DoorAdapter adapter = DoorAdapterRegistry.adapterFor(state);

		MutableComponent out = msg("header", pos.toShortString(), String.valueOf(blockId));
		if (adapter == null)
		{
			out.append("\n").append(msg("no_adapter"));
			// Even without an adapter a plain lock record may be present at the position.
			appendLocks(out, level, new LongOpenHashSet(new long[] { pos.asLong() }));
			source.sendSuccess(() -> out, false);
			return 0;
		}

		DoorCompat.Support support = adapter.support();
		// Blocks handled by the base game have no separate mod version, so a dash is printed;
		// String.valueOf keeps a null version from breaking the message arguments.
		String version = "minecraft".equals(adapter.modId()) ? "-" : String.valueOf(DoorCompat.modVersion(adapter.modId()));
		out.append("\n").append(msg("adapter",
				adapter.id(),
				adapter.modId(),
				version,
				msg(support.supported() ? "supported" : "unsupported"),
				support.reason()));
		out.append("\n").append(msg("discovery", msg(adapter.discoveryEnabled() ? "enabled" : "disabled")));

		DoorLimits limits = DoorCompat.limits();
		out.append("\n").append(msg("limits", limits.maxMembers(), limits.maxOperationBlocks(), limits.maxSpan()));

		DoorTarget target = DoorLockService.resolveTarget(level, pos);
		// The inspected position itself is always included, plus every member when the target resolves.
		LongOpenHashSet positions = new LongOpenHashSet(new long[] { pos.asLong() });
		if (target.resolved())
		{
			// Members are merged into a set, so a member equal to the inspected position is
			// counted once; for example, a two-member target that includes pos gives a set of size
			// 2.
			positions.addAll(new LongOpenHashSet(target.members()));
			DoorBinding binding = target.binding();
			// A resolved target with no binding reports zero controls and the cuboid label in
			// place of a provider name.
			out.append("\n").append(msg("resolved",
					target.memberCount(),
					binding == null ? 0 : binding.controlCount(),
					target.anchor() == null ? "-" : target.anchor().toShortString(),
					LockMutationService.describeBounds(target.bounds()),
					binding == null ? msg("cuboid") : Component.literal(binding.provider)));
		}
		else
		{
			// An unresolved target shows the outcome id next to its translated message, so both
			// the code and its text appear.
			out.append("\n").append(msg("unresolved", target.outcome().id, Component.translatable(target.outcome().messageKey())));
		}

		appendLocks(out, level, positions);
		source.sendSuccess(() -> out, false);
		return DoorLockService.locksCovering(level, positions).size();
	}

	/** Appends every lock covering any of the positions, plus the automation verdict over all of them. */
	private static void appendLocks(MutableComponent out, ServerLevel level, LongOpenHashSet positions)
	{
		// The early return below means no automation verdict is printed when no lock covers the
		// positions.
		Map<Integer, Lockable> locks = DoorLockService.locksCovering(level, positions);
		if (locks.isEmpty())
		{
			out.append("\n").append(msg("no_locks"));
			return;
		}
		for (Lockable lock : locks.values())
		{
			// A lock with no binding is shown as a plain record with its bounds; a bound lock
			// shows provider, revision, anchor, member count and whether the registry still has an
			// adapter for that provider.
			DoorBinding binding = lock.binding;
			MutableComponent line = msg("record",
					lock.id,
					msg(lock.lock.isLocked() ? "locked" : "unlocked"),
					binding == null
							? msg("plain", LockMutationService.describeBounds(lock.bb))
							: msg("bound",
									binding.provider,
									binding.revision,
									binding.anchorPos().toShortString(),
									binding.memberCount(),
									DoorAdapterRegistry.forProvider(binding.provider) == null ? msg("provider_unknown") : msg("provider_known")));
			out.append("\n  ").append(line);
		}
		// The verdict is taken once over the facts of every listed lock together, for an OPEN
		// request by the AUTOMATION actor; a denial names what denied it.
		List<DoorAuthorization.LockFact> facts = locks.values().stream().map(DoorLockService::fact).toList();
		DoorAuthorization.Decision automated = DoorAuthorization.decide(DoorAuthorization.Request.OPEN, facts, DoorAuthorization.Actor.AUTOMATION);
		out.append("\n").append(automated.allowed()
				? msg("automation_allowed")
				: msg("automation_denied", automated.deniedBy()));
	}

	/**
	 * Prefixes every key with the door command namespace, so "header" becomes
	 * "locks.command.door.header".
	 */
	private static MutableComponent msg(String key, Object... args)
	{
		return Component.translatable("locks.command.door." + key, args);
	}
}
