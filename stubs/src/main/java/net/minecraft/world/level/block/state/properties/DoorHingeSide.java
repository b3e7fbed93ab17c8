// Stand-in for Minecraft's DoorHingeSide.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum DoorHingeSide implements StringRepresentable
{
	LEFT, RIGHT;

	@Override
	public String getSerializedName()
	{
		return this.name().toLowerCase(Locale.ROOT);
	}
}
