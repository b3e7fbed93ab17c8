// Stand-in for Create's RecipeGridHandler: applies the crafting recipe that matches a crafter grid.
package com.simibubi.create.content.kinetics.crafter;

import java.util.*;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class RecipeGridHandler
{
	/** The crafted stack, or EMPTY when no crafting recipe matches the grid. */
	public static ItemStack tryToApplyRecipe(final Level level, final GroupedItems items)
	{
		MechanicalCraftingInput input = MechanicalCraftingInput.of(items);
		return level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
			.map(recipe -> recipe.value().assemble(input, level.registryAccess()))
			.orElse(ItemStack.EMPTY);
	}

	public static class GroupedItems
	{
		/** The stacks by cell, row × 3 + column. */
		public final Map<Integer, ItemStack> grid = new TreeMap<>();

		public GroupedItems() {}

		public GroupedItems(final ItemStack result)
		{
			this.grid.put(0, result);
		}
	}
}
