package ralderia.locks.mixin.compat.door.doubledoors;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Guards Double Doors' {@code processDoor}, which carries an opening onto a neighbouring door. */
@Pseudo
@Mixin(targets = "com.natamus.doubledoors.util.Util", remap = false)
public abstract class DoubleDoorsUtilMixin {

	/** Gate: the coupled door is left alone (false) when its locks refuse the opening. */
	@Inject(method = "processDoor(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Ljava/lang/Boolean;)Z", at = @At("HEAD"), cancellable = true, remap = false)
	private static void locks$guardProcessDoor(final Player player, final Level level, final BlockPos pos, final BlockState state,
			@Nullable final Boolean isOpen, final CallbackInfoReturnable<Boolean> cir) {
		if(!state.hasProperty(BlockStateProperties.OPEN)) return;
		// A null target state toggles the door.
		final BlockState next = isOpen == null ? state.cycle(BlockStateProperties.OPEN) : state.setValue(BlockStateProperties.OPEN, isOpen);
		if(DoorGuard.denyCoupledWrite(level, pos, state, next, player)) cir.setReturnValue(false);
	}
}
