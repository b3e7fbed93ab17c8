// Stand-in for NeoForge's ChunkEvent: posted on the game bus when a chunk loads or unloads.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;

public abstract class ChunkEvent extends LevelEvent
{
	private final ChunkAccess chunk;

	protected ChunkEvent(final ChunkAccess chunk, final Level level)
	{
		super(level);
		this.chunk = chunk;
	}

	public ChunkAccess getChunk()
	{
		return this.chunk;
	}

	public static class Load extends ChunkEvent
	{
		private final boolean newChunk;

		public Load(final ChunkAccess chunk, final Level level, final boolean newChunk)
		{
			super(chunk, level);
			this.newChunk = newChunk;
		}

		/** True when the chunk was generated now rather than read back from saved data. */
		public boolean isNewChunk()
		{
			return this.newChunk;
		}
	}

	public static class Unload extends ChunkEvent
	{
		public Unload(final ChunkAccess chunk, final Level level)
		{
			super(chunk, level);
		}
	}
}
