// Stand-in for Minecraft's client: nothing runs a client here, so there is no local player until a test sets one,
// with the game mode that connects it to a server player.
package net.minecraft.client;

import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft
{
	private static final Minecraft INSTANCE = new Minecraft();

	public final Font font = new Font();
	@Nullable
	public LocalPlayer player;
	@Nullable
	public MultiPlayerGameMode gameMode;

	public static Minecraft getInstance()
	{
		return INSTANCE;
	}
}
