// Stand-in for Minecraft's WorldGenLevel: the view a feature gets while it generates.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel extends LevelReader
{
	ServerLevel getLevel();

	long getSeed();

	RandomSource getRandom();

	boolean setBlock(BlockPos pos, BlockState state, int flags);
}
