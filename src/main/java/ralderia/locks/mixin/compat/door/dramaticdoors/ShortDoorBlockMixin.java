package ralderia.locks.mixin.compat.door.dramaticdoors;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorGuard;
import ralderia.locks.common.compat.door.DoorRequest;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Guards Dramatic Doors' short doors at {@code setOpen}, at the {@code toggleDoor} helper and
 * at {@code tryOpenDoubleDoor}, which carries an opening onto the mirrored leaf.
 */
@Pseudo
@Mixin(targets = "com.fizzware.dramaticdoors.neoforge.blocks.ShortDoorBlock", remap = false)
public abstract class ShortDoorBlockMixin {

	/** Gate: cancels a setter opening that the door's locks refuse. */
	@Inject(method = "setOpen(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;Z)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void locks$guardSetOpen(@Nullable final Entity entity, final Level level, final BlockState state, final BlockPos pos,
			final boolean open, final CallbackInfo ci) {
		if(DoorGuard.denySetOpen(level, state, pos, open, entity)) ci.cancel();
	}

	/** Gate: cancels a helper toggle the guard denies. */
	@Inject(method = "toggleDoor(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Z)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void locks$guardToggle(final Level level, final BlockPos pos, final boolean open, final CallbackInfo ci) {
		if(level.isClientSide || !level.hasChunkAt(pos)) return;
		final BlockState state = level.getBlockState(pos);
		if(state.getBlock() != (Object) this) return;
		if(DoorGuard.onHelper(level, state, pos, DoorRequest.helper(open, null)).kind() == DoorGuard.Kind.DENY) ci.cancel();
	}

	/** Gate: cancels the coupled opening of a locked mirror leaf. */
	@Inject(method = "tryOpenDoubleDoor(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void locks$guardDoubleDoor(final Level level, final BlockState state, final BlockPos pos, final CallbackInfo ci) {
		if(DoorGuard.denyDramaticCoupling(level, state, pos, false)) ci.cancel();
	}
}
