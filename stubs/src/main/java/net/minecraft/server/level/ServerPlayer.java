// Stand-in for Minecraft's ServerPlayer: a player in a server level; menus it opens get increasing ids, and the
// messages sent to it are kept as rendered text.
package net.minecraft.server.level;

import java.util.*;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player
{
	public final MinecraftServer server;
	public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
	private final List<String> messages = new ArrayList<>();
	private GameType gameType = GameType.SURVIVAL;
	private int containerCounter;

	/** Stand-in: a player named {@code name} joined to the server, in the level. */
	public ServerPlayer(final MinecraftServer server, final ServerLevel level, final String name)
	{
		super(level, name);
		this.server = server;
		server.getPlayerList().add(this);
	}

	public MinecraftServer getServer()
	{
		return this.server;
	}

	public ServerLevel serverLevel()
	{
		return (ServerLevel) this.level();
	}

	public boolean setGameMode(final GameType gameType)
	{
		boolean changed = this.gameType != gameType;
		this.gameType = gameType;
		return changed;
	}

	@Override
	public boolean isCreative()
	{
		return this.gameType == GameType.CREATIVE;
	}

	@Override
	public boolean isSpectator()
	{
		return this.gameType == GameType.SPECTATOR;
	}

	public boolean hasPermissions(final int level)
	{
		return this.server.getProfilePermissions(this) >= level;
	}

	@Override
	public OptionalInt openMenu(@Nullable final MenuProvider provider)
	{
		return this.openMenu(provider, buf -> {});
	}

	/** Closes the open menu, then opens the provider's with the next id; the extra data is written as for a client. */
	public OptionalInt openMenu(@Nullable final MenuProvider provider, final Consumer<RegistryFriendlyByteBuf> extraData)
	{
		if(provider == null)
			return OptionalInt.empty();
		if(this.containerMenu != this.inventoryMenu)
			this.closeContainer();
		this.containerCounter = this.containerCounter % 100 + 1;
		AbstractContainerMenu menu = provider.createMenu(this.containerCounter, this.getInventory(), this);
		if(menu == null)
			return OptionalInt.empty();
		extraData.accept(new RegistryFriendlyByteBuf(Unpooled.buffer(), this.server.registryAccess()));
		this.containerMenu = menu;
		return OptionalInt.of(this.containerCounter);
	}

	@Override
	public void closeContainer()
	{
		this.containerMenu.removed(this);
		super.closeContainer();
	}

	@Override
	public void sendSystemMessage(final Component message)
	{
		this.messages.add(message.getString());
	}

	@Override
	public void displayClientMessage(final Component message, final boolean actionBar)
	{
		this.messages.add(message.getString());
	}

	/** Stand-in: every message sent to the player, rendered. */
	public List<String> messages()
	{
		return this.messages;
	}
}
