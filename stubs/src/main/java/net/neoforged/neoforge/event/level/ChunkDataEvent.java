// Stand-in for NeoForge's ChunkDataEvent: posted on the game bus when a chunk's data is saved or read.
package net.neoforged.neoforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;

public abstract class ChunkDataEvent extends ChunkEvent
{
	private final CompoundTag data;

	protected ChunkDataEvent(final ChunkAccess chunk, final Level level, final CompoundTag data)
	{
		super(chunk, level);
		this.data = data;
	}

	public CompoundTag getData()
	{
		return this.data;
	}

	public static class Save extends ChunkDataEvent
	{
		public Save(final ChunkAccess chunk, final Level level, final CompoundTag data)
		{
			super(chunk, level, data);
		}
	}

	public static class Load extends ChunkDataEvent
	{
		public Load(final ChunkAccess chunk, final Level level, final CompoundTag data)
		{
			super(chunk, level, data);
		}
	}
}
