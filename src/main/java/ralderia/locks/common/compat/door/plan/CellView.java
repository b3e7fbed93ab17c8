package ralderia.locks.common.compat.door.plan;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/** Read access to door cells; null only where the position cannot be read. */
@FunctionalInterface
public interface CellView<C>
{
	@Nullable
	C cell(BlockPos pos);
}
