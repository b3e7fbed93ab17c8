// Stand-in for Minecraft's IntegerProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public class IntegerProperty extends Property<Integer>
{
	protected IntegerProperty(final String name, final int min, final int max)
	{
		// Minecraft throws unless 0 <= min < max.
		super(name, IntStream.rangeClosed(min, max).boxed().toList());
	}

	public static IntegerProperty create(final String name, final int min, final int max)
	{
		return new IntegerProperty(name, min, max);
	}
}
