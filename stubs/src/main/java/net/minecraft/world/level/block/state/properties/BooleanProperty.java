// Stand-in for Minecraft's BooleanProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean>
{
	protected BooleanProperty(final String name)
	{
		super(name, List.of(true, false));
	}

	public static BooleanProperty create(final String name)
	{
		return new BooleanProperty(name);
	}
}
