// Stand-in for Minecraft's ChestBlock: FACING and TYPE, double chests joined by neighbour shape updates.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.*;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.*;
import net.minecraft.world.level.block.state.properties.*;

public class ChestBlock extends BaseEntityBlock
{
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	public static final EnumProperty<ChestType> TYPE = BlockStateProperties.CHEST_TYPE;

	public ChestBlock(final Properties properties)
	{
		super(properties);
		this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(TYPE, ChestType.SINGLE));
	}

	@Override
	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder)
	{
		builder.add(FACING, TYPE);
	}

	/** The side on which the other half of a double chest lies. */
	public static Direction getConnectedDirection(final BlockState state)
	{
		Direction facing = state.getValue(FACING);
		return state.getValue(TYPE) == ChestType.LEFT ? facing.getClockWise() : facing.getCounterClockWise();
	}

	@Override
	protected BlockState updateShape(final BlockState state, final Direction direction, final BlockState neighbor, final Level level, final BlockPos pos, final BlockPos neighborPos)
	{
		if(neighbor.is(this) && direction != Direction.UP && direction != Direction.DOWN)
		{
			if(state.getValue(TYPE) == ChestType.SINGLE && neighbor.getValue(TYPE) != ChestType.SINGLE
				&& state.getValue(FACING) == neighbor.getValue(FACING) && getConnectedDirection(neighbor) == direction.getOpposite())
				return state.setValue(TYPE, neighbor.getValue(TYPE).getOpposite());
		}
		else if(getConnectedDirection(state) == direction)
			return state.setValue(TYPE, ChestType.SINGLE);
		return state;
	}

	/** The chest's container: the block entity, or both halves of a double chest (the RIGHT half first). */
	@Nullable
	public static Container getContainer(final ChestBlock block, final BlockState state, final Level level, final BlockPos pos, final boolean ignoreBlocked)
	{
		// ignoreBlocked is not read: unlike Minecraft, a chest under a solid block or with a cat
		// sitting on it still gives its container.
		if(!(level.getBlockEntity(pos) instanceof ChestBlockEntity self))
			return null;
		if(state.getValue(TYPE) == ChestType.SINGLE)
			return self;
		BlockPos other = pos.relative(getConnectedDirection(state));
		BlockState otherState = level.getBlockState(other);
		if(!otherState.is(block) || otherState.getValue(TYPE) == ChestType.SINGLE || !(level.getBlockEntity(other) instanceof ChestBlockEntity partner))
			return self;
		return state.getValue(TYPE) == ChestType.RIGHT ? new CompoundContainer(self, partner) : new CompoundContainer(partner, self);
	}

	@Override
	@Nullable
	protected MenuProvider getMenuProvider(final BlockState state, final Level level, final BlockPos pos)
	{
		Container container = getContainer(this, state, level, pos, false);
		if(container == null)
			return null;
		// Always titled container.chest, unlike Minecraft, which uses container.chestDouble for
		// double chests and a custom name when the chest has one.
		return new SimpleMenuProvider((id, inventory, player) -> container instanceof CompoundContainer
			? ChestMenu.sixRows(id, inventory, container) : ChestMenu.threeRows(id, inventory, container), Component.translatable("container.chest"));
	}

	@Override
	public BlockEntity newBlockEntity(final BlockPos pos, final BlockState state)
	{
		return new ChestBlockEntity(pos, state);
	}
}
