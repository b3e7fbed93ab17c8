package ralderia.locks.mixin.compat.create;

import ralderia.locks.common.compat.create.CreateVaultLocks;
import ralderia.locks.common.compat.create.CreateVaults;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gates what an item vault will hand out. Pseudo because Create is optional; guarded in
 * {@link CreateCompatMixinPlugin}.
 */
@Pseudo
@Mixin(targets = "com.simibubi.create.content.logistics.vault.ItemVaultBlockEntity", remap = false)
public abstract class ItemVaultBlockEntityMixin
{
	/**
	 * The ModifyArg sets this and the TAIL inject consumes it within a single initCapability run.
	 * It is null outside that window.
	 */
	@Unique
	private CreateVaultLocks.VaultInventoryGuard locks$pendingGuard;

	/**
	 * Wraps the inventory before Create hands it to its capability wrapper. The guard is kept
	 * until {@link #locks$attachGuard} runs.
	 */
	@ModifyArg(method = "initCapability()V", at = @At(value = "INVOKE", target = "Lcom/simibubi/create/foundation/blockEntity/behaviour/inventory/VersionedInventoryWrapper;<init>(Lnet/neoforged/neoforge/items/IItemHandlerModifiable;)V", remap = false), index = 0, remap = false)
	private IItemHandlerModifiable locks$guardInventory(IItemHandlerModifiable inventory)
	{
		// The cast goes through Object because the mixin type is not a BlockEntity at compile
		// time.
		var guard = CreateVaultLocks.guard((BlockEntity) (Object) this, inventory);
		this.locks$pendingGuard = guard;
		return guard;
	}

	/**
	 * Attaches the pending guard to the vault's capability holder once the capability is built.
	 */
	@Inject(method = "initCapability()V", at = @At("TAIL"), remap = false)
	private void locks$attachGuard(CallbackInfo ci)
	{
		var guard = this.locks$pendingGuard;
		// This is null when the wrapper constructor was not reached in this run, and then nothing
		// is attached.
		if(guard != null)
		{
			guard.attach(CreateVaults.capabilityHolder((BlockEntity) (Object) this));
			// Clearing it stops a later initCapability run from attaching a stale guard.
			this.locks$pendingGuard = null;
		}
	}
}
