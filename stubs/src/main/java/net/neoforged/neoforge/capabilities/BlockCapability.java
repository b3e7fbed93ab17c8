// Stand-in for NeoForge's BlockCapability: the providers registered per block, asked in
// registration order until one answers (Level.getCapability calls getCapability here).
package net.neoforged.neoforge.capabilities;

import java.util.*;

import javax.annotation.Nullable;

import net.minecraft.core.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C>
{
	private final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new IdentityHashMap<>();

	private BlockCapability() {}

	/**
	 * Name and type are ignored and each call makes a new capability, whereas NeoForge returns the
	 * existing one for a name already created.
	 */
	public static <T> BlockCapability<T, Direction> createSided(final ResourceLocation name, final Class<T> type)
	{
		return new BlockCapability<>();
	}

	void register(final IBlockCapabilityProvider<T, C> provider, final Block block)
	{
		this.providers.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
	}

	@Nullable public T getCapability(final Level level, final BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, final C context)
	{
		if(state == null)
			state = level.getBlockState(pos);
		if(blockEntity == null)
			blockEntity = level.getBlockEntity(pos);
		for(IBlockCapabilityProvider<T, C> provider : this.providers.getOrDefault(state.getBlock(), List.of()))
		{
			T found = provider.getCapability(level, pos, state, blockEntity, context);
			if(found != null)
				return found;
		}
		return null;
	}
}
