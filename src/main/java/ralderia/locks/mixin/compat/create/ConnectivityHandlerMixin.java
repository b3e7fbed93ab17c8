package ralderia.locks.mixin.compat.create;

import ralderia.locks.common.compat.create.CreateVaultLocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * An item vault that has a lock is neither re-formed nor merged into another. Pseudo because Create is optional;
 * guarded in {@link CreateCompatMixinPlugin}.
 */
@Pseudo
@Mixin(targets = "com.simibubi.create.api.connectivity.ConnectivityHandler", remap = false)
public abstract class ConnectivityHandlerMixin
{
	/**
	 * How many formMulti runs are open on this thread. partAt also gathers the parts' inventories for a vault's
	 * capability, so it hides locked parts only inside formMulti.
	 */
	@Unique
	private static final ThreadLocal<int[]> locks$forming = ThreadLocal.withInitial(() -> new int[1]);

	@Inject(method = "formMulti(Lnet/minecraft/world/level/block/entity/BlockEntity;)V", at = @At("HEAD"), cancellable = true, remap = false)
	private static void locks$keepLockedVault(final BlockEntity be, final CallbackInfo info)
	{
		if(be.getLevel() != null && CreateVaultLocks.isVault(be.getBlockState()) && CreateVaultLocks.hasLock(be.getLevel(), be.getBlockPos()))
		{
			info.cancel();
			return;
		}
		locks$forming.get()[0]++;
	}

	@Inject(method = "formMulti(Lnet/minecraft/world/level/block/entity/BlockEntity;)V", at = @At("RETURN"), remap = false)
	private static void locks$endForming(final BlockEntity be, final CallbackInfo info)
	{
		locks$forming.get()[0]--;
	}

	/** Hides vault parts that have a lock from the merge search. */
	@Inject(method = "partAt(Lnet/minecraft/world/level/block/entity/BlockEntityType;Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/entity/BlockEntity;", at = @At("RETURN"), cancellable = true, remap = false)
	private static void locks$hideLockedPart(final BlockEntityType<?> type, final BlockGetter level, final BlockPos pos, final CallbackInfoReturnable<BlockEntity> info)
	{
		BlockEntity part = info.getReturnValue();
		if(part != null && part.getLevel() != null && locks$forming.get()[0] > 0 && CreateVaultLocks.isVault(part.getBlockState())
			&& CreateVaultLocks.hasLock(part.getLevel(), pos))
			info.setReturnValue(null);
	}
}
