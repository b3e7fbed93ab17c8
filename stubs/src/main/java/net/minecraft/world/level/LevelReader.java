// Stand-in for Minecraft's LevelReader: blocks plus which chunks are there.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.*;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public interface LevelReader extends BlockGetter
{
	/** The chunk, loading it when {@code load} is set; null when it is not loaded and may not be. */
	@Nullable
	ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

	default ChunkAccess getChunk(final int x, final int z)
	{
		return this.getChunk(x, z, ChunkStatus.FULL, true);
	}

	boolean hasChunk(int x, int z);

	default boolean hasChunkAt(final BlockPos pos)
	{
		return this.hasChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
	}
}
