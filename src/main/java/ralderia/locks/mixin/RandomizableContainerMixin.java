package ralderia.locks.mixin;

import ralderia.locks.common.worldgen.locks.GeneratedLockCoordinator;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Features give a placed container its loot table through this helper; once the table is set during generation,
 * the container may get its generated lock.
 */
@Mixin(RandomizableContainer.class)
public interface RandomizableContainerMixin
{
	@Inject(method = "setBlockEntityLootTable", at = @At("TAIL"))
	private static void locks$placeFeature(final BlockGetter level, final RandomSource random, final BlockPos pos, final ResourceKey<LootTable> lootTable,
			final CallbackInfo ci)
	{
		if(level instanceof WorldGenLevel world)
			GeneratedLockCoordinator.placeFeature(world, pos, random);
	}
}
