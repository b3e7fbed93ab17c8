// The stand-in host: the game as the mod's tests and the example see it. It finds the mods through
// their mods.toml files, constructs them, fires the loading events, loads the data packs from the
// class path and runs a server with an overworld, the nether and the end on the calling thread.
package net.neoforged.fml.loading;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;

import com.google.gson.*;
import com.mojang.serialization.*;

import org.objectweb.asm.*;
import org.slf4j.*;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.server.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.*;
import net.neoforged.fml.*;
import net.neoforged.fml.common.*;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforge.capabilities.*;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.*;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.*;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.*;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.*;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Host
{
	private static final Logger LOGGER = LoggerFactory.getLogger("host");

	private static MinecraftServer server;

	/** The mod buses of the mods found on the class path, in discovery order. */
	private static final List<IEventBus> MOD_BUSES = new ArrayList<>();

	/** Every data pack file on the class path (data/<namespace>/<path>), in class path order. */
	private static final Map<ResourceLocation, List<byte[]>> DATA = new LinkedHashMap<>();

	private Host() {}

	/** Loads the mods once per JVM, starts a server when none runs and returns it. */
	public static synchronized MinecraftServer server()
	{
		if(ModList.get() == null)
			loadMods();
		if(server == null)
			startServer();
		return server;
	}

	/** Stops the running server: ServerStoppingEvent, LevelEvent.Unload per level, ServerStoppedEvent. */
	public static synchronized void stop()
	{
		NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
		for(ServerLevel level : server.getAllLevels())
			NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
		for(ModContainer mod : ModList.get().getMods())
			for(ModConfig config : mod.getConfigs())
				if(config.getType() == ModConfig.Type.SERVER)
					config.getSpec().unload();
		NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
		ServerLifecycleHooks.setCurrentServer(null);
		server = null;
	}

	/** Runs one console command at permission level 4 and returns the rendered lines it sent back. */
	public static List<String> command(final String line)
	{
		List<String> out = new ArrayList<>();
		MinecraftServer s = server();
		s.getCommands().performPrefixedCommand(new CommandSourceStack(message -> out.add(message.getString()), new Vec3(0, 0, 0), s.overworld(), 4, null, s), line);
		return out;
	}

	/** Runs one server tick. */
	public static void tick()
	{
		server().tickServer(() -> true);
	}

	/** Changes a loaded config value, as editing its file would, and posts ModConfigEvent.Reloading. */
	public static <T> void setConfig(final ModConfigSpec.ConfigValue<T> value, final T newValue)
	{
		server();
		value.set(newValue);
		for(ModContainer mod : ModList.get().getMods())
			for(ModConfig config : mod.getConfigs())
				if(config.getSpec() == value.getSpec())
					mod.getEventBus().post(new ModConfigEvent.Reloading(config));
	}

	/** The example: a server with the mod, fed server-console commands on standard input. */
	public static void main(final String[] args) throws IOException
	{
		server();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line; (line = in.readLine()) != null;)
			if(!line.isBlank())
				command(line.strip()).forEach(System.out::println);
	}

	private static void loadMods()
	{
		Bootstrap.bootStrap();
		List<ModContainer> mods = new ArrayList<>();
		List<String> annotated = new ArrayList<>();
		Set<String> local = new LinkedHashSet<>();
		for(URL toml : HostClassLoader.modsTomls(Host.class.getClassLoader()))
		{
			for(Map<String, String> table : HostClassLoader.tomlTables(toml))
				if("mods".equals(table.get("[]")))
					local.add(table.get("modId"));
			scan(path(toml).getParent().getParent(), annotated);
		}
		// The other mods' stand-ins sit beside the host's; those of installed mods are constructed too.
		List<String> standIns = new ArrayList<>();
		scan(path(Host.class.getResource("Host.class")).getParent().getParent().getParent().getParent().getParent(), standIns);
		for(String name : standIns)
		{
			Mod mod = loadLazily(name).getAnnotation(Mod.class);
			if(mod != null && LoadingModList.get().getModFileById(mod.value()) != null && local.add(mod.value()))
				annotated.add(name);
		}
		for(Map.Entry<String, ModFileInfo> file : LoadingModList.get().getModFiles().entrySet())
		{
			IEventBus bus = local.contains(file.getKey()) ? BusBuilder.builder().build() : null;
			if(bus != null)
				MOD_BUSES.add(bus);
			mods.add(new ModContainer(file.getValue().getMods().get(0), bus));
		}
		ModList.of(mods);
		for(String name : annotated)
		{
			Class<?> type = load(name);
			Mod mod = type.getAnnotation(Mod.class);
			if(mod != null)
			{
				ModContainer container = ModList.get().getModContainerById(mod.value()).orElseThrow();
				try
				{
					type.getConstructor(IEventBus.class, ModContainer.class).newInstance(container.getEventBus(), container);
				}
				catch(ReflectiveOperationException e)
				{
					throw new IllegalStateException("Could not construct mod " + mod.value(), e);
				}
			}
		}
		for(String name : annotated)
		{
			Class<?> type = load(name);
			EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
			if(subscriber != null)
				(subscriber.bus() == EventBusSubscriber.Bus.MOD ? ModList.get().getModContainerById(subscriber.modid()).orElseThrow().getEventBus() : NeoForge.EVENT_BUS).register(type);
		}
		for(Registry<?> registry : registries())
			postModBus(new RegisterEvent(registry.key(), registry));
		RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
		postModBus(capabilities);
		registerVanillaCapabilities(capabilities);
		postModBus(new RegisterPayloadHandlersEvent());
		// The host is a client too: the mods name their menus' screens.
		postModBus(new RegisterMenuScreensEvent());
		loadConfigs(ModConfig.Type.COMMON);
		postModBus(new FMLCommonSetupEvent());
	}

	private static void startServer()
	{
		server = new MinecraftServer();
		readData();
		loadDataRegistries();
		ServerLifecycleHooks.setCurrentServer(server);
		loadConfigs(ModConfig.Type.SERVER);
		reloadData();
		server.overworld().getChunk(0, 0); // the spawn chunk stays loaded, as vanilla keeps its spawn area
		NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
		NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
		NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
	}

	private static Class<?> load(final String name)
	{
		try
		{
			return Class.forName(name, true, Host.class.getClassLoader());
		}
		catch(ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Class<?> loadLazily(final String name)
	{
		try
		{
			return Class.forName(name, false, Host.class.getClassLoader());
		}
		catch(ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void postModBus(final Event event)
	{
		for(IEventBus bus : MOD_BUSES)
			bus.post(event);
	}

	/** The registries in the order they are filled: data components first, since items name them. */
	private static List<Registry<?>> registries()
	{
		List<Registry<?>> out = new ArrayList<>(List.of(BuiltInRegistries.DATA_COMPONENT_TYPE, NeoForgeRegistries.ATTACHMENT_TYPES, NeoForgeRegistries.CONDITION_SERIALIZERS, NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS));
		BuiltInRegistries.REGISTRY.forEach(registry ->
		{
			if(!out.contains(registry))
				out.add(registry);
		});
		return out;
	}

	/** The vanilla item handlers of container blocks, asked after every mod's provider. */
	private static void registerVanillaCapabilities(final RegisterCapabilitiesEvent event)
	{
		List<Block> blocks = new ArrayList<>();
		for(Block block : BuiltInRegistries.BLOCK)
			if(block instanceof EntityBlock)
				blocks.add(block);
		event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, blockEntity, side) -> blockEntity instanceof Container container ? new InvWrapper(container) : null, blocks.toArray(new Block[0]));
	}

	private static void loadConfigs(final ModConfig.Type type)
	{
		for(ModContainer mod : ModList.get().getMods())
			for(ModConfig config : mod.getConfigs())
				if(config.getType() == type)
				{
					config.getSpec().load();
					mod.getEventBus().post(new ModConfigEvent.Loading(config));
				}
	}

	/** The names of the classes in a class path root that carry @Mod or @EventBusSubscriber. */
	private static void scan(final Path root, final List<String> out)
	{
		try(Stream<Path> files = Files.walk(root))
		{
			for(Path file : (Iterable<Path>)files.filter(p -> p.toString().endsWith(".class"))::iterator)
				new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9)
				{
					private String name;

					@Override
					public void visit(final int version, final int access, final String name, final String signature, final String superName, final String[] interfaces)
					{
						this.name = name.replace('/', '.');
					}

					@Override
					public AnnotationVisitor visitAnnotation(final String descriptor, final boolean visible)
					{
						if(descriptor.equals("Lnet/neoforged/fml/common/Mod;") || descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;"))
							out.add(this.name);
						return null;
					}
				}, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** A class path URL as a path, opening the jar's file system when it is inside a jar. */
	private static Path path(final URL url)
	{
		try
		{
			URI uri = url.toURI();
			if("jar".equals(uri.getScheme()))
				try
				{
					FileSystems.newFileSystem(uri, Map.of());
				}
				catch(FileSystemAlreadyExistsException ignored) {}
			return Path.of(uri);
		}
		catch(URISyntaxException | IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Reads every data/<namespace>/<path> file of the class path. */
	private static void readData()
	{
		DATA.clear();
		try
		{
			for(URL url : Collections.list(Host.class.getClassLoader().getResources("data")))
			{
				Path data = path(url);
				try(Stream<Path> files = Files.walk(data))
				{
					for(Path file : (Iterable<Path>)files.filter(Files::isRegularFile)::iterator)
					{
						Path relative = data.relativize(file);
						ResourceLocation id = ResourceLocation.fromNamespaceAndPath(relative.getName(0).toString(), relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/'));
						DATA.computeIfAbsent(id, k -> new ArrayList<>()).add(Files.readAllBytes(file));
					}
				}
			}
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** The JSON files under data/<namespace>/<directory>/, keyed by their id within that directory. */
	private static Map<ResourceLocation, List<JsonElement>> json(final String directory)
	{
		Map<ResourceLocation, List<JsonElement>> out = new LinkedHashMap<>();
		DATA.forEach((id, files) ->
		{
			if(id.getPath().startsWith(directory + "/") && id.getPath().endsWith(".json"))
				for(byte[] bytes : files)
					out.computeIfAbsent(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath().substring(directory.length() + 1, id.getPath().length() - 5)), k -> new ArrayList<>())
						.add(JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)));
		});
		return out;
	}

	/** The last file of each id, as a later data pack overrides an earlier one. */
	private static Map<ResourceLocation, JsonObject> top(final String directory)
	{
		Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
		json(directory).forEach((id, files) -> out.put(id, files.get(files.size() - 1).getAsJsonObject()));
		return out;
	}

	/** The data-driven registries, loaded once with the world: damage types and enchantments. */
	private static void loadDataRegistries()
	{
		Registry<DamageType> damageTypes = RegistryAccess.SERVER.registryOrThrow(Registries.DAMAGE_TYPE);
		top("damage_type").forEach((id, json) -> Registry.register(damageTypes, id, new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat())));
		Registry<Enchantment> enchantments = RegistryAccess.SERVER.registryOrThrow(Registries.ENCHANTMENT);
		top("enchantment").forEach((id, json) -> Registry.register(enchantments, id, Enchantment.fromJson(json, RegistryAccess.SERVER)));
	}

	/**
	 * Re-reads the data packs: tags, loot tables, recipes and global loot modifiers; then posts
	 * TagsUpdatedEvent.
	 */
	public static void reloadData()
	{
		MinecraftServer s = server;
		readData();
		Map<ResourceKey<? extends Registry<?>>, Map<ResourceLocation, Collection<Holder<?>>>> tags = new HashMap<>();
		s.registryAccess().registries().forEach(entry -> tags.put(entry.key(), bindTags(entry.value())));
		ICondition.IContext context = new ICondition.IContext()
		{
			@Override
			@SuppressWarnings({"unchecked", "rawtypes"})
			public <T> Map<ResourceLocation, Collection<Holder<T>>> getAllTags(final ResourceKey<? extends Registry<T>> registry)
			{
				return (Map)tags.getOrDefault(registry, Map.of());
			}
		};
		Map<ResourceLocation, List<byte[]>> files = Map.copyOf(DATA);
		s.setResourceManager(id -> Optional.ofNullable(files.get(id)).map(stack -> new Resource(stack.get(stack.size() - 1))));
		Map<ResourceLocation, LootTable> lootTables = new LinkedHashMap<>();
		top("loot_table").forEach((id, json) -> lootTables.put(id, new LootTable(json)));
		s.reloadableRegistries().setLootTables(lootTables);
		List<RecipeHolder<?>> recipes = new ArrayList<>();
		top("recipe").forEach((id, json) ->
		{
			RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
			if(serializer == null)
				LOGGER.debug("Recipe {} is skipped: the host has no serializer {}", id, json.get("type"));
			else if(conditionsHold(json, context))
				recipes.add(new RecipeHolder<>(id, serializer.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow()));
		});
		s.getRecipeManager().replaceRecipes(recipes);
		List<IGlobalLootModifier> modifiers = new ArrayList<>();
		Map<ResourceLocation, JsonObject> modifierFiles = top("loot_modifiers");
		for(JsonElement list : json("loot_modifiers").getOrDefault(ResourceLocation.fromNamespaceAndPath("neoforge", "global_loot_modifiers"), List.of()))
		{
			if(list.getAsJsonObject().has("replace") && list.getAsJsonObject().get("replace").getAsBoolean())
				modifiers.clear();
			for(JsonElement entry : list.getAsJsonObject().getAsJsonArray("entries"))
			{
				ResourceLocation id = ResourceLocation.parse(entry.getAsString());
				JsonObject json = modifierFiles.get(id);
				if(json != null && conditionsHold(json, context))
					modifiers.add(decode(NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS, json));
			}
		}
		CommonHooks.setLootModifiers(modifiers);
		NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(s.registryAccess(), false, false));
	}

	/**
	 * Binds a registry's tags from data/<namespace>/tags/<registry>/: "#" entries name other tags,
	 * "replace" drops what earlier packs gave, optional entries may be missing; a tag with a missing
	 * required entry is left out, as vanilla does.
	 */
	private static <T> Map<ResourceLocation, Collection<Holder<?>>> bindTags(final Registry<T> registry)
	{
		ResourceLocation key = registry.key().location();
		Map<ResourceLocation, List<JsonElement>> raw = json("tags/" + (key.getNamespace().equals("minecraft") ? "" : key.getNamespace() + "/") + key.getPath());
		Map<ResourceLocation, Collection<Holder<T>>> resolved = new LinkedHashMap<>();
		for(ResourceLocation id : raw.keySet())
			resolve(registry, raw, id, resolved, new LinkedHashSet<>());
		Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
		resolved.forEach((id, holders) ->
		{
			if(holders != null)
				bound.put(TagKey.create(registry.key(), id), List.copyOf(holders));
		});
		registry.bindTags(bound);
		Map<ResourceLocation, Collection<Holder<?>>> out = new LinkedHashMap<>();
		bound.forEach((tag, holders) -> out.put(tag.location(), List.copyOf(holders)));
		return out;
	}

	/** The members of one tag, or null when a required entry is missing. */
	private static <T> Collection<Holder<T>> resolve(final Registry<T> registry, final Map<ResourceLocation, List<JsonElement>> raw, final ResourceLocation id, final Map<ResourceLocation, Collection<Holder<T>>> resolved, final Set<ResourceLocation> visiting)
	{
		if(resolved.containsKey(id) || !visiting.add(id))
			return resolved.get(id);
		Set<Holder<T>> members = new LinkedHashSet<>();
		boolean complete = raw.containsKey(id);
		for(JsonElement file : raw.getOrDefault(id, List.of()))
		{
			if(file.getAsJsonObject().has("replace") && file.getAsJsonObject().get("replace").getAsBoolean())
				members.clear();
			for(JsonElement value : file.getAsJsonObject().getAsJsonArray("values"))
			{
				boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required") || value.getAsJsonObject().get("required").getAsBoolean();
				String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
				Collection<Holder<T>> found;
				if(entry.startsWith("#"))
					found = resolve(registry, raw, ResourceLocation.parse(entry.substring(1)), resolved, visiting);
				else
					found = registry.getHolder(ResourceKey.create(registry.key(), ResourceLocation.parse(entry))).<Collection<Holder<T>>>map(List::of).orElse(null);
				if(found != null)
					members.addAll(found);
				else if(required)
					complete = false;
			}
		}
		if(!complete && raw.containsKey(id))
			LOGGER.warn("Tag {} of {} is left out: it names a missing required entry", id, registry.key().location());
		resolved.put(id, complete ? members : null);
		return resolved.get(id);
	}

	private static boolean conditionsHold(final JsonObject json, final ICondition.IContext context)
	{
		if(!json.has("neoforge:conditions"))
			return true;
		for(JsonElement condition : json.getAsJsonArray("neoforge:conditions"))
			if(!decode(NeoForgeRegistries.CONDITION_SERIALIZERS, condition.getAsJsonObject()).test(context))
				return false;
		return true;
	}

	/** Decodes a JSON object through the codec that its "type" names in the given registry. */
	private static <T> T decode(final Registry<? extends MapCodec<? extends T>> codecs, final JsonObject json)
	{
		ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
		MapCodec<? extends T> codec = codecs.get(type);
		if(codec == null)
			throw new IllegalStateException("Unknown type " + type + " in " + codecs.key().location());
		return codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
	}
}
