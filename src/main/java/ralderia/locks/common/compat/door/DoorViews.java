/*
 * Turns block states into the LeafCell and GarageCell values the planners work on. It reads a
 * state only where the position is inside the world and its chunk is already loaded; the CellView
 * lambdas return null otherwise, and the planners treat null as unreadable. Properties are looked
 * up by name, so blocks whose property objects are not known here can still be read. A missing
 * property falls back to a default: false, NORTH, part 0, null or the caller's fallback.
 */
package ralderia.locks.common.compat.door;

import java.util.Locale;

import javax.annotation.Nullable;

import ralderia.locks.common.compat.door.plan.CellView;
import ralderia.locks.common.compat.door.plan.GarageCell;
import ralderia.locks.common.compat.door.plan.LeafCell;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.Property;

/** Read-only views of door blocks that never load a chunk. */
public final class DoorViews
{
	private DoorViews() {}

	/** Inside the world and in a loaded chunk. */
	public static boolean readable(final Level level, final BlockPos pos)
	{
		// The bounds check runs first; hasChunkAt only reports whether the chunk is loaded and
		// does not load it.
		return level.isInWorldBounds(pos) && level.hasChunkAt(pos);
	}

	/** The flag's value, false where the state has no such property. */
	public static boolean bool(final BlockState state, final Property<Boolean> property)
	{
		// hasProperty comes first because getValue throws on a state without that property.
		return state.hasProperty(property) && state.getValue(property);
	}

	@Nullable
	private static Property<?> property(final BlockState state, final String name)
	{
		// A linear scan by name that returns the first match.
		for(Property<?> property : state.getProperties())
		{
			if(property.getName().equals(name))
			{
				return property;
			}
		}
		return null;
	}

	/** The serialized value of the property called {@code name}, e.g. "lower" for "third"; null without one. */
	@Nullable
	public static String valueName(final BlockState state, final String name)
	{
		Property<?> property = property(state, name);
		return property == null ? null : valueName(state, property);
	}

	private static <T extends Comparable<T>> String valueName(final BlockState state, final Property<T> property)
	{
		// The generic helper captures T so that getValue and getName agree on the type; this
		// cannot be done through the wildcard Property<?> alone.
		return property.getName(state.getValue(property));
	}

	public static int intValue(final BlockState state, final String name, final int fallback)
	{
		Property<?> property = property(state, name);
		// Falls back when the property is missing or its value is not an Integer, such as a
		// boolean property with that name.
		return property != null && state.getValue(property) instanceof Integer value ? value : fallback;
	}

	public static CellView<LeafCell> leaf(final Level level, final String family)
	{
		// The state is read only after readable passes, so building the cell never loads a chunk.
		return pos -> readable(level, pos) ? leafCell(level.getBlockState(pos), family) : null;
	}

	/**
	 * The leaf cell of a state; a state outside {@code family} is no door. The part comes from
	 * "third" (lower, middle, upper) or "half" (lower, upper), else 0.
	 */
	public static LeafCell leafCell(final BlockState state, final String family)
	{
		// Only blocks the registry puts in the requested family count as door blocks.
		boolean door = family.equals(DoorAdapterRegistry.familyOf(state.getBlock()));
		String third = valueName(state, "third");
		// "third" wins over "half". For example, third=middle gives 1, no third with half=upper
		// gives 1, and half=lower gives 0.
		int part = third != null ? ("upper".equals(third) ? 2 : "middle".equals(third) ? 1 : 0)
			: "upper".equals(valueName(state, "half")) ? 1 : 0;
		Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
			? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
		// false when the state has no hinge property.
		boolean rightHinge = state.hasProperty(BlockStateProperties.DOOR_HINGE)
			&& state.getValue(BlockStateProperties.DOOR_HINGE) == DoorHingeSide.RIGHT;
		return new LeafCell(door, state.getBlock(), bool(state, BlockStateProperties.OPEN),
			bool(state, BlockStateProperties.POWERED), part, facing, rightHinge);
	}

	public static CellView<GarageCell> garage(final Level level)
	{
		return pos -> readable(level, pos) ? garageCell(level.getBlockState(pos)) : null;
	}

	private static GarageCell garageCell(final BlockState state)
	{
		// part is read only for the garage family; every other block gets a null part, and resolve
		// rejects a start cell with a null part as MALFORMED.
		String part = DoorFamilies.MCWDOORS_GARAGE.equals(DoorAdapterRegistry.familyOf(state.getBlock()))
			? valueName(state, "part") : null;
		Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
			? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
		// The serialized name is upper-cased to match the enum, so "top" maps to TOP.
		return new GarageCell(state.getBlock(), state.isAir(), part == null ? null : GarageCell.Part.valueOf(part.toUpperCase(Locale.ROOT)),
			bool(state, BlockStateProperties.OPEN), bool(state, BlockStateProperties.POWERED), facing);
	}
}
