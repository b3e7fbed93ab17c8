// Stand-in for Minecraft's Recipe.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput>
{
	boolean matches(T input, Level level);

	ItemStack assemble(T input, HolderLookup.Provider registries);

	boolean canCraftInDimensions(int width, int height);

	ItemStack getResultItem(HolderLookup.Provider registries);

	RecipeSerializer<?> getSerializer();

	RecipeType<?> getType();

	/** What stays in the grid after crafting: nothing, by default. */
	default List<ItemStack> getRemainingItems(final T input)
	{
		return new ArrayList<>(Collections.nCopies(input.size(), ItemStack.EMPTY));
	}

	default boolean isSpecial()
	{
		return false;
	}
}
