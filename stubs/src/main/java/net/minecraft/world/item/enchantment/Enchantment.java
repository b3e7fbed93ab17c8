// Stand-in for Minecraft's Enchantment: the data-driven definition read from data/<ns>/enchantment/<id>.json.
package net.minecraft.world.item.enchantment;

import java.util.*;
import javax.annotation.Nullable;
import com.google.gson.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.*;

/**
 * Has no effects component, unlike Minecraft's enchantment record.
 */
public record Enchantment(Component description, EnchantmentDefinition definition, HolderSet<Enchantment> exclusiveSet)
{
	public int getWeight()
	{
		return this.definition.weight();
	}

	public int getMinLevel()
	{
		return 1;
	}

	public int getMaxLevel()
	{
		return this.definition.maxLevel();
	}

	public int getMinCost(final int level)
	{
		return this.definition.minCost().calculate(level);
	}

	public int getMaxCost(final int level)
	{
		return this.definition.maxCost().calculate(level);
	}

	public int getAnvilCost()
	{
		return this.definition.anvilCost();
	}

	public boolean isSupportedItem(final ItemStack stack)
	{
		return this.definition.supportedItems().contains(stack.getItemHolder());
	}

	public boolean isPrimaryItem(final ItemStack stack)
	{
		return this.isSupportedItem(stack) && this.definition.primaryItems().map(items -> items.contains(stack.getItemHolder())).orElse(true);
	}

	public boolean canEnchant(final ItemStack stack)
	{
		return this.isSupportedItem(stack);
	}

	public static boolean areCompatible(final Holder<Enchantment> a, final Holder<Enchantment> b)
	{
		return !a.equals(b) && !a.value().exclusiveSet().contains(b) && !b.value().exclusiveSet().contains(a);
	}

	/** Reads the JSON form; item and enchantment sets are looked up when used, so tags bound later count. */
	public static Enchantment fromJson(final JsonObject json, final RegistryAccess registries)
	{
		JsonElement description = json.get("description");
		// Reads only a translate key or plain text, while Minecraft reads a full text component.
		Component name = description.isJsonObject() && description.getAsJsonObject().has("translate")
			? Component.translatable(description.getAsJsonObject().get("translate").getAsString())
			: Component.literal(description.isJsonObject() ? description.getAsJsonObject().get("text").getAsString() : description.getAsString());
		List<EquipmentSlotGroup> slots = new ArrayList<>();
		// A missing slots list gives no slots here, where Minecraft requires the field.
		if(json.has("slots"))
			json.getAsJsonArray("slots").forEach(s -> slots.add(EquipmentSlotGroup.valueOf(s.getAsString().toUpperCase(Locale.ROOT))));
		// Nothing is range-checked here, and a missing supported_items gives an empty set, while
		// Minecraft's codec rejects both.
		EnchantmentDefinition definition = new EnchantmentDefinition(holders(json.get("supported_items"), BuiltInRegistries.ITEM),
			Optional.ofNullable(json.get("primary_items")).map(items -> holders(items, BuiltInRegistries.ITEM)), json.get("weight").getAsInt(),
			json.get("max_level").getAsInt(), Cost.fromJson(json.getAsJsonObject("min_cost")), Cost.fromJson(json.getAsJsonObject("max_cost")),
			json.get("anvil_cost").getAsInt(), List.copyOf(slots));
		return new Enchantment(name, definition, holders(json.get("exclusive_set"), registries.registryOrThrow(Registries.ENCHANTMENT)));
	}

	/** An id, a "#tag" or a list of ids, resolved against the registry on every use. */
	private static <T> HolderSet<T> holders(@Nullable final JsonElement json, final Registry<T> registry)
	{
		List<String> ids = new ArrayList<>();
		if(json != null && json.isJsonArray())
			json.getAsJsonArray().forEach(e -> ids.add(e.getAsString()));
		else if(json != null)
			ids.add(json.getAsString());
		return () -> ids.stream().<Holder<T>>flatMap(id -> id.startsWith("#")
			? registry.getTag(TagKey.create(registry.key(), ResourceLocation.parse(id.substring(1)))).map(HolderSet::contents).orElse(List.of()).stream()
			: registry.getHolder(ResourceLocation.parse(id)).stream().map(h -> h)).toList();
	}

	public record Cost(int base, int perLevelAboveFirst)
	{
		public int calculate(final int level)
		{
			return this.base + this.perLevelAboveFirst * (level - 1);
		}

		static Cost fromJson(final JsonObject json)
		{
			return new Cost(json.get("base").getAsInt(), json.get("per_level_above_first").getAsInt());
		}
	}

	public record EnchantmentDefinition(HolderSet<Item> supportedItems, Optional<HolderSet<Item>> primaryItems, int weight, int maxLevel, Cost minCost, Cost maxCost, int anvilCost, List<EquipmentSlotGroup> slots)
	{
	}
}
