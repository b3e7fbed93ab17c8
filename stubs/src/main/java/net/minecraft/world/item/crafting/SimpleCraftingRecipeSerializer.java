// Stand-in for Minecraft's SimpleCraftingRecipeSerializer: a code-defined recipe with only a category in its data.
package net.minecraft.world.item.crafting;

import java.util.Locale;
import com.mojang.serialization.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.*;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T>
{
	private final MapCodec<T> codec;
	private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

	public SimpleCraftingRecipeSerializer(final Factory<T> factory)
	{
		// An unknown category throws from valueOf here, while Minecraft's codec falls back to
		// misc.
		this.codec = Codec.STRING.optionalFieldOf("category", "misc").xmap(name -> factory.create(CraftingBookCategory.valueOf(name.toUpperCase(Locale.ROOT))), recipe -> recipe.category().getSerializedName());
		this.streamCodec = StreamCodec.of((buf, recipe) -> ByteBufCodecs.STRING_UTF8.encode(buf, recipe.category().name()), buf -> factory.create(CraftingBookCategory.valueOf(ByteBufCodecs.STRING_UTF8.decode(buf))));
	}

	@Override
	public MapCodec<T> codec()
	{
		return this.codec;
	}

	@Override
	public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec()
	{
		return this.streamCodec;
	}

	@FunctionalInterface
	public interface Factory<T extends CraftingRecipe>
	{
		T create(CraftingBookCategory category);
	}
}
