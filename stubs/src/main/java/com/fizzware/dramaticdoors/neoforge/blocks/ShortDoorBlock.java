// Stand-in for Dramatic Doors' ShortDoorBlock: only what Locks' door compatibility calls.
package com.fizzware.dramaticdoors.neoforge.blocks;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/** A one block high door. */
public class ShortDoorBlock extends DramaticDoorBlock
{
	public ShortDoorBlock(final BlockSetType type, final boolean tooth, final Properties properties)
	{
		super(type, tooth, properties);
	}

	@Override
	protected int parts()
	{
		return 1;
	}

	@Override
	public void setOpen(@Nullable final Entity entity, final Level level, final BlockState state, final BlockPos pos, final boolean open)
	{
		if(state.is(this) && state.getValue(OPEN) != open)
			this.write(level, pos, open);
	}

	@Override
	protected void toggleDoor(final Level level, final BlockPos pos, final boolean open)
	{
		this.write(level, pos, open);
	}

	@Override
	protected void tryOpenDoubleDoor(final Level level, final BlockState state, final BlockPos pos)
	{
		this.openMirror(level, state, pos);
	}
}
