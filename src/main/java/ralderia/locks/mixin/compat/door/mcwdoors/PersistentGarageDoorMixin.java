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
 * Guards MCW Doors' garage door at its {@code garageDoor} helper and at
 * {@code openDoor}, gating each call against the lock state of the block.
 */
@Pseudo
@Mixin(targets = "com.mcwdoors.kikoz.objects.GarageDoor", remap = false)
public abstract class PersistentGarageDoorMixin implements MacawGarageAccess.Persistent {

	@Shadow(remap = false)
	private void garageDoor(Level world, BlockPos pos, boolean openDir, Direction doorDirection) {}

	@Override
	public void locks$garageDoor(Level world, BlockPos pos, boolean openDir, Direction doorDirection) {
		// This calls the shadowed helper, so the call still passes through the head guard below.
		this.garageDoor(world, pos, openDir, doorDirection);
	}

	/** Gate: deny, pass through, or re-run the helper inside a guard scope. */
	@Inject(
			method = "garageDoor(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;ZLnet/minecraft/core/Direction;)V",
			at = @At("HEAD"),
			cancellable = true,
			remap = false
	)
	private void locks$guardGarageDoor(
			final Level world,
			final BlockPos pos,
			final boolean openDir,
			final Direction doorDirection,
			final CallbackInfo ci
	) {
		// This must come first. The scoped re-run below calls this method again, and consuming its
		// mark lets that nested call skip every check and run the original body.
		if(DoorGuard.consumeReentry(this, pos)) return;
		// Only loaded positions on the server side are gated. Client calls and unloaded chunks
		// pass through untouched.
		if(world.isClientSide || !world.hasChunkAt(pos)) return;
		final BlockState state = world.getBlockState(pos);
		// Skip when the block at pos is no longer this door, so the lock check never runs against
		// another block's state.
		if(state.getBlock() != (Object) this) return;

		final DoorGuard.Verdict verdict = DoorGuard.onHelper(world, state, pos, DoorRequest.helper(openDir, doorDirection));
		switch(verdict.kind()) {
			case DENY -> ci.cancel();
			case SCOPED -> {
				/* Re-enter the original method inside the scope; the reentry
				 * mark lets that nested call pass the gate unchecked. */
				try(DoorOperationContext.Scope ignored = DoorGuard.open(world, verdict)) {
					// The mark is set inside the scope and cleared in finally. A re-run that
					// throws then leaves no stale mark to let a later unrelated call bypass the
					// gate.
					DoorGuard.markReentry(this, pos);
					this.garageDoor(world, pos, openDir, doorDirection);
				} finally {
					DoorGuard.clearReentry();
				}
				// This runs only after the scope has closed. It is never reached if the re-run
				// throws.
				DoorGuard.afterOperation(world, verdict);
				// Cancelling stops the original body from running a second time after the scoped
				// re-run.
				ci.cancel();
			}
			default -> { /* Pass through. */ }
		}
	}

	/** Gate: cancels opening when the guard denies it. */
	@Inject(
			method = "openDoor(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;Z)V",
			at = @At("HEAD"),
			cancellable = true,
			remap = false
	)
	private void locks$guardOpenDoor(
			final Level level,
			final BlockState state,
			final BlockPos pos,
			final boolean isOpening,
			final CallbackInfo ci
	) {
		if(!isOpening) return;  /* closing is always allowed */
		if(level.isClientSide || !level.hasChunkAt(pos)) return;
		final BlockState liveState = level.getBlockState(pos);
		if(liveState.getBlock() != (Object) this) return;
		// Opening is checked with no door direction. Only DENY acts here, so a SCOPED verdict
		// passes through without opening a scope.
		if(DoorGuard.onHelper(level, liveState, pos, DoorRequest.helper(true, null)).kind() == DoorGuard.Kind.DENY)
			ci.cancel();
	}
}
