/*
 * Stops changes to a ManyIdeas big door's settings while the door guard reports a locked lock on
 * it. The check runs at the head of setBlockStateValue, uses only level, position and the possibly
 * null player, and cancels the void call on a denial so the new value is never applied.
 */
package ralderia.locks.mixin.compat.door.manyideas;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps ManyIdeas' big door settings ({@code setBlockStateValue}) unchanged while a lock on the door is locked. */
@Pseudo
@Mixin(targets = "de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.doors.BigDoor", remap = false)
public abstract class BigDoorMixin {

	/**
	 * The incoming state and the integer value are not looked at here; only where the door is and
	 * who asks matters.
	 */
	@Inject(method = "setBlockStateValue(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;ILnet/minecraft/world/entity/player/Player;)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void locks$guardSetting(final Level level, final BlockState state, final BlockPos pos, final int value,
			@Nullable final Player player, final CallbackInfo ci) {
		// The player is passed on as given, null included, so calls made without a player are
		// still put to the guard.
		if(DoorGuard.denyModify(level, pos, player)) ci.cancel();
	}
}
