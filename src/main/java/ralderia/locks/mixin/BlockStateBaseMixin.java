package ralderia.locks.mixin;

import ralderia.locks.common.compat.door.DoorAdapterRegistry;
import ralderia.locks.common.compat.door.DoorGuard;
import ralderia.locks.common.compat.door.DoorOperationContext;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Door guard interceptors for block states that have a door adapter.
 *
 * <ul>
 * <li><b>DENY</b> cancels and returns the guard's denial result (or cancels the update/tick).</li>
 * <li><b>SCOPED</b> opens the guard's scope, marks a re-entry frame, invokes the original method
 *     directly on {@code self}, clears the frame, lets the guard finish the operation, then
 *     cancels and returns the re-entrant result.</li>
 * <li>Anything else leaves vanilla running untouched.</li>
 * </ul>
 *
 * A call re-entering through a marked frame for the same state and position passes straight
 * through without being evaluated again.
 */
@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateBaseMixin {
	/**
	 * At HEAD and cancellable, so a DENY or SCOPED verdict keeps vanilla from running a second
	 * time outside the guard.
	 */
	@Inject(
		at = @At("HEAD"),
		method = "useItemOn(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/InteractionHand;Lnet/minecraft/world/phys/BlockHitResult;)Lnet/minecraft/world/ItemInteractionResult;",
		cancellable = true)
	private void locks$guardUseItemOn(
		final ItemStack stack, final Level level, final Player player, final InteractionHand hand, final BlockHitResult hit, final CallbackInfoReturnable<ItemInteractionResult> info
	) {
		final BlockState self = (BlockState) (Object) this;
		// Only states with a door adapter that handles this interaction are guarded; any other
		// block keeps vanilla as-is.
		if(DoorAdapterRegistry.adapterFor(self) == null || !DoorAdapterRegistry.handlesUseItemOn(self.getBlock()))
			return;

		final BlockPos pos = hit.getBlockPos();
		// The nested self.useItemOn call below lands in this same injection first. Consuming the
		// marker sends it straight to vanilla instead of recursing into the guard.
		if(DoorGuard.consumeReentry(self, pos))
			return;

		// The guard judges the stack actually used, not the player's main hand.
		final DoorGuard.Verdict verdict = DoorGuard.onUse(self, level, player, pos, stack);
		switch(verdict.kind()) {
			case DENY -> info.setReturnValue(DoorGuard.deniedItem(level));
			case SCOPED -> {
				ItemInteractionResult result;
				try(final DoorOperationContext.Scope scope = DoorGuard.open(level, verdict)) {
					// The marker must be set before the direct call. Otherwise the nested call
					// would be evaluated again and open a second scope.
					DoorGuard.markReentry(self, pos);
					result = self.useItemOn(stack, level, player, hand, hit);
				} finally {
					// Cleared in finally, so a throwing vanilla call cannot leave a stale marker
					// that lets a later, unrelated call skip the guard.
					DoorGuard.clearReentry();
				}
				// Runs only after the scope has closed, and only if the call did not throw.
				DoorGuard.afterOperation(level, verdict);
				// Setting a return value also cancels, so vanilla's body does not run again at
				// HEAD's return.
				info.setReturnValue(result);
			}
			case PASS -> {}
		}
	}

	@Inject(
		at = @At("HEAD"),
		method = "useWithoutItem(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/phys/BlockHitResult;)Lnet/minecraft/world/InteractionResult;",
		cancellable = true)
	private void locks$guardUseWithoutItem(
		final Level level, final Player player, final BlockHitResult hit, final CallbackInfoReturnable<InteractionResult> info
	) {
		final BlockState self = (BlockState) (Object) this;
		if(DoorAdapterRegistry.adapterFor(self) == null || !DoorAdapterRegistry.handlesUseWithoutItem(self.getBlock()))
			return;

		final BlockPos pos = hit.getBlockPos();
		if(DoorGuard.consumeReentry(self, pos))
			return;

		// useWithoutItem has no stack parameter, so the guard is given the main-hand item.
		final DoorGuard.Verdict verdict = DoorGuard.onUse(self, level, player, pos, player.getMainHandItem());
		switch(verdict.kind()) {
			// Uses the plain InteractionResult denial; useItemOn uses deniedItem for its own
			// result type.
			case DENY -> info.setReturnValue(DoorGuard.denied(level));
			case SCOPED -> {
				InteractionResult result;
				try(final DoorOperationContext.Scope scope = DoorGuard.open(level, verdict)) {
					DoorGuard.markReentry(self, pos);
					result = self.useWithoutItem(level, player, hit);
				} finally {
					DoorGuard.clearReentry();
				}
				DoorGuard.afterOperation(level, verdict);
				info.setReturnValue(result);
			}
			case PASS -> {}
		}
	}

	@Inject(
		at = @At("HEAD"),
		method = "handleNeighborChanged(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/Block;Lnet/minecraft/core/BlockPos;Z)V",
		cancellable = true)
	private void locks$guardNeighborChanged(
		final Level level, final BlockPos pos, final Block neighbor, final BlockPos fromPos, final boolean isMoving, final CallbackInfo info
	) {
		// Unlike the use hooks, any door-adapted state is guarded here, with no per-block handler
		// check.
		final BlockState self = (BlockState) (Object) this;

		// Server-side only.
		if(level.isClientSide)
			return;

		// Only states with a door adapter are guarded; everything else stays vanilla.
		if(DoorAdapterRegistry.adapterFor(self) == null)
			return;

		// The guard's own re-entrant call passes straight through.
		if(DoorGuard.consumeReentry(self, pos))
			return;

		final DoorGuard.Verdict verdict = DoorGuard.onNeighborChanged(self, level, pos, neighbor);
		switch(verdict.kind()) {
			// A denied neighbor update is dropped entirely; nothing replaces it.
			case DENY -> info.cancel();
			case SCOPED -> {
				try(final DoorOperationContext.Scope scope = DoorGuard.open(level, verdict)) {
					DoorGuard.markReentry(self, pos);
					self.handleNeighborChanged(level, pos, neighbor, fromPos, isMoving);
				} finally {
					DoorGuard.clearReentry();
				}
				DoorGuard.afterOperation(level, verdict);
				// We already called vanilla inside our scope with the re-entry marker; cancel so
				// the outer caller doesn't fire it a second time without scope or marker.
				info.cancel();
			}
			case PASS -> {}
		}
	}

	@Inject(
		at = @At("HEAD"),
		method = "tick(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V",
		cancellable = true)
	private void locks$guardTick(
		final ServerLevel level, final BlockPos pos, final RandomSource random, final CallbackInfo info
	) {
		final BlockState self = (BlockState) (Object) this;
		// Tick has no SCOPED branch. Only DENY has an effect, and every other verdict lets the
		// vanilla tick run.
		if(DoorAdapterRegistry.adapterFor(self) == null)
			return;

		// The guard's own re-entrant call passes straight through.
		if(DoorGuard.consumeReentry(self, pos))
			return;

		if(DoorGuard.onTick(self, level, pos).kind() == DoorGuard.Kind.DENY)
			info.cancel();
	}
}
