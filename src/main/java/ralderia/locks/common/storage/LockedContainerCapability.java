package ralderia.locks.common.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ralderia.locks.common.service.GuardedItemHandler;
import ralderia.locks.common.util.LockEpoch;
import ralderia.locks.common.util.LocksUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.WorldlyContainerHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.IBlockCapabilityProvider;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.EmptyItemHandler;

// Registers NeoForge's item handler capability for every block that is a block entity block
// or a WorldlyContainerHolder. Blocks without a container backing simply return null.
@EventBusSubscriber(modid = "locks", bus = EventBusSubscriber.Bus.MOD)
public final class LockedContainerCapability
{
	private LockedContainerCapability(){}

	private record Resolving(Level level, BlockPos pos) {}

	// Set around the nested capability lookup below, so that when the lookup calls back into
	// this provider for the same position it returns null and the next provider answers
	private static final ThreadLocal<Resolving> RESOLVING = new ThreadLocal<>();

	private static final IBlockCapabilityProvider<IItemHandler, Direction> PROVIDER = (level, pos, state, blockEntity, side) -> resolveItemHandler(level, pos, state, blockEntity, side);

	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void registerCapabilities(RegisterCapabilitiesEvent evt)
	{
		List<Block> blocks = new ArrayList<>();
		for(Block block : BuiltInRegistries.BLOCK)
			if(block instanceof EntityBlock || block instanceof WorldlyContainerHolder)
				blocks.add(block);
		evt.registerBlock(Capabilities.ItemHandler.BLOCK, PROVIDER, blocks.toArray(new Block[0]));
	}

	private static ChestType chestType(BlockEntity be)
	{
		// Null for non-chests and for states without a type; a null type stays equal, so those
		// handlers remain valid.
		if(!(be instanceof ChestBlockEntity)) return null;
		BlockState state = be.getBlockState();
		return state.hasProperty(ChestBlock.TYPE) ? state.getValue(ChestBlock.TYPE) : null;
	}

	private static List<BlockPos> positions(BlockEntity be)
	{
		List<BlockPos> out = new ArrayList<>(2);
		BlockPos pos = be.getBlockPos().immutable();
		out.add(pos);
		if(be instanceof ChestBlockEntity)
		{
			BlockState state = be.getBlockState();
			// A double chest also protects its other half, so a lock on either half guards the
			// shared inventory.
			if(state.hasProperty(ChestBlock.TYPE) && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE)
				out.add(pos.relative(ChestBlock.getConnectedDirection(state)).immutable());
		}
		return out;
	}

	// Locked blocks expose an empty handler. Otherwise, on the server, the handler of the next
	// provider is wrapped so that every access checks the lock again.
	private static IItemHandler resolveItemHandler(Level world, BlockPos pos, BlockState state, BlockEntity blockEntity, Direction side)
	{
		Resolving outer = RESOLVING.get();
		// Levels are compared by identity and positions by value.
		if(outer != null && outer.level() == world && outer.pos().equals(pos))
			return null;
		if(LocksUtil.locked(world, pos))
			return EmptyItemHandler.INSTANCE;
		if(world.isClientSide || !(blockEntity instanceof BaseContainerBlockEntity container))
			return null;
		// Mark this position so the nested lookup skips this provider
		RESOLVING.set(new Resolving(world, pos.immutable()));
		IItemHandler inner;
		try
		{
			inner = world.getCapability(Capabilities.ItemHandler.BLOCK, pos, state, blockEntity, side);
		}
		finally { RESOLVING.set(outer); }
		// An already guarded handler is returned unchanged so it is never wrapped twice.
		if(inner == null || inner instanceof GuardedItemHandler)
			return inner;
		Protection protection = new Protection(container, positions(container));
		ChestType type = chestType(container);
		// The handler stays valid only while the container exists and its chest type matches the
		// one seen now; a single chest joining another changes the positions to protect.
		return new GuardedItemHandler(inner, protection, () -> !container.isRemoved() && chestType(container) == type);
	}

	// Reports whether any loaded position of the container is locked. The answer is cached per
	// lock epoch so calls from other threads can reuse it instead of querying the level.
	private static final class Protection implements BooleanSupplier
	{
		private record Answer(long epoch, boolean locked) {}

		private final BlockEntity be;

		private final List<BlockPos> positions;

		private volatile Answer last;

		private Protection(BlockEntity be, List<BlockPos> positions)
		{
			this.be = be;
			this.positions = positions;
		}

		@Override
		public boolean getAsBoolean()
		{
			Level level = this.be.getLevel();
			// Client levels never report a lock.
			if(level == null || level.isClientSide) return false;
			// `true` here means locked: off the server thread, only a cached answer from the
			// current epoch can report unlocked
			if(level instanceof ServerLevel server && !server.getServer().isSameThread())
			{
				Answer a = this.last;
				// No cached answer, or one from an older epoch, counts as locked.
				return a == null || a.epoch() != LockEpoch.current() || a.locked();
			}
			long epoch = LockEpoch.current();
			List<BlockPos> loaded = new ArrayList<>(this.positions.size());
			for(BlockPos p : this.positions)
				if(level.hasChunkAt(p)) loaded.add(p);
			boolean locked = LocksUtil.lockedAny(level, loaded);
			Answer a = this.last;
			// The volatile field is only rewritten when the epoch or answer changes.
			if(a == null || a.epoch() != epoch || a.locked() != locked)
				this.last = new Answer(epoch, locked);
			return locked;
		}
	}
}
