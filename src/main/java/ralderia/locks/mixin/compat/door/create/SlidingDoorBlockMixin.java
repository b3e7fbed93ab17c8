/*
 * Puts a lock check in front of Create's sliding door setter. The door guard receives the level,
 * current state, position, requested open flag and the entity, which may be null, and a denial
 * cancels the void setter before it writes anything.
 */
package ralderia.locks.mixin.compat.door.create;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Guards Create's sliding doors at their own {@code setOpen} override. */
@Pseudo
@Mixin(targets = "com.simibubi.create.content.decoration.slidingDoor.SlidingDoorBlock", remap = false)
public abstract class SlidingDoorBlockMixin {

	/** Gate: cancels a setter opening that the door's locks refuse. */
	@Inject(method = "setOpen(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;Z)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void locks$guardSetOpen(@Nullable final Entity entity, final Level level, final BlockState state, final BlockPos pos,
			final boolean open, final CallbackInfo ci) {
		// Cancelling at the head leaves the block state exactly as it was; there is no return
		// value to supply since setOpen is void.
		if(DoorGuard.denySetOpen(level, state, pos, open, entity)) ci.cancel();
	}
}
