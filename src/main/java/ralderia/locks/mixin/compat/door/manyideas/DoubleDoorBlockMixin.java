/*
 * Adds two head-of-method lock checks to ManyIdeas double doors. Opening or closing through
 * setOpen goes to the door guard with the current state and requested flag, while setting changes
 * through setBlockStateValue are checked by position and player alone. In both cases a denial
 * cancels the void target and the block state stays as it was.
 */
package ralderia.locks.mixin.compat.door.manyideas;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Guards ManyIdeas' double doors at {@code setOpen}, and keeps their settings
 * ({@code setBlockStateValue}) unchanged while a lock on the door is locked.
 */
@Pseudo
@Mixin(targets = "de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.doors.DoubleDoorBlock", remap = false)
public abstract class DoubleDoorBlockMixin {

	/**
	 * State-change gate: the requested open flag is passed so the guard can tell an opening from a
	 * closing.
	 */
	@Inject(method = "setOpen(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;Z)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void locks$guardSetOpen(@Nullable final Entity entity, final Level level, final BlockState state, final BlockPos pos,
			final boolean open, final CallbackInfo ci) {
		// The entity may be null and is forwarded unchanged.
		if(DoorGuard.denySetOpen(level, state, pos, open, entity)) ci.cancel();
	}

	/**
	 * Setting-change gate: the new value and the passed state are not consulted.
	 */
	@Inject(method = "setBlockStateValue(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;ILnet/minecraft/world/entity/player/Player;)V", at = @At("HEAD"), cancellable = true, remap = false)
	private void locks$guardSetting(final Level level, final BlockState state, final BlockPos pos, final int value,
			@Nullable final Player player, final CallbackInfo ci) {
		// Only level, position and the possibly null player reach the guard.
		if(DoorGuard.denyModify(level, pos, player)) ci.cancel();
	}
}
