/*
 * Holds one mutable block position, null until set, exposed both through the public pos field and
 * through get and set.
 */
package ralderia.locks.common.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class Selection
{
	public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("locks", "selection");

	public BlockPos pos;

	public BlockPos get()
	{
		return this.pos;
	}

	public void set(BlockPos pos)
	{
		this.pos = pos;
	}
}
