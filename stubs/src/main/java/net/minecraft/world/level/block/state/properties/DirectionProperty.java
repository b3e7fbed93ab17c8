// Stand-in for Minecraft's DirectionProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction>
{
	protected DirectionProperty(final String name, final Direction... values)
	{
		super(name, Arrays.asList(values));
	}

	public static DirectionProperty create(final String name, final Direction... values)
	{
		return new DirectionProperty(name, values);
	}
}
