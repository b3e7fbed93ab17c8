/*
 * Checks Quark's double door opening before it acts on a player's request for a door position. A
 * request the guard rejects as out of reach makes openBlock return false straight away; otherwise,
 * if the position's chunk is present and the block there has an open property, a toggle of that
 * property is checked against the locks and a denial also returns false.
 */
package ralderia.locks.mixin.compat.door.quark;

import ralderia.locks.common.compat.door.DoorGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Guards Quark's double door opening at {@code openBlock}, which toggles the other leaf on a
 * player's request: the request is re-checked for reach, then the opening against the locks.
 */
@Pseudo
@Mixin(targets = "org.violetmoon.quark.content.tweaks.module.DoubleDoorOpeningModule", remap = false)
public abstract class DoubleDoorOpeningModuleMixin {

	@Inject(method = "openBlock(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/core/BlockPos;)Z", at = @At("HEAD"), cancellable = true, remap = false)
	private static void locks$guardOpenBlock(final Level level, final Player player, final BlockPos pos, final CallbackInfoReturnable<Boolean> cir) {
		// Reach is checked first, before any block state is read, so a rejected request ends here.
		if(DoorGuard.rejectRemoteRequest(level, player, pos)) {
			cir.setReturnValue(false);
			// The return stops the lock check below from running once false has been set.
			return;
		}
		// When the chunk is absent nothing is read and Quark's method proceeds without a lock
		// check.
		if(!level.hasChunkAt(pos)) return;
		final BlockState state = level.getBlockState(pos);
		// The candidate state is the current one with open flipped, which is the toggle this
		// method is meant to perform.
		if(state.hasProperty(BlockStateProperties.OPEN)
				&& DoorGuard.denyCoupledWrite(level, pos, state, state.cycle(BlockStateProperties.OPEN), player)) cir.setReturnValue(false);
	}
}
