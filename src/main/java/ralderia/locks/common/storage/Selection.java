package ralderia.locks.common.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

public class Selection implements ISelection
{
	public static final ResourceLocation ID = new ResourceLocation("locks", "selection");

	/**
	 * Null until set; get returns whatever was last set, including null.
	 */
	public BlockPos pos;

	@Override
	public BlockPos get()
	{
		return this.pos;
	}

	@Override
	public void set(BlockPos pos)
	{
		this.pos = pos;
	}
}
