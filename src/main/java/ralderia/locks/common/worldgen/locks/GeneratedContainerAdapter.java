package ralderia.locks.common.worldgen.locks;

import net.minecraft.world.level.block.state.BlockState;

/** Recognises one family of generated loot containers. */
public interface GeneratedContainerAdapter
{
	String id();

	boolean handles(BlockState state);
}
