package ralderia.locks.common.worldgen.locks;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import ralderia.locks.common.service.LockTargetResolver;

import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;

/** The generated-container adapters, tried in order. */
public final class ContainerAdapters
{
	private record Adapter(String id, Predicate<BlockState> matcher) implements GeneratedContainerAdapter
	{
		@Override
		public boolean handles(final BlockState state)
		{
			return this.matcher.test(state);
		}
	}

	/** Barrels come first: the resolver treats a barrel target with chest properties as a barrel. */
	private static final List<GeneratedContainerAdapter> ADAPTERS = List.of(
			new Adapter("barrel", LockTargetResolver::isBarrel),
			new Adapter("chest", state -> state.hasProperty(ChestBlock.TYPE) && state.hasProperty(ChestBlock.FACING)));

	private ContainerAdapters() {}

	/** Null when the block is not a generated container. */
	@Nullable
	public static GeneratedContainerAdapter find(final BlockState state)
	{
		for(GeneratedContainerAdapter adapter : ADAPTERS)
			if(adapter.handles(state))
				return adapter;
		return null;
	}
}
