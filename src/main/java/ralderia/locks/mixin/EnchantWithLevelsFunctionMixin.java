/*
 * Redirects the enchantItem call inside EnchantWithLevelsFunction.run so that the enchanting roll
 * runs under the random loot acquisition source. Policy hooks that act only while a source is set,
 * such as the candidate shaping in the EnchantmentHelper mixin, then apply to loot enchanted with
 * levels.
 */
package ralderia.locks.mixin;

import java.util.Optional;

import ralderia.locks.common.enchantment.AcquisitionSource;
import ralderia.locks.common.enchantment.EnchantmentPolicy;

import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.storage.loot.functions.EnchantWithLevelsFunction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Loot enchanted with levels rolls under the random loot source.
 */
@Mixin(EnchantWithLevelsFunction.class)
public abstract class EnchantWithLevelsFunctionMixin {
	@Redirect(method = "run", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/enchantment/EnchantmentHelper;enchantItem(Lnet/minecraft/util/RandomSource;Lnet/minecraft/world/item/ItemStack;ILnet/minecraft/core/RegistryAccess;Ljava/util/Optional;)Lnet/minecraft/world/item/ItemStack;"))
	private ItemStack locks$enchantAsLoot(final RandomSource random, final ItemStack stack, final int levels, final RegistryAccess registries, final Optional<? extends HolderSet<Enchantment>> options) {
		// Vanilla's call runs with the same arguments inside withSource, and its stack is returned
		// as is, so only the scope around the roll changes.
		return EnchantmentPolicy.withSource(AcquisitionSource.RANDOM_LOOT, () -> EnchantmentHelper.enchantItem(random, stack, levels, registries, options));
	}
}
