package ralderia.locks.mixin;

import ralderia.locks.common.service.ContainerViewGuard;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.HopperMenu;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** See {@link ContainerViewGuard}. */
@Mixin(HopperMenu.class)
public abstract class HopperMenuMixin implements ContainerViewGuard.View {
	@Shadow @Final private Container hopper;

	/**
	 * Only narrows vanilla's true result. The lock check runs only while vanilla still considers
	 * the menu valid.
	 */
	@Inject(at = @At("RETURN"), method = "stillValid(Lnet/minecraft/world/entity/player/Player;)Z", cancellable = true)
	private void locks$stillValid(final Player player, final CallbackInfoReturnable<Boolean> info) {
		if(info.getReturnValueZ() && ContainerViewGuard.isLockedAgainst(this.hopper, player))
			info.setReturnValue(false);
	}

	/**
	 * Gives ContainerViewGuard.View callers the same shadowed container that stillValid checks.
	 */
	@Override
	public Container locks$viewedContainer() {
		return this.hopper;
	}
}
