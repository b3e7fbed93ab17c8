package ralderia.locks.mixin;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.DoorGuard;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Guards vanilla's door setter, through which villagers, mobs and other mods open doors. */
@Mixin(DoorBlock.class)
public abstract class DoorBlockMixin
{
	/** Gate: cancels a setter opening that the door's locks refuse. */
	@Inject(method = "setOpen", at = @At("HEAD"), cancellable = true)
	private void locks$guardSetOpen(@Nullable final Entity entity, final Level level, final BlockState state, final BlockPos pos,
			final boolean open, final CallbackInfo ci)
	{
		if(DoorGuard.denySetOpen(level, state, pos, open, entity))
			ci.cancel();
	}
}
