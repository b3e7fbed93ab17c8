// Stand-in for Minecraft's BlockEntity: position, state, level and the NBT round trip.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity
{
	private final BlockEntityType<?> type;
	protected final BlockPos worldPosition;
	private BlockState blockState;
	@Nullable
	protected Level level;
	protected boolean remove;

	public BlockEntity(final BlockEntityType<?> type, final BlockPos pos, final BlockState state)
	{
		this.type = type;
		this.worldPosition = pos.immutable();
		this.blockState = state;
	}

	public BlockEntityType<?> getType()
	{
		return this.type;
	}

	public BlockPos getBlockPos()
	{
		return this.worldPosition;
	}

	public BlockState getBlockState()
	{
		return this.blockState;
	}

	public void setBlockState(final BlockState state)
	{
		this.blockState = state;
	}

	@Nullable
	public Level getLevel()
	{
		return this.level;
	}

	public void setLevel(final Level level)
	{
		this.level = level;
	}

	public boolean isRemoved()
	{
		return this.remove;
	}

	public void setRemoved()
	{
		this.remove = true;
	}

	public void clearRemoved()
	{
		this.remove = false;
	}

	/** Marks the chunk as changed so that it is saved. */
	public void setChanged()
	{
		// Only the chunk is marked unsaved; vanilla also updates comparators next to the block.
		if(this.level != null && this.level.hasChunkAt(this.worldPosition))
			this.level.getChunkAt(this.worldPosition).setUnsaved(true);
	}

	protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {}

	protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {}

	public final void loadWithComponents(final CompoundTag tag, final HolderLookup.Provider registries)
	{
		// Data components are neither read here nor written by the save methods, unlike vanilla.
		this.loadAdditional(tag, registries);
	}

	public final CompoundTag saveWithoutMetadata(final HolderLookup.Provider registries)
	{
		CompoundTag tag = new CompoundTag();
		this.saveAdditional(tag, registries);
		return tag;
	}

	/** The saved form with the type id and the position. */
	public final CompoundTag saveWithFullMetadata(final HolderLookup.Provider registries)
	{
		CompoundTag tag = this.saveWithoutMetadata(registries);
		tag.putString("id", String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(this.type)));
		tag.putInt("x", this.worldPosition.getX());
		tag.putInt("y", this.worldPosition.getY());
		tag.putInt("z", this.worldPosition.getZ());
		return tag;
	}

	/** A block entity of the type the tag names, loaded from it; null for an unknown type. */
	@Nullable
	public static BlockEntity loadStatic(final BlockPos pos, final BlockState state, final CompoundTag tag, final HolderLookup.Provider registries)
	{
		BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.tryParse(tag.getString("id")));
		// An exception from creating or loading propagates; vanilla catches it, logs it and
		// returns null.
		BlockEntity entity = type == null ? null : type.create(pos, state);
		if(entity != null)
			entity.loadWithComponents(tag, registries);
		return entity;
	}
}
