// Stand-in for Minecraft's client: nothing runs a client here, so there is no local player.
package net.minecraft.client;

import javax.annotation.Nullable;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft
{
	private static final Minecraft INSTANCE = new Minecraft();

	@Nullable
	public LocalPlayer player;

	public static Minecraft getInstance()
	{
		return INSTANCE;
	}
}
