// Stand-in for Minecraft's ChestType.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum ChestType implements StringRepresentable
{
	SINGLE, LEFT, RIGHT;

	public ChestType getOpposite()
	{
		return this == SINGLE ? SINGLE : this == LEFT ? RIGHT : LEFT;
	}

	@Override
	public String getSerializedName()
	{
		return this.name().toLowerCase(Locale.ROOT);
	}
}
