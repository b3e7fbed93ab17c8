// Stand-in for Minecraft's LootTable: the table's JSON, rolled plainly (item entries with weights and set_count), then
// passed through the global loot modifiers.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
						ItemStack stack = item(entry, random);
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

	private static ItemStack item(final JsonObject entry, final RandomSource random)
	{
		if(!entry.get("type").getAsString().endsWith("item"))
			return ItemStack.EMPTY;
		Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(entry.get("name").getAsString()));
		if(item == null || item == Items.AIR)
			return ItemStack.EMPTY;
		int count = 1;
		if(entry.has("functions"))
			for(JsonElement function : entry.getAsJsonArray("functions"))
				if(function.getAsJsonObject().get("function").getAsString().endsWith("set_count"))
					count = number(function.getAsJsonObject().get("count"), random);
		return new ItemStack(item, count);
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
		return range.has("value") ? range.get("value").getAsInt() : 1;
	}
}
