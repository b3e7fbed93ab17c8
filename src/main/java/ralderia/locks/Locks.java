/*
 * Wires the mod to the game: the constructor registers content, the payload handler and the
 * configs on the mod bus, then attaches static listeners to the game bus. When a chunk loads, any
 * lock storage it already has is indexed in its level's handler and queued for Lootr handling, and
 * the generation coordinator sees every chunk. Chunk saves report which record ids were written,
 * and each server tick drains those reports per level after running the door, Lootr and generation
 * workers. Stopping the server clears all of this static state, and unloading a level clears that
 * level's services.
 */
package ralderia.locks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ralderia.locks.common.command.LocksDoorCommands;
import ralderia.locks.common.command.LocksGenerationCommands;
import ralderia.locks.common.compat.LootrChestLocks;
import ralderia.locks.common.compat.create.CreateCompat;
import ralderia.locks.common.compat.create.CreateCraftingCommit;
import ralderia.locks.common.compat.door.DoorBindingReconciler;
import ralderia.locks.common.compat.door.DoorCompat;
import ralderia.locks.common.compat.door.DoorLockService;
import ralderia.locks.common.config.LocksConfig;
import ralderia.locks.common.config.LocksServerConfig;
import ralderia.locks.common.enchantment.EnchantmentPolicy;
import ralderia.locks.common.init.LocksAttachments;
import ralderia.locks.common.init.LocksConditions;
import ralderia.locks.common.init.LocksDataComponents;
import ralderia.locks.common.init.LocksItems;
import ralderia.locks.common.init.LocksLootModifiers;
import ralderia.locks.common.init.LocksMenuTypes;
import ralderia.locks.common.init.LocksRecipeSerializers;
import ralderia.locks.common.init.LocksSoundEvents;
import ralderia.locks.common.network.toclient.TryPinResultPacket;
import ralderia.locks.common.storage.ChunkLockData;
import ralderia.locks.common.storage.LockRecordStore;
import ralderia.locks.common.storage.LockableHandler;
import ralderia.locks.common.storage.LocksLevelServices;
import ralderia.locks.common.worldgen.locks.GeneratedLockCoordinator;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkDataEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The mod: registers its content on the mod bus and wires the lock records, the periodic workers
 * and the commands to the game's lifecycle.
 */
@Mod("locks")
public final class Locks
{
	/**
	 * Serves as both the namespace behind id() and the root literal of the command tree.
	 */
	public static final String ID = "locks";
	public static final Logger LOGGER = LoggerFactory.getLogger("Locks");

	/** Key of the serialized data attachments in saved chunk data. */
	private static final String ATTACHMENTS_KEY = "neoforge:attachments";

	/**
	 * Every listener is a static method, so the handlers keep no state in this instance.
	 */
	public Locks(final IEventBus modBus, final ModContainer container)
	{
		LocksAttachments.register(modBus);
		LocksDataComponents.register(modBus);
		LocksConditions.register(modBus);
		LocksLootModifiers.register(modBus);
		LocksItems.register(modBus);
		LocksSoundEvents.register(modBus);
		LocksMenuTypes.register(modBus);
		LocksRecipeSerializers.register(modBus);
		modBus.addListener(RegisterPayloadHandlersEvent.class, TryPinResultPacket::register);

		container.registerConfig(ModConfig.Type.SERVER, LocksServerConfig.SPEC);
		LocksConfig.register(modBus, container);
		// Loading and reloading take the same path, so a config edited while the game runs
		// rebuilds the enchantment policy as well.
		modBus.addListener(ModConfigEvent.Loading.class, event -> onConfig(event.getConfig()));
		modBus.addListener(ModConfigEvent.Reloading.class, event -> onConfig(event.getConfig()));
		modBus.addListener(FMLCommonSetupEvent.class, Locks::onCommonSetup);

		IEventBus game = NeoForge.EVENT_BUS;
		game.addListener(ChunkEvent.Load.class, Locks::onChunkLoad);
		game.addListener(ChunkEvent.Unload.class, Locks::onChunkUnload);
		game.addListener(ChunkDataEvent.Save.class, Locks::onChunkSave);
		game.addListener(ServerTickEvent.Post.class, Locks::onServerTick);
		// The policy resets while the server is stopping, before the ServerStoppedEvent cleanup
		// below runs.
		game.addListener(ServerStoppingEvent.class, event -> EnchantmentPolicy.reset());
		game.addListener(ServerStoppedEvent.class, Locks::onServerStopped);
		game.addListener(LevelEvent.Unload.class, Locks::onLevelUnload);
		game.addListener(RegisterCommandsEvent.class, Locks::onRegisterCommands);
		game.addListener(BlockEvent.BreakEvent.class, Locks::onBreak);
		// An explosion leaves standing every support of a locked door.
		game.addListener(ExplosionEvent.Detonate.class, event -> event.getAffectedBlocks().removeIf(pos -> DoorLockService.isProtectedSupport(event.getLevel(), pos, null)));
	}

	/** {@code locks:<path>} */
	public static ResourceLocation id(final String path)
	{
		return ResourceLocation.fromNamespaceAndPath(ID, path);
	}

	private static void onConfig(final ModConfig config)
	{
		// The events fire for every config this mod registers, including those from
		// LocksConfig.register, so only the server spec is acted on; it is matched by identity.
		if(config.getSpec() == LocksServerConfig.SPEC)
			EnchantmentPolicy.rebuildFromConfig();
	}

	private static void onCommonSetup(final FMLCommonSetupEvent event)
	{
		CreateCompat.confirmHooks();
		CreateCompat.logStartupSummary();
		DoorCompat.logStartupSummary();
	}

	/** A loaded chunk's lock records are judged and indexed before the other areas see the chunk. */
	private static void onChunkLoad(final ChunkEvent.Load event)
	{
		// Client levels and chunks that are not full LevelChunks, such as chunks still being
		// generated, are skipped.
		if(!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk))
			return;
		// A chunk without existing lock data registers nothing, but the generation coordinator is
		// still told of it and of whether it was newly generated.
		ChunkLockData storage = ChunkLockData.getExisting(chunk);
		if(storage != null)
		{
			LocksLevelServices.get(level).registerChunkStorage(chunk, storage, true);
			LootrChestLocks.requestChunk(level, storage);
		}
		GeneratedLockCoordinator.onChunkLoad(level, chunk, event.isNewChunk());
	}

	private static void onChunkUnload(final ChunkEvent.Unload event)
	{
		if(!(event.getLevel() instanceof ServerLevel level))
			return;
		// getExisting avoids creating services for a level only to unload a chunk from them; the
		// coordinator is told about the unload either way.
		LockableHandler handler = LocksLevelServices.getExisting(level);
		if(handler != null)
			handler.unloadChunk(event.getChunk().getPos());
		GeneratedLockCoordinator.onChunkUnload(level, event.getChunk().getPos());
	}

	/** Reports which record ids the chunk was saved with, so tombstones waiting on it can clear. */
	private static void onChunkSave(final ChunkDataEvent.Save event)
	{
		if(!(event.getLevel() instanceof ServerLevel level))
			return;
		// Records sit in a list under the attachment's id inside the attachments compound. A
		// missing compound or list reads as empty, so a chunk saved without lock data reports no
		// ids.
		String key = LocksAttachments.LOCKABLE_STORAGE.getId().toString();
		LocksLevelServices.get(level).store().reportSaved(event.getChunk().getPos().toLong(),
				LockRecordStore.idsIn(event.getData().getCompound(ATTACHMENTS_KEY).getList(key, Tag.TAG_COMPOUND)));
	}

	/** A player whom a locked door refuses cannot break the block it rests on. */
	private static void onBreak(final BlockEvent.BreakEvent event)
	{
		// The level arrives as a LevelAccessor and is only judged when it is a Level. Passing the
		// player lets the door service judge that player's access, unlike the explosion listener,
		// which passes null.
		if(event.getLevel() instanceof Level level && DoorLockService.isProtectedSupport(level, event.getPos(), event.getPlayer()))
			event.setCanceled(true);
	}

	private static void onServerTick(final ServerTickEvent.Post event)
	{
		MinecraftServer server = event.getServer();
		// The workers run first, and only then is each level's store drained of the saves reported
		// since the last tick; levels without services are skipped.
		DoorBindingReconciler.tick(server);
		LootrChestLocks.tick(server);
		GeneratedLockCoordinator.tick(server);
		for(ServerLevel level : server.getAllLevels())
		{
			LockableHandler handler = LocksLevelServices.getExisting(level);
			if(handler != null)
				handler.store().drainSaved();
		}
	}

	private static void onServerStopped(final ServerStoppedEvent event)
	{
		// All of these hold static state that would otherwise carry over into the next server
		// started in the same game.
		DoorBindingReconciler.clear();
		LootrChestLocks.clear();
		GeneratedLockCoordinator.clear();
		CreateCraftingCommit.clearThread();
		LocksLevelServices.clearAll();
	}

	private static void onLevelUnload(final LevelEvent.Unload event)
	{
		if(event.getLevel() instanceof Level level)
		{
			// Only the unloaded level's services are dropped; the other levels keep theirs until
			// the server stops.
			LocksLevelServices.clear(level);
		}
	}

	private static void onRegisterCommands(final RegisterCommandsEvent event)
	{
		// Both subtrees hang under the literal /locks and require permission level 2.
		event.getDispatcher().register(Commands.literal(ID)
				.requires(source -> source.hasPermission(2))
				.then(LocksDoorCommands.node())
				.then(LocksGenerationCommands.node()));
	}
}
