// Stand-in for Minecraft's LocalPlayer: the client's own player (never made here).
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class LocalPlayer extends Player
{
	protected LocalPlayer(final Level level, final String name)
	{
		super(level, name);
	}
}
