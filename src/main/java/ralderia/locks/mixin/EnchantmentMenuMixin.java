/*
 * Redirects the selectEnchantment call in EnchantmentMenu.getEnchantmentList so that the
 * enchanting table's offers are rolled under the enchanting table acquisition source. The policy's
 * source-scoped shaping of candidate lists then applies to the table.
 */
package ralderia.locks.mixin;

import java.util.List;
import java.util.stream.Stream;

import ralderia.locks.common.enchantment.AcquisitionSource;
import ralderia.locks.common.enchantment.EnchantmentPolicy;

import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The enchanting table rolls its offers under the enchanting table source.
 */
@Mixin(EnchantmentMenu.class)
public abstract class EnchantmentMenuMixin {
	@Redirect(method = "getEnchantmentList", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/enchantment/EnchantmentHelper;selectEnchantment(Lnet/minecraft/util/RandomSource;Lnet/minecraft/world/item/ItemStack;ILjava/util/stream/Stream;)Ljava/util/List;"))
	private List<EnchantmentInstance> locks$selectForTable(final RandomSource random, final ItemStack stack, final int level, final Stream<Holder<Enchantment>> possible) {
		// The original call keeps its random source, stack, level and possible enchantments;
		// withSource only sets the scope around it, and its list is returned unchanged.
		return EnchantmentPolicy.withSource(AcquisitionSource.ENCHANTING_TABLE, () -> EnchantmentHelper.selectEnchantment(random, stack, level, possible));
	}
}
