// Stand-in for Dramatic Doors' TallDoorBlock: only what Locks' door compatibility calls.
package com.fizzware.dramaticdoors.neoforge.blocks;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

/** A three block high door; "third" names each block's place in it. */
public class TallDoorBlock extends DramaticDoorBlock
{
	public enum Third implements StringRepresentable
	{
		LOWER, MIDDLE, UPPER;

		@Override
		public String getSerializedName()
		{
			return this.name().toLowerCase(Locale.ROOT);
		}
	}

	public static final EnumProperty<Third> THIRD = EnumProperty.create("third", Third.class);

	public TallDoorBlock(final BlockSetType type, final boolean tooth, final Properties properties)
	{
		super(type, tooth, properties);
		this.registerDefaultState(this.defaultBlockState().setValue(THIRD, Third.LOWER));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder)
	{
		super.createBlockStateDefinition(builder);
		builder.add(THIRD);
	}

	@Override
	protected int parts()
	{
		return 3;
	}

	@Override
	protected int part(final BlockState state)
	{
		return state.getValue(THIRD).ordinal();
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
