// Stand-in for Minecraft's Recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.*;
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
	default NonNullList<ItemStack> getRemainingItems(final T input)
	{
		// Ignores crafting remainders, such as a milk bucket's empty bucket, unlike Minecraft's
		// default.
		return NonNullList.withSize(input.size(), ItemStack.EMPTY);
	}

	default boolean isSpecial()
	{
		return false;
	}
}
