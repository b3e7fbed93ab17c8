package ralderia.locks.mixin;

import java.util.List;
import java.util.stream.Stream;

import ralderia.locks.common.enchantment.EnchantmentPolicy;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The weighted pick: once vanilla has built the candidate list for an enchanting roll, a scoped
 * acquisition source drops the disabled Locks enchantments and weights the rest by the policy.
 * Unscoped rolls keep the list as vanilla built it.
 */
@Mixin(EnchantmentHelper.class)
public abstract class EnchantmentHelperMixin {
	@Inject(at = @At("RETURN"), method = "getAvailableEnchantmentResults(ILnet/minecraft/world/item/ItemStack;Ljava/util/stream/Stream;)Ljava/util/List;")
	private static void locks$shapeCandidates(final int level, final ItemStack stack, final Stream<Holder<Enchantment>> possible, final CallbackInfoReturnable<List<EnchantmentInstance>> info) {
		final List<EnchantmentInstance> candidates = info.getReturnValue();
		// shapeCandidates leaves the list alone at neutral multipliers, so disabled ones are dropped here.
		if(EnchantmentPolicy.currentSource() != null)
			candidates.removeIf(candidate -> !EnchantmentPolicy.isEnabled(candidate.enchantment));
		EnchantmentPolicy.shapeCandidates(candidates);
	}
}
