/*
 * Puts a lock check in front of Level's neighbor-signal test. A position LocksUtil.locked reports
 * short-circuits to false, and other positions fall through to a six-way getSignal scan.
 */
package ralderia.locks.mixin;

import ralderia.locks.common.util.LocksUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SignalGetter;

import org.spongepowered.asm.mixin.Mixin;

/**
 * A locked position never reports a neighbor redstone signal; otherwise the six directions are
 * checked as usual.
 */
@Mixin(Level.class)
public abstract class LevelMixin implements SignalGetter {
	@Override
	public boolean hasNeighborSignal(final BlockPos pos) {
		if(LocksUtil.locked((Level) (Object) this, pos))
			return false;
		// The first side with a signal above zero ends the scan. With no powered side the result
		// is false.
		return this.getSignal(pos.below(), Direction.DOWN) > 0
				|| this.getSignal(pos.above(), Direction.UP) > 0
				|| this.getSignal(pos.north(), Direction.NORTH) > 0
				|| this.getSignal(pos.south(), Direction.SOUTH) > 0
				|| this.getSignal(pos.west(), Direction.WEST) > 0
				|| this.getSignal(pos.east(), Direction.EAST) > 0;
	}
}
