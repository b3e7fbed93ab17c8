package ralderia.locks.common.worldgen.locks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** What the classifier may read: during generation the feature's region, afterwards the loaded chunks only. */
public interface ContainerView
{
	/** The block access the resolver reads. */
	BlockGetter blocks();

	/** Whether the chunk can be read without loading or generating it. */
	boolean ready(int cx, int cz);

	@Nullable
	BlockEntity liveBlockEntity(BlockPos pos);

	/** The saved block entity tag not yet turned into a block entity. */
	@Nullable
	CompoundTag pendingBlockEntity(BlockPos pos);

	static ContainerView worldgen(final WorldGenLevel world)
	{
		return new ContainerView()
		{
			@Override
			public BlockGetter blocks()
			{
				return world;
			}

			@Override
			public boolean ready(final int cx, final int cz)
			{
				return world.hasChunk(cx, cz);
			}

			@Override
			@Nullable
			public BlockEntity liveBlockEntity(final BlockPos pos)
			{
				return world.getBlockEntity(pos);
			}

			@Override
			@Nullable
			public CompoundTag pendingBlockEntity(final BlockPos pos)
			{
				return null;
			}
		};
	}

	static Loaded loaded(final ServerLevel level)
	{
		return new Loaded(level);
	}

	/** Never loads a chunk: unloaded chunks read as absent. */
	final class Loaded implements ContainerView
	{
		private final ServerLevel level;

		private Loaded(final ServerLevel level)
		{
			this.level = level;
		}

		/** The level reads only chunks already loaded, so a partner in an unloaded chunk is left unchecked. */
		@Override
		public BlockGetter blocks()
		{
			return this.level;
		}

		@Override
		public boolean ready(final int cx, final int cz)
		{
			return this.chunk(cx, cz) != null;
		}

		@Nullable
		public LevelChunk chunk(final int cx, final int cz)
		{
			return this.level.getChunkSource().getChunkNow(cx, cz);
		}

		/** Only for positions in a loaded chunk. */
		public BlockState state(final BlockPos pos)
		{
			return this.level.getBlockState(pos);
		}

		@Override
		@Nullable
		public BlockEntity liveBlockEntity(final BlockPos pos)
		{
			LevelChunk chunk = this.chunk(pos.getX() >> 4, pos.getZ() >> 4);
			return chunk == null ? null : chunk.getBlockEntities().get(pos);
		}

		@Override
		@Nullable
		public CompoundTag pendingBlockEntity(final BlockPos pos)
		{
			LevelChunk chunk = this.chunk(pos.getX() >> 4, pos.getZ() >> 4);
			return chunk == null ? null : chunk.getBlockEntityNbt(pos);
		}
	}
}
