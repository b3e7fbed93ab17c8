// Stand-in for Minecraft's EnumProperty: values are named by their serialized names.
package net.minecraft.world.level.block.state.properties;

import java.util.*;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T>
{
	protected EnumProperty(final String name, final List<T> values)
	{
		// No check for repeated serialized names, which Minecraft's constructor rejects with an
		// exception.
		super(name, values);
	}

	public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(final String name, final Class<T> clazz)
	{
		return new EnumProperty<>(name, Arrays.asList(clazz.getEnumConstants()));
	}

	@SafeVarargs
	public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(final String name, final Class<T> clazz, final T... values)
	{
		return new EnumProperty<>(name, Arrays.asList(values));
	}
}
