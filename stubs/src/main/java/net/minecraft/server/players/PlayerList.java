// Stand-in for Minecraft's PlayerList: the players on the server and the operators among them.
package net.minecraft.server.players;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList
{
	private final List<ServerPlayer> players = new ArrayList<>();
	/**
	 * Operators here are bare UUIDs with no stored permission level, unlike Minecraft's operator
	 * list entries.
	 */
	private final Set<UUID> ops = new HashSet<>();

	public List<ServerPlayer> getPlayers()
	{
		return this.players;
	}

	public void add(final ServerPlayer player)
	{
		this.players.add(player);
	}

	public void remove(final ServerPlayer player)
	{
		this.players.remove(player);
	}

	@Nullable
	public ServerPlayer getPlayer(final UUID id)
	{
		return this.players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
	}

	public void op(final ServerPlayer player)
	{
		this.ops.add(player.getUUID());
	}

	public boolean isOp(final ServerPlayer player)
	{
		return this.ops.contains(player.getUUID());
	}
}
