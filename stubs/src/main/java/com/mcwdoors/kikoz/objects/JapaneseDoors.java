// Stand-in for MCW Doors' JapaneseDoors: only what Locks' door compatibility calls.
package com.mcwdoors.kikoz.objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.*;

public class JapaneseDoors extends DoorBlock
{
	public JapaneseDoors(final BlockSetType type, final Properties properties)
	{
		super(type, properties);
	}

	/** The door's own setter: both halves slide together. */
	@Override
	public void setOpen(@Nullable final Entity entity, final Level level, final BlockState state, final BlockPos pos, final boolean open)
	{
		super.setOpen(entity, level, state, pos, open);
		BlockPos other = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
		super.setOpen(entity, level, level.getBlockState(other), other, open);
	}
}
