/*
 * Checks one block position for generated locking by reading the view's block state and block
 * entity, then running a fixed chain of checks: block entity present, adapter found, loot
 * container, dimension allowed, geometry resolved, category enabled, and a loot table or trusted
 * contents. The first failed check returns a rejection with a readable detail. Passing every check
 * yields a ContainerCandidate built from the resolved target.
 */
package ralderia.locks.common.worldgen.locks;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import ralderia.locks.common.service.LockTargetResolver;
import ralderia.locks.common.worldgen.GeneratedLocks;
import ralderia.locks.common.worldgen.GenerationConfig;
import ralderia.locks.common.worldgen.LockGenerationPolicy;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Decides from world state alone whether a block is a generated container that may get a lock. */
public final class GeneratedContainerClassifier
{
	private GeneratedContainerClassifier() {}

	/** Exactly one of candidate and rejection is set; discovered means a container was found. */
	public record Classification(@Nullable ContainerCandidate candidate, @Nullable LockGenerationPolicy.Rejection rejection, String detail,
			boolean discovered)
	{
	}

	/**
	 * discovered is false only for the first two rejections (no block entity, no adapter); every
	 * later rejection goes through reject and counts as discovered.
	 */
	public static Classification classify(final ContainerView view, final ServerLevel level, final BlockPos pos, final GenerationOrigin origin,
			final GenerationConfig config, final boolean trustStoredItems)
	{
		BlockState state = view.blocks().getBlockState(pos);
		BlockEntity live = view.liveBlockEntity(pos);
		// A pending tag is read only when there is no live block entity, so at most one of live
		// and pending is non-null; the worldgen view always returns null here.
		CompoundTag pending = live == null ? view.pendingBlockEntity(pos) : null;
		// The adapter is looked up here but checked only after the block entity test, so a block
		// without a block entity reports NOT_DISCOVERED even if no adapter handles it.
		GeneratedContainerAdapter adapter = ContainerAdapters.find(state);
		if(live == null && pending == null)
			return new Classification(null, LockGenerationPolicy.Rejection.NOT_DISCOVERED, "there is no block entity here", false);
		if(adapter == null)
			return new Classification(null, LockGenerationPolicy.Rejection.UNSUPPORTED_TARGET, "no generated-container adapter handles this block", false);
		// Only a live block entity can be type-checked; this rejection also makes the cast to
		// RandomizableContainerBlockEntity below valid.
		if(live != null && !(live instanceof RandomizableContainerBlockEntity))
			return reject(LockGenerationPolicy.Rejection.UNSUPPORTED_TARGET, adapter.id() + " has no loot container");
		if(GeneratedLocks.dimensionExcluded(config, level))
			return reject(LockGenerationPolicy.Rejection.DISABLED_CATEGORY, "generated locks are excluded in " + level.dimension().location());
		// A failed resolution passes the resolver's own rejection through; a success supplies the
		// anchor, bounds, transform and kind of the candidate.
		LockTargetResolver.Resolution resolution = LockTargetResolver.resolveGeometry(view.blocks(), pos, LockTargetResolver.Mode.GENERATION);
		if(!resolution.ok())
			return reject(resolution.rejection(), adapter.id() + " does not resolve to a lockable container here");
		LockTargetResolver.Target target = resolution.target();
		LockGenerationPolicy.TargetKind kind = target.kind().generationKind();
		if(!config.containers().enabled(kind))
			return reject(LockGenerationPolicy.Rejection.DISABLED_CATEGORY, "generated " + adapter.id() + " locks are switched off");

		// Without a live block entity, pending is non-null here because the case where both are
		// null was rejected above. An unparseable LootTable string gives null and counts as no
		// table.
		ResourceLocation lootTable = live != null ? lootTable((RandomizableContainerBlockEntity) live)
				: pending.contains("LootTable", Tag.TAG_STRING) ? ResourceLocation.tryParse(pending.getString("LootTable")) : null;
		// For example, a chest with no table holding 3 non-empty stacks gets those 3 items when
		// trustStoredItems is true and passes; untrusted, it keeps NONE and is rejected.
		ContainerCandidate.Contents contents = lootTable == null && trustStoredItems ? contents(level, live, pending) : ContainerCandidate.Contents.NONE;
		if(lootTable == null && contents.items().isEmpty())
			return reject(LockGenerationPolicy.Rejection.NO_LOOT_TABLE, trustStoredItems
					? "the container has no loot table and holds nothing" : "the container has no loot table, and its stored items are not trusted");
		// A double chest whose partner chunk cannot be read yet is staged until it can.
		boolean verified = target.bounds().getContainedChunks((x, z) -> !view.ready(x, z));
		// prefilled is set exactly when there is no loot table, which here means the candidate is
		// valued by its trusted contents.
		return new Classification(new ContainerCandidate(target.canonical(), target.bounds(), target.transform(), kind, target.kind(), lootTable,
				lootTable == null, contents, verified, origin), null, adapter.id(), true);
	}

	private static Classification reject(final LockGenerationPolicy.Rejection rejection, final String detail)
	{
		return new Classification(null, rejection, detail, true);
	}

	@Nullable
	private static ResourceLocation lootTable(final RandomizableContainerBlockEntity container)
	{
		return container.getLootTable() == null ? null : container.getLootTable().location();
	}

	private static ContainerCandidate.Contents contents(final ServerLevel level, @Nullable final BlockEntity live, @Nullable final CompoundTag pending)
	{
		List<ItemStack> items = new ArrayList<>();
		if(live instanceof RandomizableContainerBlockEntity container)
		{
			// Each non-empty slot is copied, so the candidate does not share stacks with the live
			// container.
			for(int i = 0; i < container.getContainerSize(); i++)
				if(!container.getItem(i).isEmpty())
					items.add(container.getItem(i).copy());
		}
		else if(pending != null)
		{
			ListTag list = pending.getList("Items", Tag.TAG_COMPOUND);
			for(int i = 0; i < list.size(); i++)
			{
				// Entries are parsed with the level's registries; any entry that yields an empty
				// stack is skipped.
				ItemStack stack = ItemStack.parseOptional(level.registryAccess(), list.getCompound(i));
				if(!stack.isEmpty())
					items.add(stack);
			}
		}
		// An empty result makes classify reject with NO_LOOT_TABLE.
		return new ContainerCandidate.Contents(List.copyOf(items));
	}
}
