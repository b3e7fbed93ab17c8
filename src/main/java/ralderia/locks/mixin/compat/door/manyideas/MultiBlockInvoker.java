package ralderia.locks.mixin.compat.door.manyideas;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for {@code MultiBlock}'s template methods, so the guard can reach
 * the multi-block geometry and checks without reflection.
 *
 * <p>{@code @Pseudo}: the target class is only present when the mod is installed.
 */
@Pseudo
@Mixin(targets = "de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.multi_block.MultiBlock", remap = false)
public interface MultiBlockInvoker {

	/**
	 * Invoker names take the locks$ prefix so they cannot clash with the target's own methods.
	 * remap is off because the target is a mod class, not a game class.
	 */
	@Invoker(value = "getZeroPos", remap = false)
	BlockPos locks$getZeroPos(BlockState state, BlockPos pos);

	@Invoker(value = "getXSize", remap = false)
	int locks$getXSize();

	@Invoker(value = "getYSize", remap = false)
	int locks$getYSize();

	@Invoker(value = "getZSize", remap = false)
	int locks$getZSize();

	@Invoker(value = "hasBlockStatesAtPos", remap = false)
	boolean[][][] locks$hasBlockStatesAtPos();

	@Invoker(value = "checkBlockAtPos", remap = false)
	boolean locks$checkBlockAtPos(Level level, BlockPos blockPos, boolean isZeroPos);
}
