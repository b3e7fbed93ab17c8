// Stand-in for Minecraft's Explosion: the blocks it blows up.
package net.minecraft.world.level;

import java.util.*;
import net.minecraft.core.BlockPos;

public class Explosion
{
	private final List<BlockPos> toBlow = new ArrayList<>();

	public List<BlockPos> getToBlow()
	{
		return this.toBlow;
	}
}
