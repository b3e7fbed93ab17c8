/*
 * Estimates the expected worth of loot by reading loot table JSON through the server's resource
 * manager and walking its pools, entries and nested tables. estimate keeps one LootEstimate per
 * table id in a map tied to the current resource manager and generation config instances, and each
 * uncached table gets a fresh Walk. A Walk carries the chain of tables being visited, for cycle
 * checks, and collects unsupported entry types, missing table ids and assumed condition or
 * provider types, all of which are copied into the finished estimate. valueContents instead prices
 * items that already exist, as count times configured value.
 */
package ralderia.locks.common.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import ralderia.locks.common.config.LocksConfig;
import ralderia.locks.common.worldgen.GenerationConfig;
import ralderia.locks.common.worldgen.locks.Completeness;
import ralderia.locks.common.worldgen.locks.LootEstimate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Estimates the value of loot from the server's loot table JSON: per pool the expected rolls, per entry its weight
 * share, per item the expected count (set_count) times the item's configured value. Nested tables are followed,
 * cycles and missing references count as unknown picks, and every condition is assumed to pass.
 */
public final class LootValueCalculator
{
	/** Estimates stay valid for one resource manager (a data reload replaces it) and one config snapshot. */
	private record Cache(ResourceManager resources, GenerationConfig config, Map<ResourceLocation, LootEstimate> estimates)
	{
	}

	/**
	 * Volatile so a cache built on one thread is seen by others; a thread that read an older Cache
	 * keeps using that Cache's map.
	 */
	private static volatile Cache cache;

	private LootValueCalculator() {}

	/** Basis MISSING_TABLE when the table is not loaded on this server. Safe from any thread. */
	public static LootEstimate estimate(final ResourceLocation table)
	{
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if(server == null)
			return missing();
		ResourceManager resources = server.getResourceManager();
		GenerationConfig config = LocksConfig.generation();
		Cache current = cache;
		// Compared by identity, so a data reload or a different LocksConfig.generation() instance
		// starts an empty map.
		if(current == null || current.resources() != resources || current.config() != config)
			cache = current = new Cache(resources, config, new ConcurrentHashMap<>());
		LootEstimate known = current.estimates().get(table);
		if(known == null)
			current.estimates().put(table, known = new Walk(resources, config.itemValues()).estimate(table));
		return known;
	}

	/** The value of the items a container already holds. */
	public static LootEstimate valueContents(final List<ItemStack> items)
	{
		Map<ResourceLocation, Double> values = LocksConfig.generation().itemValues();
		double value = 0;
		for(ItemStack stack : items)
			value += stack.getCount() * values.getOrDefault(BuiltInRegistries.ITEM.getKey(stack.getItem()), 0.0);
		return new LootEstimate(LootEstimate.Basis.CONTENTS, value, Completeness.COMPLETE, 0, List.of(), List.of(), false, List.of());
	}

	private static LootEstimate missing()
	{
		// An unknown share of 1 marks the whole estimate as unvalued, matching Completeness.of(1)
		// = UNKNOWN.
		return new LootEstimate(LootEstimate.Basis.MISSING_TABLE, 0, Completeness.UNKNOWN, 1, List.of(), List.of(), false, List.of());
	}

	@Nullable
	private static JsonObject read(final ResourceManager resources, final ResourceLocation table)
	{
		// Table id a:b is read from the data file a:loot_table/b.json.
		Optional<Resource> resource = resources.getResource(ResourceLocation.fromNamespaceAndPath(table.getNamespace(), "loot_table/" + table.getPath() + ".json"));
		if(resource.isEmpty())
			return null;
		try(Reader reader = resource.get().openAsReader())
		{
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
		catch(Exception e)
		{
			// Any read or parse failure, including JSON whose top level is not an object, reads as
			// a missing table.
			return null;
		}
	}

	/** Expected value and the share of picks that could not be valued. */
	private record Part(double value, double unknown)
	{
	}

	/** One estimate's walk. Not shared between threads. */
	private static final class Walk
	{
		private final ResourceManager resources;
		private final Map<ResourceLocation, Double> values;
		private final Deque<ResourceLocation> path = new ArrayDeque<>();
		private final Set<String> unsupported = new TreeSet<>();
		private final Set<String> missing = new TreeSet<>();
		private final Set<String> assumed = new TreeSet<>();
		private boolean cyclic;

		Walk(final ResourceManager resources, final Map<ResourceLocation, Double> values)
		{
			this.resources = resources;
			this.values = values;
		}

		LootEstimate estimate(final ResourceLocation table)
		{
			JsonObject json = read(this.resources, table);
			if(json == null)
				return missing();
			// The root is pushed so a nested reference back to it counts as a cycle; it is never
			// popped because the Walk is then discarded.
			this.path.push(table);
			Part part = this.table(json);
			return new LootEstimate(LootEstimate.Basis.LOOT_TABLE, part.value(), Completeness.of(part.unknown()), part.unknown(),
					List.copyOf(this.unsupported), List.copyOf(this.missing), this.cyclic, List.copyOf(this.assumed));
		}

		private Part table(final JsonObject table)
		{
			// Each pool gives each leaf rolls * weight / total picks; with 2 rolls and leaf
			// weights 3 and 1 the shares are 1.5 and 0.5.
			double value = 0, picks = 0, unknown = 0;
			for(JsonElement element : array(table, "pools"))
			{
				JsonObject pool = element.getAsJsonObject();
				this.conditions(pool);
				List<JsonObject> leaves = new ArrayList<>();
				for(JsonElement entry : array(pool, "entries"))
					this.expand(entry.getAsJsonObject(), leaves);
				double total = 0;
				for(JsonObject leaf : leaves)
					total += weight(leaf);
				if(total <= 0)
					continue;
				double rolls = this.number(pool.get("rolls"));
				for(JsonObject leaf : leaves)
				{
					double share = rolls * weight(leaf) / total;
					Part part = this.leaf(leaf);
					value += share * part.value();
					picks += share;
					unknown += share * part.unknown();
				}
			}
			// unknown is the pick-weighted average of the leaves' unknown shares; a table with no
			// picks reports 0, so it counts as COMPLETE with value 0.
			return new Part(value, picks > 0 ? unknown / picks : 0);
		}

		/** Composite entries offer their children to the pick; with every condition passing, alternatives offer the first. */
		private void expand(final JsonObject entry, final List<JsonObject> leaves)
		{
			this.conditions(entry);
			String type = type(entry, "type");
			// A composite's own weight is not used; its leaves enter the pool with their own
			// weights.
			if(type.equals("minecraft:group") || type.equals("minecraft:sequence") || type.equals("minecraft:alternatives"))
			{
				for(JsonElement child : array(entry, "children"))
				{
					this.expand(child.getAsJsonObject(), leaves);
					if(type.equals("minecraft:alternatives"))
						return;
				}
			}
			else
				leaves.add(entry);
		}

		private Part leaf(final JsonObject entry)
		{
			String type = type(entry, "type");
			switch(type)
			{
				case "minecraft:empty":
					return new Part(0, 0);
				case "minecraft:item":
					ResourceLocation item = ResourceLocation.tryParse(entry.get("name").getAsString());
					// Value is expected count times configured value, e.g. count 2.5 at value 4
					// gives 10; an unparsable or unvalued item gives 0 yet still counts as known.
					return new Part(this.count(entry) * (item == null ? 0 : this.values.getOrDefault(item, 0.0)), 0);
				case "minecraft:loot_table":
					JsonElement value = entry.get("value");
					// An inline table object is walked directly without touching path; a string id
					// goes through nested for the cycle and missing checks.
					return value.isJsonObject() ? this.table(value.getAsJsonObject()) : this.nested(ResourceLocation.parse(value.getAsString()));
				default:
					// Any other entry type counts as one wholly unknown pick and is reported by
					// its type id.
					this.unsupported.add(type);
					return new Part(0, 1);
			}
		}

		private Part nested(final ResourceLocation id)
		{
			// path holds only the current chain of ancestors, so a table reached from two siblings
			// is walked twice, while a reference back to an ancestor counts as unknown.
			if(this.path.contains(id))
			{
				this.cyclic = true;
				return new Part(0, 1);
			}
			JsonObject json = read(this.resources, id);
			if(json == null)
			{
				this.missing.add(id.toString());
				return new Part(0, 1);
			}
			this.path.push(id);
			Part part = this.table(json);
			// Popping after the walk keeps path equal to the chain of tables still open.
			this.path.pop();
			return part;
		}

		/** The expected count after the entry's set_count functions. */
		private double count(final JsonObject entry)
		{
			double count = 1;
			for(JsonElement element : array(entry, "functions"))
			{
				JsonObject function = element.getAsJsonObject();
				this.conditions(function);
				if(type(function, "function").equals("minecraft:set_count"))
				{
					double set = this.number(function.get("count"));
					// With add the set amount is added to the running count, otherwise it replaces
					// it; set 2 then add a uniform 1 to 3 gives 2 + 2 = 4.
					count = function.has("add") && function.get("add").getAsBoolean() ? count + set : set;
				}
			}
			return count;
		}

		/** The mean of a number provider; a provider that cannot be averaged is assumed to give 1. */
		private double number(@Nullable final JsonElement provider)
		{
			if(provider == null)
				return 1;
			if(provider.isJsonPrimitive())
				return provider.getAsDouble();
			JsonObject json = provider.getAsJsonObject();
			// A typeless object with value reads as constant, any other typeless object as
			// uniform; {min 1, max 5} gives 3, and binomial n 4, p 0.5 gives 2.
			String type = json.has("type") ? type(json, "type") : json.has("value") ? "minecraft:constant" : "minecraft:uniform";
			switch(type)
			{
				case "minecraft:constant":
					return this.number(json.get("value"));
				case "minecraft:uniform":
					return (this.number(json.get("min")) + this.number(json.get("max"))) / 2;
				case "minecraft:binomial":
					return this.number(json.get("n")) * this.number(json.get("p"));
				default:
					// Unaveraged provider types land in the same assumed set as the conditions.
					this.assumed.add(type);
					return 1;
			}
		}

		private void conditions(final JsonObject json)
		{
			for(JsonElement condition : array(json, "conditions"))
				this.assumed.add(type(condition.getAsJsonObject(), "condition"));
		}

		private static double weight(final JsonObject entry)
		{
			// A missing weight counts as 1.
			return entry.has("weight") ? entry.get("weight").getAsDouble() : 1;
		}

		private static JsonArray array(final JsonObject json, final String key)
		{
			return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
		}

		/** A type id with the default minecraft namespace made explicit. */
		private static String type(final JsonObject json, final String key)
		{
			String id = json.get(key).getAsString();
			// set_count becomes minecraft:set_count, so both spellings reach the same switch case.
			return id.indexOf(':') < 0 ? "minecraft:" + id : id;
		}
	}
}
