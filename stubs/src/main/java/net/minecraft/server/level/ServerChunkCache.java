// Stand-in for Minecraft's ServerChunkCache: the server level's chunks.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache extends ChunkSource
{
	private final ServerLevel level;

	public ServerChunkCache(final ServerLevel level)
	{
		this.level = level;
	}

	public ServerLevel getLevel()
	{
		return this.level;
	}

	@Override
	@Nullable
	public ChunkAccess getChunk(final int x, final int z, final ChunkStatus status, final boolean load)
	{
		return this.level.getChunk(x, z, status, load);
	}

	@Override
	public boolean hasChunk(final int x, final int z)
	{
		return this.level.hasChunk(x, z);
	}

	/** Saves every loaded chunk that changed (posting ChunkDataEvent.Save), then the level's saved data. */
	public void save(final boolean flush)
	{
		for(LevelChunk chunk : this.level.loadedChunks())
			if(chunk.isUnsaved())
				this.level.saveChunk(chunk);
		this.level.getDataStorage().save();
	}
}
