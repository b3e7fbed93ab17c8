/*
 * Injects at the head of Create's Contraption.movementAllowed and answers false for an item vault
 * block that has a lock, so a contraption cannot take it along.
 */
package ralderia.locks.mixin.compat.create;

import ralderia.locks.common.compat.create.CreateVaultLocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A contraption cannot move an item vault that has a lock. Pseudo because Create is optional; guarded in
 * {@link CreateCompatMixinPlugin}.
 */
@Pseudo
@Mixin(targets = "com.simibubi.create.content.contraptions.Contraption", remap = false)
public abstract class ContraptionMixin
{
	@Inject(method = "movementAllowed(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)Z", at = @At("HEAD"), cancellable = true, remap = false)
	private void locks$keepLockedVault(final BlockState state, final Level level, final BlockPos pos, final CallbackInfoReturnable<Boolean> info)
	{
		// Both conditions must hold. For any other block, or a vault without a lock, the method
		// goes on and Create's own rule decides; setting the return value ends the method early.
		if(CreateVaultLocks.isVault(state) && CreateVaultLocks.hasLock(level, pos))
			info.setReturnValue(false);
	}
}
