// Stand-in for Create's RecipeGridHandler: applies the crafting recipe that matches a crafter grid.
package com.simibubi.create.content.kinetics.crafter;

import java.util.*;

import net.createmod.catnip.data.Pair;
import net.createmod.catnip.math.Pointing;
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
		/** The stacks by cell, x and y. */
		Map<Pair<Integer, Integer>, ItemStack> grid = new HashMap<>();

		public GroupedItems() {}

		public GroupedItems(final ItemStack result)
		{
			this.grid.put(Pair.of(0, 0), result);
		}

		/** Puts these stacks onto the other grid, one column further right, as a crafter pointing left hands them on. */
		public void mergeOnto(final GroupedItems other, final Pointing pointing)
		{
			this.grid.forEach((cell, stack) -> other.grid.put(Pair.of(cell.getFirst() + 1, cell.getSecond()), stack));
		}
	}
}
