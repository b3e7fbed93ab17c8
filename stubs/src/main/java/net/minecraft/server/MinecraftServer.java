// Stand-in for Minecraft's MinecraftServer: the overworld, the nether and the end, players, commands and the data
// a reload replaces, all run on the thread that made it.
package net.minecraft.server;

import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import org.slf4j.*;
import net.minecraft.commands.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.*;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource
{
	private static final Logger LOGGER = LoggerFactory.getLogger("server");

	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList();
	private final Commands commands = new Commands();
	private final RecipeManager recipeManager = new RecipeManager();
	private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
	private ResourceManager resourceManager = location -> Optional.empty();
	private final PackRepository packRepository = new PackRepository(List.of("vanilla"));
	private final Thread serverThread = Thread.currentThread();
	private int tickCount;

	/** A server with empty data registries (enchantments, damage types) for the host to fill, and its three levels. */
	public MinecraftServer()
	{
		Bootstrap.bootStrap();
		RegistryAccess.DATA_REGISTRIES.put(Registries.ENCHANTMENT, new MappedRegistry<>(Registries.ENCHANTMENT));
		RegistryAccess.DATA_REGISTRIES.put(Registries.DAMAGE_TYPE, new MappedRegistry<>(Registries.DAMAGE_TYPE));
		for(ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END))
			this.levels.put(key, new ServerLevel(this, key, 0L));
	}

	public RegistryAccess registryAccess()
	{
		return RegistryAccess.SERVER;
	}

	public ServerLevel overworld()
	{
		return this.levels.get(Level.OVERWORLD);
	}

	@Nullable
	public ServerLevel getLevel(final ResourceKey<Level> key)
	{
		return this.levels.get(key);
	}

	public Iterable<ServerLevel> getAllLevels()
	{
		return this.levels.values();
	}

	public PlayerList getPlayerList()
	{
		return this.playerList;
	}

	public int getProfilePermissions(final ServerPlayer player)
	{
		return this.playerList.isOp(player) ? 4 : 0;
	}

	public Commands getCommands()
	{
		return this.commands;
	}

	/** The server console: permission level 4 in the overworld. */
	public CommandSourceStack createCommandSourceStack()
	{
		return new CommandSourceStack(this, new Vec3(0, 0, 0), this.overworld(), 4, null, this);
	}

	@Override
	public void sendSystemMessage(final Component message)
	{
		LOGGER.info(message.getString());
	}

	public RecipeManager getRecipeManager()
	{
		return this.recipeManager;
	}

	public ReloadableServerRegistries.Holder reloadableRegistries()
	{
		return this.reloadableRegistries;
	}

	public ResourceManager getResourceManager()
	{
		return this.resourceManager;
	}

	/** Stand-in: the host gives the data pack files it read on every data reload. */
	public void setResourceManager(final ResourceManager resourceManager)
	{
		this.resourceManager = resourceManager;
	}

	public PackRepository getPackRepository()
	{
		return this.packRepository;
	}

	/** Selects the packs and reloads the data from them (the host re-reads its data packs). */
	public CompletableFuture<Void> reloadResources(final Collection<String> packs)
	{
		this.packRepository.setSelected(packs);
		Host.reloadData();
		return CompletableFuture.completedFuture(null);
	}

	public int getTickCount()
	{
		return this.tickCount;
	}

	/** One server tick: ServerTickEvent.Pre, each level's tick, ServerTickEvent.Post. */
	public void tickServer(final BooleanSupplier hasTimeLeft)
	{
		this.tickCount++;
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
		for(ServerLevel level : this.levels.values())
			level.tick(hasTimeLeft);
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
	}

	public boolean isSameThread()
	{
		return Thread.currentThread() == this.serverThread;
	}

	/** Runs the task now: there is only the one thread. */
	public void execute(final Runnable task)
	{
		task.run();
	}
}
