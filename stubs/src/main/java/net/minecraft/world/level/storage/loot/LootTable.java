// Stand-in for Minecraft's LootTable: the table's JSON, rolled plainly (item entries with weights, set_count and the two
// enchanting functions), then passed through the global loot modifiers.
package net.minecraft.world.level.storage.loot;

import java.util.*;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import com.google.gson.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.functions.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.*;
import net.neoforged.neoforge.common.CommonHooks;

public class LootTable
{
	public static final LootTable EMPTY = new LootTable(new JsonObject());

	private final JsonObject json;

	public LootTable(final JsonObject json)
	{
		this.json = json;
	}

	/** The table as it was read from its data file. */
	public JsonObject json()
	{
		return this.json;
	}

	/** One roll of every pool (a weighted pick per roll among the pool's entries), then the global loot modifiers. */
	public ObjectArrayList<ItemStack> getRandomItems(final LootContext context)
	{
		RandomSource random = context.getRandom();
		ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
		if(!this.json.has("pools"))
			return CommonHooks.modifyLoot(out, context);
		// Pool and entry conditions, bonus_rolls and quality are not read, so every roll happens;
		// Minecraft tests conditions first.
		for(JsonElement element : this.json.getAsJsonArray("pools"))
		{
			JsonObject pool = element.getAsJsonObject();
			List<JsonObject> entries = new ArrayList<>();
			pool.getAsJsonArray("entries").forEach(e -> entries.add(e.getAsJsonObject()));
			int total = entries.stream().mapToInt(LootTable::weight).sum();
			for(int rolls = number(pool.get("rolls"), random); rolls > 0 && total > 0; rolls--)
			{
				int pick = random.nextInt(total);
				for(JsonObject entry : entries)
					if((pick -= weight(entry)) < 0)
					{
						ItemStack stack = item(entry, context);
						if(!stack.isEmpty())
							out.add(stack);
						break;
					}
			}
		}
		return CommonHooks.modifyLoot(out, context);
	}

	/** Puts one roll of the table into the container's empty slots. */
	public void fill(final Container container, final LootContext context)
	{
		// Fills empty slots in order; Minecraft scatters items over random empty slots and may
		// split stacks.
		int slot = 0;
		for(ItemStack stack : this.getRandomItems(context))
		{
			while(slot < container.getContainerSize() && !container.getItem(slot).isEmpty())
				slot++;
			if(slot == container.getContainerSize())
				return;
			container.setItem(slot, stack);
		}
	}

	private static int weight(final JsonObject entry)
	{
		return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
	}

	private static ItemStack item(final JsonObject entry, final LootContext context)
	{
		RandomSource random = context.getRandom();
		// Only types ending in "item" give a stack; tag and nested table entries take their weight
		// but yield nothing, unlike Minecraft.
		if(!entry.get("type").getAsString().endsWith("item"))
			return ItemStack.EMPTY;
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(entry.get("name").getAsString()));
		if(item == null || item == Items.AIR)
			return ItemStack.EMPTY;
		ItemStack stack = new ItemStack(item);
		if(entry.has("functions"))
			for(JsonElement element : entry.getAsJsonArray("functions"))
			{
				JsonObject function = element.getAsJsonObject();
				switch(function.get("function").getAsString().replace("minecraft:", ""))
				{
					case "set_count" -> stack.setCount(number(function.get("count"), random));
					case "enchant_with_levels" -> stack = new EnchantWithLevelsFunction(number(function.get("levels"), random), options(function)).apply(stack, context);
					case "enchant_randomly" -> stack = new EnchantRandomlyFunction(options(function), !function.has("only_compatible") || function.get("only_compatible").getAsBoolean()).apply(stack, context);
					default -> {}
				}
			}
		return stack;
	}

	/** The enchantments an "options" entry names: an id, a "#tag" or a list of ids; none when absent. */
	private static Optional<HolderSet<Enchantment>> options(final JsonObject function)
	{
		if(!function.has("options"))
			return Optional.empty();
		Registry<Enchantment> registry = RegistryAccess.SERVER.registryOrThrow(Registries.ENCHANTMENT);
		List<Holder<Enchantment>> out = new ArrayList<>();
		JsonElement options = function.get("options");
		for(JsonElement id : options.isJsonArray() ? options.getAsJsonArray().asList() : List.of(options))
			if(id.getAsString().startsWith("#"))
				registry.getTag(TagKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id.getAsString().substring(1)))).ifPresent(tag -> out.addAll(tag.contents()));
			else
				registry.getHolder(ResourceLocation.parse(id.getAsString())).ifPresent(out::add);
		return Optional.of(HolderSet.direct(out));
	}

	/** A constant, or a uniform {min, max}. */
	private static int number(final JsonElement value, final RandomSource random)
	{
		if(value == null)
			return 1;
		if(value.isJsonPrimitive())
			return value.getAsInt();
		JsonObject range = value.getAsJsonObject();
		if(range.has("min"))
		{
			int min = range.get("min").getAsInt();
			return min + random.nextInt(range.get("max").getAsInt() - min + 1);
		}
		// Binomial and other number providers give 1 here.
		return range.has("value") ? range.get("value").getAsInt() : 1;
	}
}
