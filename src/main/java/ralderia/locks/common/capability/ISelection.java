/*
 * Holds one block position that callers can read and replace.
 */
package ralderia.locks.common.capability;

import net.minecraft.core.BlockPos;

public interface ISelection
{
	BlockPos get();

	void set(BlockPos pos);
}
