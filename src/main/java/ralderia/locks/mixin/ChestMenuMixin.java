/*
 * Runs after vanilla's ChestMenu.stillValid. A menu vanilla still accepts turns invalid once
 * ContainerViewGuard reports its container locked against the player.
 */
package ralderia.locks.mixin;

import ralderia.locks.common.service.ContainerViewGuard;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Invalidates a {@link ChestMenu} once its {@code container} is locked against the player.
 * See {@link ContainerViewGuard}.
 */
@Mixin(ChestMenu.class)
public abstract class ChestMenuMixin {
	/**
	 * The container the menu was opened on, read from the vanilla field.
	 */
	@Shadow @Final private Container container;

	@Inject(at = @At("RETURN"), method = "stillValid(Lnet/minecraft/world/entity/player/Player;)Z", cancellable = true)
	private void locks$stillValid(final Player player, final CallbackInfoReturnable<Boolean> info) {
		// getReturnValueZ reads vanilla's answer. A false answer is left alone, so this check can
		// close a menu but never reopen one.
		if(info.getReturnValueZ() && ContainerViewGuard.isLockedAgainst(this.container, player))
			info.setReturnValue(false);
	}
}
