package ralderia.locks.common.compat.create;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import ralderia.locks.Locks;
import ralderia.locks.common.util.Cuboid6i;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A reflective view of Create's item vault block entity: its capability holder, controller, radius and length, and
 * the vault block's horizontal axis. Every reader fails soft, answering {@code null} (or -1) when the data cannot be
 * read, so no Create class is needed to compile or run this.
 */
public final class CreateVaults
{
	private CreateVaults() {}

	/** Fields found so far, by name. A failed lookup is not cached, so it is retried on the next read. */
	private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

	/** Create's capability holder, set by {@code initCapability()}; {@code null} before that or when unreadable. */
	@Nullable
	public static Object capabilityHolder(final BlockEntity vault)
	{
		return read(vault, "itemCapability");
	}

	/** The controller's position; a vault without one is its own controller. {@code null} when unreadable. */
	@Nullable
	public static BlockPos controller(final BlockEntity vault)
	{
		if(!has(vault, "controller"))
			return null;
		return read(vault, "controller") instanceof BlockPos pos ? pos : vault.getBlockPos();
	}

	/** The vault's width and height, or -1 when unreadable. */
	public static int radius(final BlockEntity vault)
	{
		return read(vault, "radius") instanceof Integer radius ? radius : -1;
	}

	/** The vault's extent along its axis, or -1 when unreadable. */
	public static int length(final BlockEntity vault)
	{
		return read(vault, "length") instanceof Integer length ? length : -1;
	}

	/** The vault block's horizontal axis, or {@code null} when the state has none. */
	@Nullable
	public static Direction.Axis axis(final BlockState state)
	{
		for(Property<?> property : state.getProperties())
			if(property.getName().equals("axis") && state.getValue(property) instanceof Direction.Axis axis)
				return axis;
		return null;
	}

	/**
	 * The volume a controller records for its vault, with the controller at the minimum corner, or {@code null} when
	 * any of it cannot be read.
	 */
	@Nullable
	public static Cuboid6i bounds(final BlockEntity controller)
	{
		int radius = radius(controller);
		int length = length(controller);
		Direction.Axis axis = axis(controller.getBlockState());
		if(radius < 1 || length < 1 || axis == null || axis == Direction.Axis.Y)
			return null;
		BlockPos min = controller.getBlockPos();
		// The length runs along the axis; the other horizontal side and the height are the radius.
		int dx = axis == Direction.Axis.X ? length : radius;
		int dz = axis == Direction.Axis.Z ? length : radius;
		return new Cuboid6i(min, min.offset(dx - 1, radius - 1, dz - 1));
	}

	private static boolean has(final BlockEntity vault, final String name)
	{
		return field(vault, name) != null;
	}

	@Nullable
	private static Object read(final BlockEntity vault, final String name)
	{
		Field field = field(vault, name);
		try
		{
			return field == null ? null : field.get(vault);
		}
		catch(Throwable t)
		{
			Locks.LOGGER.debug("Could not read {} of an item vault: {}", name, t.toString());
			return null;
		}
	}

	/** The nearest declaration of the field in the vault's class hierarchy. */
	@Nullable
	private static Field field(final BlockEntity vault, final String name)
	{
		Field found = FIELDS.get(name);
		if(found != null && found.getDeclaringClass().isInstance(vault))
			return found;
		for(Class<?> type = vault.getClass(); type != null; type = type.getSuperclass())
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				FIELDS.put(name, field);
				return field;
			}
			catch(NoSuchFieldException ignored) {}
			catch(Throwable t)
			{
				Locks.LOGGER.debug("Could not reach {} of an item vault: {}", name, t.toString());
				return null;
			}
		return null;
	}
}
