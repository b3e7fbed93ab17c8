// Stand-in for Minecraft's ChunkSource: a level's chunks.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class ChunkSource
{
	@Nullable
	public abstract ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

	public abstract boolean hasChunk(int x, int z);

	/** The chunk if it is loaded; never loads one. */
	@Nullable
	public LevelChunk getChunkNow(final int x, final int z)
	{
		return (LevelChunk) this.getChunk(x, z, ChunkStatus.FULL, false);
	}
}
