// Stand-in for Minecraft's ChunkAccess: a 16x16 column's block states, block entities and NeoForge data attachments.
package net.minecraft.world.level.chunk;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.*;

public abstract class ChunkAccess implements BlockGetter, IAttachmentHolder
{
	protected final ChunkPos chunkPos;
	/** Non-air states by packed position. */
	protected final Map<Long, BlockState> states = new HashMap<>();
	protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
	/** Block entity tags not yet turned into block entities. */
	protected final Map<BlockPos, CompoundTag> pendingBlockEntities = new HashMap<>();
	private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
	private boolean unsaved;

	protected ChunkAccess(final ChunkPos chunkPos)
	{
		this.chunkPos = chunkPos;
	}

	public ChunkPos getPos()
	{
		return this.chunkPos;
	}

	public void setUnsaved(final boolean unsaved)
	{
		this.unsaved = unsaved;
	}

	public boolean isUnsaved()
	{
		return this.unsaved;
	}

	@Override
	public Map<AttachmentType<?>, Object> getAttachmentMap()
	{
		return this.attachments;
	}

	@Override
	public BlockState getBlockState(final BlockPos pos)
	{
		return this.states.getOrDefault(pos.asLong(), Blocks.AIR.defaultBlockState());
	}

	public Set<BlockPos> getBlockEntitiesPos()
	{
		Set<BlockPos> out = new HashSet<>(this.blockEntities.keySet());
		out.addAll(this.pendingBlockEntities.keySet());
		return out;
	}

	@Nullable
	public CompoundTag getBlockEntityNbt(final BlockPos pos)
	{
		CompoundTag pending = this.pendingBlockEntities.get(pos);
		return pending == null ? null : pending.copy();
	}

	/** Keeps a block entity tag (with x, y, z) to be made into a block entity when first asked for. */
	public void setBlockEntityNbt(final CompoundTag tag)
	{
		this.pendingBlockEntities.put(new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z")), tag);
	}
}
