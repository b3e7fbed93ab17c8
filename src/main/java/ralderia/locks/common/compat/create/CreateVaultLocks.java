package ralderia.locks.common.compat.create;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorLockService;
import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.util.Cuboid6i;
import ralderia.locks.common.util.LockEpoch;
import ralderia.locks.common.util.Lockable;
import ralderia.locks.common.util.LocksUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

/**
 * Locks on Create item vaults: a vault locks whole, a locked vault refuses automation, and a vault with a lock is
 * neither rebuilt nor moved (see the hooks in {@code ralderia.locks.mixin.compat.create}).
 */
public final class CreateVaultLocks
{
	private static final ResourceLocation VAULT = ResourceLocation.fromNamespaceAndPath(CreateCompat.MOD_ID, "item_vault");

	/** The largest Create vault: 3 wide, 3 high and 3 × 3 long. */
	private static final int MAX_VAULT_VOLUME = 3 * 3 * 9;

	private CreateVaultLocks() {}

	/** Whether the block is Create's item vault, judged by its registry name, whether or not vault support is on. */
	public static boolean isVault(final BlockState state)
	{
		return VAULT.equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
	}

	/** Resolves the whole vault containing {@code pos}, checking that every part is loaded and has its controller. */
	public static VaultResolution resolve(final ServerLevel level, final BlockPos pos)
	{
		String at = pos.toShortString();
		if(!CreateCompat.vaultsSupported())
			return VaultResolution.failure(VaultResolution.Status.UNSUPPORTED, at);
		if(!level.hasChunkAt(pos))
			return VaultResolution.failure(VaultResolution.Status.UNAVAILABLE, at);
		BlockEntity part = level.getBlockEntity(pos);
		if(part == null)
			return VaultResolution.failure(VaultResolution.Status.UNAVAILABLE, at);
		BlockPos controllerPos = CreateVaults.controller(part);
		if(controllerPos == null)
			return VaultResolution.failure(VaultResolution.Status.UNREADABLE, at);
		if(!level.hasChunkAt(controllerPos))
			return VaultResolution.failure(VaultResolution.Status.UNAVAILABLE, at);
		BlockEntity controller = level.getBlockEntity(controllerPos);
		if(controller == null || !isVault(controller.getBlockState()))
			return VaultResolution.failure(VaultResolution.Status.INCOMPLETE, at);
		Cuboid6i bounds = CreateVaults.bounds(controller);
		if(bounds == null)
			return VaultResolution.failure(VaultResolution.Status.UNREADABLE, at);
		for(BlockPos p : bounds.getContainedPos())
		{
			if(!level.hasChunkAt(p))
				return VaultResolution.failure(VaultResolution.Status.UNAVAILABLE, at);
			BlockEntity other = level.getBlockEntity(p);
			if(other == null || !isVault(other.getBlockState()) || !controllerPos.equals(CreateVaults.controller(other)))
				return VaultResolution.failure(VaultResolution.Status.INCOMPLETE, at);
		}
		// The clicked block must be one of the parts it names.
		if(!bounds.contains(pos))
			return VaultResolution.failure(VaultResolution.Status.INCOMPLETE, at);
		return VaultResolution.of(new VaultTopology(bounds));
	}

	/** The volume the vault at {@code pos} records through its controller, without checking its parts. */
	@Nullable
	public static Cuboid6i sharedVolume(final Level level, final BlockPos pos)
	{
		if(!level.hasChunkAt(pos))
			return null;
		BlockEntity part = level.getBlockEntity(pos);
		BlockPos controllerPos = part == null ? null : CreateVaults.controller(part);
		if(controllerPos == null || !level.hasChunkAt(controllerPos))
			return null;
		BlockEntity controller = level.getBlockEntity(controllerPos);
		return controller == null || !isVault(controller.getBlockState()) ? null : CreateVaults.bounds(controller);
	}

	/** Why a new lock may not be placed over the whole vault, or {@code null} if it may. */
	@Nullable
	public static Component placementProblem(final ServerLevel level, final VaultTopology vault)
	{
		if(!CreateCompat.vaultsEnabled())
			return Component.translatable("locks.vault.disabled");
		for(BlockPos p : vault.bounds().getContainedPos())
			if(!LocksServerConfig.canLock(level, p))
				return Component.translatable("locks.vault.not_lockable", p.toShortString());
		Lockable overlap = DoorLockService.firstOverlap(level, vault.bounds(), null);
		if(overlap != null)
			return Component.translatable("locks.vault.conflict", overlap.id);
		return null;
	}

	/** The volume limit of a vault lock: the largest vault Create builds, whatever the configured limit. */
	public static int maxLockVolume()
	{
		return MAX_VAULT_VOLUME;
	}

	/** Whether any lock covers part of the vault at {@code pos}, locked or not. */
	public static boolean hasLock(final Level level, final BlockPos pos)
	{
		Cuboid6i volume = sharedVolume(level, pos);
		return DoorLockService.firstOverlap(level, volume == null ? new Cuboid6i(pos, pos) : volume, null) != null;
	}

	/** Wraps the combined inventory a vault controller is about to hand to Create's capability. */
	public static VaultInventoryGuard guard(final BlockEntity vault, final IItemHandlerModifiable inventory)
	{
		return new VaultInventoryGuard(vault, inventory);
	}

	/**
	 * A vault's inventory as automation sees it. While any lock covering the vault is locked, or once the capability
	 * it belongs to has been replaced, it shows nothing, takes nothing and hands nothing out. Funnels and chutes may
	 * keep it, so every access checks again.
	 */
	public static final class VaultInventoryGuard implements IItemHandlerModifiable
	{
		private record Answer(long epoch, boolean locked) {}

		private final BlockEntity vault;
		private final IItemHandlerModifiable inner;
		private final List<BlockPos> positions = new ArrayList<>();
		/** Create's capability holder this guard was built into; {@code null} until attached. */
		private volatile Object holder;
		private volatile Answer last;

		private VaultInventoryGuard(final BlockEntity vault, final IItemHandlerModifiable inner)
		{
			this.vault = vault;
			this.inner = inner;
			Cuboid6i bounds = CreateVaults.bounds(vault);
			if(bounds == null)
				this.positions.add(vault.getBlockPos().immutable());
			else
				for(BlockPos p : bounds.getContainedPos())
					this.positions.add(p.immutable());
		}

		/** Binds the guard to the capability holder Create built around it. */
		public void attach(@Nullable final Object holder)
		{
			this.holder = holder;
		}

		/** Whether automation is refused now. */
		private boolean refused()
		{
			Object bound = this.holder;
			// A guard of a removed vault or of a capability Create has since replaced belongs to an outdated shape.
			if(this.vault.isRemoved() || bound != null && CreateVaults.capabilityHolder(this.vault) != bound)
				return true;
			Level level = this.vault.getLevel();
			if(level == null || level.isClientSide)
				return false;
			// Off the server thread only a cached answer of the current epoch can report unlocked.
			if(level instanceof ServerLevel server && !server.getServer().isSameThread())
			{
				Answer a = this.last;
				return a == null || a.epoch() != LockEpoch.current() || a.locked();
			}
			long epoch = LockEpoch.current();
			List<BlockPos> loaded = new ArrayList<>(this.positions.size());
			for(BlockPos p : this.positions)
				if(level.hasChunkAt(p))
					loaded.add(p);
			boolean locked = LocksUtil.lockedAny(level, loaded);
			Answer a = this.last;
			if(a == null || a.epoch() != epoch || a.locked() != locked)
				this.last = new Answer(epoch, locked);
			return locked;
		}

		@Override
		public int getSlots()
		{
			return this.inner.getSlots();
		}

		@Override
		public ItemStack getStackInSlot(final int slot)
		{
			return refused() ? ItemStack.EMPTY : this.inner.getStackInSlot(slot);
		}

		@Override
		public ItemStack insertItem(final int slot, final ItemStack stack, final boolean simulate)
		{
			return refused() ? stack : this.inner.insertItem(slot, stack, simulate);
		}

		@Override
		public ItemStack extractItem(final int slot, final int amount, final boolean simulate)
		{
			return refused() ? ItemStack.EMPTY : this.inner.extractItem(slot, amount, simulate);
		}

		@Override
		public int getSlotLimit(final int slot)
		{
			return this.inner.getSlotLimit(slot);
		}

		@Override
		public boolean isItemValid(final int slot, final ItemStack stack)
		{
			return !refused() && this.inner.isItemValid(slot, stack);
		}

		@Override
		public void setStackInSlot(final int slot, final ItemStack stack)
		{
			if(!refused())
				this.inner.setStackInSlot(slot, stack);
		}
	}
}
