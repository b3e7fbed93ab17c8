// Stand-in for Minecraft's ShapedRecipe: a pattern of keyed ingredients (an "item" or a "tag") and its result.
package net.minecraft.world.item.crafting;

import java.util.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe
{
	private record Ingredient(Optional<String> item, Optional<String> tag)
	{
		private static final Codec<Ingredient> CODEC = RecordCodecBuilder.create(i -> i.group(Codec.STRING.optionalFieldOf("item").forGetter(Ingredient::item),
			Codec.STRING.optionalFieldOf("tag").forGetter(Ingredient::tag)).apply(i, Ingredient::new));

		private boolean test(final ItemStack stack)
		{
			return !stack.isEmpty() && (this.item.map(id -> ResourceLocation.parse(id).equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))).orElse(false)
				|| this.tag.map(id -> stack.is(TagKey.create(Registries.ITEM, ResourceLocation.parse(id)))).orElse(false));
		}
	}

	private static final Codec<Map<String, Ingredient>> KEY = Codec.of((ops, key) -> {
		Map<String, Object> out = new LinkedHashMap<>();
		key.forEach((symbol, ingredient) -> out.put(symbol, Ingredient.CODEC.encodeStart(ops, ingredient).getOrThrow()));
		return DataResult.success(ops.createMap(out));
	}, (ops, input) -> ops.getMap(input).map(map -> {
		Map<String, Ingredient> out = new LinkedHashMap<>();
		map.forEach((symbol, value) -> out.put(symbol, Ingredient.CODEC.parse(ops, value).getOrThrow()));
		return out;
	}));

	/**
	 * Reads no group or show_notification field, unlike Minecraft's codec.
	 */
	public static final MapCodec<ShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
		Codec.STRING.optionalFieldOf("category", "misc").forGetter(r -> r.category.getSerializedName()),
		Codec.STRING.listOf().fieldOf("pattern").forGetter(r -> r.pattern), KEY.fieldOf("key").forGetter(r -> r.key),
		ItemStack.CODEC.fieldOf("result").forGetter(r -> r.result)).apply(i, ShapedRecipe::new));

	/** Sent as the recipe's JSON. */
	public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = StreamCodec.of(
		(buf, recipe) -> ByteBufCodecs.STRING_UTF8.encode(buf, CODEC.codec().encodeStart(JsonOps.INSTANCE, recipe).getOrThrow().toString()),
		buf -> CODEC.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(ByteBufCodecs.STRING_UTF8.decode(buf))).getOrThrow());

	private final CraftingBookCategory category;
	private final List<String> pattern;
	private final Map<String, Ingredient> key;
	private final ItemStack result;

	private ShapedRecipe(final String category, final List<String> pattern, final Map<String, Ingredient> key, final ItemStack result)
	{
		// An unknown category throws here, while Minecraft's codec falls back to misc.
		this.category = CraftingBookCategory.valueOf(category.toUpperCase(Locale.ROOT));
		this.pattern = pattern;
		this.key = key;
		this.result = result;
	}

	/** The grid must have the pattern's size; a symbol without a key (a space) wants an empty slot. */
	@Override
	public boolean matches(final CraftingInput input, final Level level)
	{
		// Needs a grid of exactly the pattern's size and tries no mirrored form, unlike Minecraft,
		// which matches the trimmed grid either way round.
		if(input.height() != this.pattern.size() || input.width() != this.pattern.get(0).length())
			return false;
		for(int y = 0; y < input.height(); y++)
			for(int x = 0; x < input.width(); x++)
			{
				// Any unkeyed symbol here means an empty slot, while Minecraft rejects a pattern
				// whose symbols other than a space lack a key.
				Ingredient ingredient = this.key.get(String.valueOf(this.pattern.get(y).charAt(x)));
				if(ingredient == null ? !input.getItem(x, y).isEmpty() : !ingredient.test(input.getItem(x, y)))
					return false;
			}
		return true;
	}

	@Override
	public ItemStack assemble(final CraftingInput input, final HolderLookup.Provider registries)
	{
		return this.result.copy();
	}

	@Override
	public boolean canCraftInDimensions(final int width, final int height)
	{
		return width >= this.pattern.get(0).length() && height >= this.pattern.size();
	}

	@Override
	public ItemStack getResultItem(final HolderLookup.Provider registries)
	{
		return this.result;
	}

	@Override
	public CraftingBookCategory category()
	{
		return this.category;
	}

	@Override
	public RecipeSerializer<?> getSerializer()
	{
		return RecipeSerializer.SHAPED_RECIPE;
	}

	public static class Serializer implements RecipeSerializer<ShapedRecipe>
	{
		@Override
		public MapCodec<ShapedRecipe> codec()
		{
			return CODEC;
		}

		@Override
		public StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> streamCodec()
		{
			return STREAM_CODEC;
		}
	}
}
