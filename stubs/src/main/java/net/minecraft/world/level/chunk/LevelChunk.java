// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level, with its NBT form (states, block entities, attachments).
package net.minecraft.world.level.chunk;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class LevelChunk extends ChunkAccess
{
	private static final String ATTACHMENTS = "neoforge:attachments";

	private final Level level;

	public LevelChunk(final Level level, final ChunkPos pos)
	{
		super(pos);
		this.level = level;
	}

	public Level getLevel()
	{
		return this.level;
	}

	/**
	 * Puts the state in place, runs the old state's removal and the new one's placement and keeps the
	 * block entity in step; null when the state was already there.
	 */
	@Nullable
	public BlockState setBlockState(final BlockPos pos, final BlockState state, final boolean isMoving)
	{
		BlockState old = this.getBlockState(pos);
		if(old == state)
			return null;
		if(state.isAir())
			this.states.remove(pos.asLong());
		else
			this.states.put(pos.asLong(), state);
		old.onRemove(this.level, pos, state, isMoving);
		state.onPlace(this.level, pos, old, isMoving);
		if(state.hasBlockEntity())
		{
			BlockEntity entity = this.getBlockEntity(pos);
			if(entity == null)
			{
				entity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
				if(entity != null)
					this.setBlockEntity(entity);
			}
			else
				entity.setBlockState(state);
		}
		this.setUnsaved(true);
		return old;
	}

	@Override
	@Nullable
	public BlockEntity getBlockEntity(final BlockPos pos)
	{
		BlockEntity entity = this.blockEntities.get(pos);
		CompoundTag pending = entity == null ? this.pendingBlockEntities.remove(pos) : null;
		if(pending != null)
		{
			entity = BlockEntity.loadStatic(pos, this.getBlockState(pos), pending, this.level.registryAccess());
			if(entity != null)
				this.setBlockEntity(entity);
		}
		return entity;
	}

	public Map<BlockPos, BlockEntity> getBlockEntities()
	{
		return this.blockEntities;
	}

	public void setBlockEntity(final BlockEntity entity)
	{
		entity.setLevel(this.level);
		entity.clearRemoved();
		// Minecraft keeps the entity only if the block state at its position has a block entity;
		// here any entity is stored.
		BlockEntity old = this.blockEntities.put(entity.getBlockPos(), entity);
		if(old != null && old != entity)
			old.setRemoved();
	}

	public void removeBlockEntity(final BlockPos pos)
	{
		BlockEntity old = this.blockEntities.remove(pos);
		if(old != null)
			old.setRemoved();
		this.pendingBlockEntities.remove(pos);
	}

	/** The chunk as saved: its states, block entities and serialized attachments. */
	public CompoundTag save(final HolderLookup.Provider registries)
	{
		CompoundTag tag = new CompoundTag();
		tag.putInt("xPos", this.chunkPos.x);
		tag.putInt("zPos", this.chunkPos.z);
		// Minecraft saves blocks as palettes per section under "sections"; this flat list of named
		// states with packed positions is read back only by load.
		ListTag blocks = new ListTag();
		this.states.forEach((pos, state) ->
		{
			CompoundTag entry = writeState(state);
			entry.putLong("Pos", pos);
			blocks.add(entry);
		});
		tag.put("blocks", blocks);
		ListTag entities = new ListTag();
		for(BlockEntity entity : this.blockEntities.values())
			entities.add(entity.saveWithFullMetadata(registries));
		this.pendingBlockEntities.values().forEach(pending -> entities.add(pending.copy()));
		tag.put("block_entities", entities);
		CompoundTag attachments = this.serializeAttachments(registries);
		if(!attachments.isEmpty())
			tag.put(ATTACHMENTS, attachments);
		return tag;
	}

	/** A chunk read back from what {@link #save} wrote; its block entities are made at once. */
	public static LevelChunk load(final Level level, final ChunkPos pos, final CompoundTag tag)
	{
		LevelChunk chunk = new LevelChunk(level, pos);
		ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
		for(int i = 0; i < blocks.size(); i++)
		{
			BlockState state = readState(blocks.getCompound(i));
			if(!state.isAir())
				chunk.states.put(blocks.getCompound(i).getLong("Pos"), state);
		}
		ListTag entities = tag.getList("block_entities", Tag.TAG_COMPOUND);
		for(int i = 0; i < entities.size(); i++)
			chunk.setBlockEntityNbt(entities.getCompound(i));
		for(BlockPos entityPos : new ArrayList<>(chunk.pendingBlockEntities.keySet()))
			chunk.getBlockEntity(entityPos);
		if(tag.contains(ATTACHMENTS, Tag.TAG_COMPOUND))
			chunk.deserializeAttachments(level.registryAccess(), tag.getCompound(ATTACHMENTS));
		return chunk;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static CompoundTag writeState(final BlockState state)
	{
		CompoundTag tag = new CompoundTag();
		tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
		CompoundTag properties = new CompoundTag();
		state.getValues().forEach((property, value) -> properties.putString(property.getName(), ((Property) property).getName((Comparable) value)));
		tag.put("Properties", properties);
		return tag;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static BlockState readState(final CompoundTag tag)
	{
		Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(tag.getString("Name")));
		if(block == null)
			return Blocks.AIR.defaultBlockState();
		BlockState state = block.defaultBlockState();
		CompoundTag properties = tag.getCompound("Properties");
		for(String name : properties.getAllKeys())
		{
			Property property = block.getStateDefinition().getProperty(name);
			if(property != null)
			{
				java.util.Optional<Comparable> value = property.getValue(properties.getString(name));
				if(value.isPresent())
					state = state.setValue(property, value.get());
			}
		}
		return state;
	}
}
