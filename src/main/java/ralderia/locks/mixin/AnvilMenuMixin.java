/*
 * Hooks the end of the anvil's result computation, so the check sees the finished output and cost.
 * The policy compares slot 0 with that output, and a refusal empties the result slot and zeroes
 * the shared cost slot.
 */
package ralderia.locks.mixin;

import ralderia.locks.common.enchantment.EnchantmentPolicy;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Clears the anvil result, and resets its cost, whenever the result would raise a disabled
 * enchantment above what the left input already carries.
 */
@Mixin(AnvilMenu.class)
public abstract class AnvilMenuMixin {
	/**
	 * The anvil's cost data slot, written here so the reset replaces the value vanilla just
	 * computed.
	 */
	@Shadow @Final private DataSlot cost;

	/**
	 * At RETURN vanilla has already filled the result and set the cost, so clearing here overrides
	 * both.
	 */
	@Inject(at = @At("RETURN"), method = "createResult()V")
	private void locks$refuseDisabledEnchantments(final CallbackInfo info) {
		final AnvilMenu menu = (AnvilMenu) (Object) this;
		Slot result = menu.getSlot(menu.getResultSlot());
		ItemStack output = result.getItem();
		// An empty output needs no policy check. Only slot 0, the left input, is compared.
		if (output.isEmpty() || !EnchantmentPolicy.raisesDisabledEnchantment(menu.getSlot(0).getItem(), output))
			return;

		result.set(ItemStack.EMPTY);
		this.cost.set(0);
	}
}
