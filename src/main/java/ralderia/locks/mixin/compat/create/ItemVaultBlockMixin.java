/*
 * Makes a Create item vault refuse the wrench while its position is covered by a lock. The
 * injection runs at the head of the vault block's wrench handler and sets FAIL as the return value
 * when a lock is found, so none of the handler's own body runs.
 */
package ralderia.locks.mixin.compat.create;

import ralderia.locks.common.compat.create.CreateVaultLocks;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A wrench cannot split or turn an item vault that has a lock. Pseudo because Create is optional; guarded in
 * {@link CreateCompatMixinPlugin}.
 */
@Pseudo
@Mixin(targets = "com.simibubi.create.content.logistics.vault.ItemVaultBlock", remap = false)
public abstract class ItemVaultBlockMixin
{
	@Inject(method = "onWrenched(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/item/context/UseOnContext;)Lnet/minecraft/world/InteractionResult;", at = @At("HEAD"), cancellable = true, remap = false)
	private void locks$refuseWrench(final BlockState state, final UseOnContext context, final CallbackInfoReturnable<InteractionResult> info)
	{
		// The lock is looked up by the level and clicked position from the use context, not by the
		// state argument; with no lock the callback is untouched and the handler runs as it would
		// without this mixin.
		if(CreateVaultLocks.hasLock(context.getLevel(), context.getClickedPos()))
			info.setReturnValue(InteractionResult.FAIL);
	}
}
