package ralderia.locks.mixin.compat.door.mcwdoors;

import ralderia.locks.common.compat.door.DoorGuard;
import ralderia.locks.common.compat.door.DoorOperationContext;
import ralderia.locks.common.compat.door.DoorRequest;
import ralderia.locks.common.compat.door.adapter.MacawGarageAccess;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Guards MCW Doors' garage door at its {@code toggleDoor} helper, gating
 * each call against the lock state of the block.
 */
@Pseudo
@Mixin(targets = "com.mcwdoors.kikoz.objects.GarageDoor", remap = false)
public abstract class RetractingGarageDoorMixin implements MacawGarageAccess.Retracting {

	@Shadow(remap = false)
	private void toggleDoor(Level world, BlockPos pos, boolean openDir, Direction doorDirection) {}

	@Override
	public void locks$toggleDoor(Level world, BlockPos pos, boolean openDir, Direction doorDirection) {
		// This calls the shadowed toggle, so the call still passes through the head guard below.
		this.toggleDoor(world, pos, openDir, doorDirection);
	}

	/** Gate: deny, pass through, or re-run the toggle inside a guard scope. */
	@Inject(
			method = "toggleDoor(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;ZLnet/minecraft/core/Direction;)V",
			at = @At("HEAD"),
			cancellable = true,
			remap = false
	)
	private void locks$guardToggle(
			final Level world,
			final BlockPos pos,
			final boolean openDir,
			final Direction doorDirection,
			final CallbackInfo ci
	) {
		// This must come first. Consuming the mark set by the scoped re-run lets that nested call
		// skip the checks and run the original toggle.
		if(DoorGuard.consumeReentry(this, pos)) return;
		if(world.isClientSide || !world.hasChunkAt(pos)) return;
		final BlockState state = world.getBlockState(pos);
		if(state.getBlock() != (Object) this) return;

		final DoorGuard.Verdict verdict = DoorGuard.onHelper(world, state, pos, DoorRequest.helper(openDir, doorDirection));
		switch(verdict.kind()) {
			case DENY -> ci.cancel();
			case SCOPED -> {
				/* Re-enter the original method inside the scope; the reentry
				 * mark lets that nested call pass the gate unchecked. */
				try(DoorOperationContext.Scope ignored = DoorGuard.open(world, verdict)) {
					// The mark is cleared in finally, so a throwing toggle leaves no stale mark
					// that would let the next call bypass the gate.
					DoorGuard.markReentry(this, pos);
					this.toggleDoor(world, pos, openDir, doorDirection);
				} finally {
					DoorGuard.clearReentry();
				}
				// This is reached only after the scope has closed without an exception.
				DoorGuard.afterOperation(world, verdict);
				// Cancelling keeps the original toggle from running a second time after the scoped
				// re-run.
				ci.cancel();
			}
			default -> { /* Pass through. */ }
		}
	}
}
