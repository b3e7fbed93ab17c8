// Stand-in for Minecraft's Level: chunks that load on demand and unload to NBT, block updates, scheduled ticks,
// redstone signals, sounds and entities, all on the calling thread.
package net.minecraft.world.level;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.*;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.*;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.*;

public abstract class Level implements LevelAccessor, LevelReader, SignalGetter
{
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
	public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

	public final boolean isClientSide;
	public final RandomSource random = RandomSource.create();
	/** NeoForge: whether block changes are being recorded as snapshots (nothing records them here). */
	public boolean captureBlockSnapshots;

	private final ResourceKey<Level> dimension;
	private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
	/** What unloaded chunks saved, read back when they load again. */
	private final Map<Long, CompoundTag> savedChunks = new HashMap<>();
	private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
	private final List<Entity> entities = new ArrayList<>();
	private final List<SoundEvent> sounds = new ArrayList<>();
	private long gameTime;
	private long tickOrder;

	protected Level(final ResourceKey<Level> dimension)
	{
		this.dimension = dimension;
		// Always false in this stub, unlike Minecraft, where the constructor takes whether the
		// level is client side.
		this.isClientSide = false;
	}

	public ResourceKey<Level> dimension()
	{
		return this.dimension;
	}

	public RegistryAccess registryAccess()
	{
		return RegistryAccess.SERVER;
	}

	@Nullable
	public abstract MinecraftServer getServer();

	public abstract List<? extends Player> players();

	public abstract ChunkSource getChunkSource();

	public RecipeManager getRecipeManager()
	{
		return this.getServer().getRecipeManager();
	}

	public RandomSource getRandom()
	{
		return this.random;
	}

	public long getGameTime()
	{
		return this.gameTime;
	}

	public boolean isInWorldBounds(final BlockPos pos)
	{
		// The height range is fixed here for every dimension, unlike Minecraft, which takes it
		// from the dimension type.
		return pos.getY() >= -64 && pos.getY() < 320
			&& Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
	}

	/** The chunk, loaded (posting ChunkEvent.Load) when it is not. */
	public LevelChunk getChunk(final int x, final int z)
	{
		long key = ChunkPos.asLong(x, z);
		LevelChunk chunk = this.chunks.get(key);
		if(chunk != null)
			return chunk;
		CompoundTag saved = this.savedChunks.remove(key);
		chunk = saved == null ? new LevelChunk(this, new ChunkPos(x, z)) : LevelChunk.load(this, new ChunkPos(x, z), saved);
		this.chunks.put(key, chunk);
		if(saved != null)
			NeoForge.EVENT_BUS.post(new ChunkDataEvent.Load(chunk, this, saved));
		NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, saved == null));
		return chunk;
	}

	@Override
	@Nullable
	public ChunkAccess getChunk(final int x, final int z, final ChunkStatus status, final boolean load)
	{
		return load ? this.getChunk(x, z) : this.chunks.get(ChunkPos.asLong(x, z));
	}

	public LevelChunk getChunkAt(final BlockPos pos)
	{
		return this.getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()));
	}

	@Override
	public boolean hasChunk(final int x, final int z)
	{
		return this.chunks.containsKey(ChunkPos.asLong(x, z));
	}

	public boolean isLoaded(final BlockPos pos)
	{
		return this.isInWorldBounds(pos) && this.hasChunkAt(pos);
	}

	/** The loaded chunks. */
	public Iterable<LevelChunk> loadedChunks()
	{
		return List.copyOf(this.chunks.values());
	}

	/** Saves a loaded chunk (posting ChunkDataEvent.Save) and keeps the NBT for the next load. */
	public CompoundTag saveChunk(final LevelChunk chunk)
	{
		CompoundTag tag = chunk.save(this.registryAccess());
		NeoForge.EVENT_BUS.post(new ChunkDataEvent.Save(chunk, this, tag));
		chunk.setUnsaved(false);
		return tag;
	}

	/** Stand-in: saves the chunk, posts ChunkEvent.Unload and drops it; the next access reads it back. */
	public void unloadChunk(final ChunkPos pos)
	{
		LevelChunk chunk = this.chunks.get(pos.toLong());
		if(chunk == null)
			return;
		CompoundTag tag = this.saveChunk(chunk);
		this.chunks.remove(pos.toLong());
		this.savedChunks.put(pos.toLong(), tag);
		NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk, this));
		chunk.getBlockEntities().values().forEach(BlockEntity::setRemoved);
	}

	@Override
	public BlockState getBlockState(final BlockPos pos)
	{
		return this.isInWorldBounds(pos) ? this.getChunkAt(pos).getBlockState(pos) : Blocks.AIR.defaultBlockState();
	}

	@Override
	@Nullable
	public BlockEntity getBlockEntity(final BlockPos pos)
	{
		return this.isInWorldBounds(pos) ? this.getChunkAt(pos).getBlockEntity(pos) : null;
	}

	public void setBlockEntity(final BlockEntity entity)
	{
		this.getChunkAt(entity.getBlockPos()).setBlockEntity(entity);
	}

	public void removeBlockEntity(final BlockPos pos)
	{
		this.getChunkAt(pos).removeBlockEntity(pos);
	}

	public boolean setBlock(final BlockPos pos, final BlockState state, final int flags)
	{
		return this.setBlock(pos, state, flags, 512);
	}

	/**
	 * Sets the state; with UPDATE_NEIGHBORS the neighbours get neighborChanged, and unless
	 * UPDATE_KNOWN_SHAPE is set the neighbours' shapes follow the change.
	 */
	public boolean setBlock(final BlockPos pos, final BlockState state, final int flags, final int recursionLeft)
	{
		if(!this.isInWorldBounds(pos))
			return false;
		BlockState old = this.getChunkAt(pos).setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
		if(old == null)
			return false;
		if((flags & Block.UPDATE_NEIGHBORS) != 0)
			this.updateNeighborsAt(pos, old.getBlock());
		if((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0)
			for(Direction direction : Direction.values())
			{
				BlockPos next = pos.relative(direction);
				if(!this.isLoaded(next))
					continue;
				BlockState neighbor = this.getBlockState(next);
				BlockState shaped = neighbor.updateShape(direction.getOpposite(), state, this, next, pos);
				if(shaped != neighbor)
					this.setBlock(next, shaped, flags & ~(Block.UPDATE_NEIGHBORS | 32), recursionLeft - 1);
			}
		return true;
	}

	/** Unloaded chunks send no signal. */
	@Override
	public int getSignal(final BlockPos pos, final Direction direction)
	{
		return this.isLoaded(pos) ? this.getBlockState(pos).getSignal(this, pos, direction) : 0;
	}

	/** Tells the six neighbours that the block at pos changed. */
	public void updateNeighborsAt(final BlockPos pos, final Block block)
	{
		// Each neighbour update runs at once, nested in this call, unlike Minecraft, which passes
		// them through a neighbour updater that queues them.
		for(Direction direction : new Direction[] {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH})
			this.neighborChanged(pos.relative(direction), block, pos);
	}

	public void neighborChanged(final BlockPos pos, final Block block, final BlockPos fromPos)
	{
		if(this.isLoaded(pos))
			this.getBlockState(pos).handleNeighborChanged(this, pos, block, fromPos, false);
	}

	public void scheduleTick(final BlockPos pos, final Block block, final int delay)
	{
		this.scheduledTicks.add(new ScheduledTick(pos.immutable(), block, this.gameTime + delay, this.tickOrder++));
	}

	/** Advances the game time and runs the block ticks now due, in the order they were scheduled. */
	protected void tickTime()
	{
		this.gameTime++;
		// Minecraft also orders ticks due at the same time by priority; this stub has none, only
		// time and then scheduling order.
		List<ScheduledTick> due = this.scheduledTicks.stream().filter(t -> t.time() <= this.gameTime)
			.sorted((a, b) -> a.time() != b.time() ? Long.compare(a.time(), b.time()) : Long.compare(a.order(), b.order())).toList();
		this.scheduledTicks.removeAll(due);
		for(ScheduledTick tick : due)
		{
			BlockState state = this.getBlockState(tick.pos());
			if(state.is(tick.block()) && this instanceof net.minecraft.server.level.ServerLevel server)
				state.tick(server, tick.pos(), this.random);
		}
	}

	/** NeoForge: asks the providers registered for the block. */
	@Nullable
	public <T, C> T getCapability(final BlockCapability<T, C> capability, final BlockPos pos, @Nullable final BlockState state, @Nullable final BlockEntity blockEntity, final C context)
	{
		return capability.getCapability(this, pos, state, blockEntity, context);
	}

	@Nullable
	public <T, C> T getCapability(final BlockCapability<T, C> capability, final BlockPos pos, final C context)
	{
		return this.getCapability(capability, pos, null, null, context);
	}

	/** NeoForge: drops cached capabilities at the position (nothing is cached here). */
	public void invalidateCapabilities(final BlockPos pos) {}

	public void playSound(@Nullable final Player player, final BlockPos pos, final SoundEvent sound, final SoundSource source, final float volume, final float pitch)
	{
		// Only recorded in this stub: unlike Minecraft, nothing is sent to players, and the
		// player, position, source, volume and pitch are ignored.
		this.sounds.add(sound);
	}

	public void playSound(@Nullable final Player player, final double x, final double y, final double z, final SoundEvent sound, final SoundSource source, final float volume, final float pitch)
	{
		this.sounds.add(sound);
	}

	/** Stand-in: every sound played in this level, in order. */
	public List<SoundEvent> sounds()
	{
		return this.sounds;
	}

	public boolean addFreshEntity(final Entity entity)
	{
		// Always accepted in this stub, with no join event posted; in NeoForge the entity can be
		// refused, for example by a cancelled EntityJoinLevelEvent, and then false is returned.
		this.entities.add(entity);
		return true;
	}

	public enum ExplosionInteraction { TNT }

	/** Blows up every block whose centre lies within the radius, but those that NeoForge's Detonate event takes off the list. */
	public Explosion explode(@Nullable final Entity source, final double x, final double y, final double z, final float radius, final ExplosionInteraction interaction)
	{
		// Unlike Minecraft, no ExplosionEvent.Start is posted, blast resistance and the
		// interaction argument are ignored, and nothing is damaged, dropped or set alight.
		Explosion explosion = new Explosion();
		int r = (int) Math.ceil(radius);
		BlockPos c = BlockPos.containing(x, y, z);
		for(BlockPos pos : BlockPos.betweenClosed(c.getX() - r, c.getY() - r, c.getZ() - r, c.getX() + r, c.getY() + r, c.getZ() + r))
			if(!this.getBlockState(pos).isAir() && Math.pow(pos.getX() + .5 - x, 2) + Math.pow(pos.getY() + .5 - y, 2) + Math.pow(pos.getZ() + .5 - z, 2) <= radius * radius)
				explosion.getToBlow().add(pos);
		NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion));
		for(BlockPos pos : explosion.getToBlow())
			this.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
		return explosion;
	}

	/** Stand-in: the entities added to this level, other than players. */
	public List<Entity> entities()
	{
		return this.entities;
	}

	private record ScheduledTick(BlockPos pos, Block block, long time, long order)
	{
	}
}
