// Stand-in for Minecraft's RecipeManager: the loaded recipes, looked up by id or by a matching input.
package net.minecraft.world.item.crafting;

import java.util.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class RecipeManager
{
	private Map<ResourceLocation, RecipeHolder<?>> byId = Map.of();

	/** Replaces every recipe, as a data reload does. */
	public void replaceRecipes(final Collection<RecipeHolder<?>> recipes)
	{
		Map<ResourceLocation, RecipeHolder<?>> map = new LinkedHashMap<>();
		recipes.forEach(holder -> map.put(holder.id(), holder));
		this.byId = map;
	}

	public Optional<RecipeHolder<?>> byKey(final ResourceLocation id)
	{
		return Optional.ofNullable(this.byId.get(id));
	}

	/** The first recipe of the type, in load order, that matches the input. */
	@SuppressWarnings("unchecked")
	public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(final RecipeType<T> type, final I input, final Level level)
	{
		return this.byId.values().stream().filter(holder -> holder.value().getType() == type && ((T) holder.value()).matches(input, level))
			.map(holder -> (RecipeHolder<T>) holder).findFirst();
	}
}
