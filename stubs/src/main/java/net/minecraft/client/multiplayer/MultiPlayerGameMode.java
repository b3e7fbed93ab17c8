// Stand-in for Minecraft's MultiPlayerGameMode: the client's side of its player's actions. The host's client and
// server share one JVM, so what the connection would carry goes straight to the server player it stands for.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode
{
	private final ServerPlayer connection;

	public MultiPlayerGameMode(final ServerPlayer connection)
	{
		this.connection = connection;
	}

	/** A menu button: the server presses it on the player's open menu while that is the one meant and still valid. */
	public void handleInventoryButtonClick(final int containerId, final int buttonId)
	{
		AbstractContainerMenu menu = this.connection.containerMenu;
		if(menu.containerId == containerId && menu.stillValid(this.connection))
			menu.clickMenuButton(this.connection, buttonId);
	}
}
