// Stand-in for Minecraft's ServerLevel: a dimension of the server, with its saved data and its players.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.*;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel
{
	private final MinecraftServer server;
	private final ServerChunkCache chunkSource = new ServerChunkCache(this);
	private final DimensionDataStorage dataStorage = new DimensionDataStorage(this.registryAccess());
	private final long seed;

	public ServerLevel(final MinecraftServer server, final ResourceKey<Level> dimension, final long seed)
	{
		super(dimension);
		this.server = server;
		this.seed = seed;
	}

	@Override
	public MinecraftServer getServer()
	{
		return this.server;
	}

	@Override
	public ServerChunkCache getChunkSource()
	{
		return this.chunkSource;
	}

	@Override
	public ServerLevel getLevel()
	{
		return this;
	}

	@Override
	public long getSeed()
	{
		return this.seed;
	}

	public DimensionDataStorage getDataStorage()
	{
		return this.dataStorage;
	}

	@Override
	public List<ServerPlayer> players()
	{
		return this.server.getPlayerList().getPlayers().stream().filter(p -> p.level() == this).toList();
	}

	/** One tick: game time, due block ticks, then each player's tick (which closes menus no longer valid). */
	public void tick(final BooleanSupplier hasTimeLeft)
	{
		this.tickTime();
		for(ServerPlayer player : this.players())
			player.tick();
	}
}
