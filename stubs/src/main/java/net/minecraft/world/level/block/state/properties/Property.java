// Stand-in for Minecraft's Property: a named block state property with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.*;
import net.minecraft.util.StringRepresentable;

/**
 * Compared by identity; Minecraft's properties are equal when name and value class match.
 */
public abstract class Property<T extends Comparable<T>>
{
	private final String name;
	private final List<T> values;

	protected Property(final String name, final List<T> values)
	{
		this.name = name;
		this.values = List.copyOf(values);
	}

	public String getName()
	{
		return this.name;
	}

	public Collection<T> getPossibleValues()
	{
		return this.values;
	}

	public String getName(final T value)
	{
		return value instanceof StringRepresentable s ? s.getSerializedName() : String.valueOf(value);
	}

	public Optional<T> getValue(final String name)
	{
		return this.values.stream().filter(v -> this.getName(v).equals(name)).findFirst();
	}

	@Override
	public String toString()
	{
		return this.name;
	}
}
