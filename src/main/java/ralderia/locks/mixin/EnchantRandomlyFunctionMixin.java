package ralderia.locks.mixin;

import java.util.List;
import java.util.Optional;

import ralderia.locks.common.enchantment.AcquisitionSource;
import ralderia.locks.common.enchantment.EnchantmentPolicy;

import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.functions.EnchantRandomlyFunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Loot enchanted randomly picks its enchantment uniformly; the random loot source reroutes that
 * pick through the policy when it is not neutral or the pool holds a disabled enchantment.
 */
@Mixin(EnchantRandomlyFunction.class)
public abstract class EnchantRandomlyFunctionMixin {
	@Redirect(method = "run", at = @At(value = "INVOKE", target = "Lnet/minecraft/Util;getRandomSafe(Ljava/util/List;Lnet/minecraft/util/RandomSource;)Ljava/util/Optional;"))
	private Optional<Holder<Enchantment>> locks$pickAsLoot(final List<Holder<Enchantment>> pool, final RandomSource random) {
		if(!EnchantmentPolicy.overridesUniform(AcquisitionSource.RANDOM_LOOT, pool))
			return Util.getRandomSafe(pool, random);
		return Optional.ofNullable(EnchantmentPolicy.pickUniform(AcquisitionSource.RANDOM_LOOT, pool, random));
	}
}
