// Stand-in for Create's MechanicalCraftingInput: a crafter grid as a 3 × 3 crafting input.
package com.simibubi.create.content.kinetics.crafter;

import java.util.*;

import net.createmod.catnip.data.Pair;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

public class MechanicalCraftingInput extends CraftingInput
{
	private MechanicalCraftingInput(final List<ItemStack> items)
	{
		super(3, 3, items);
	}

	public static MechanicalCraftingInput of(final RecipeGridHandler.GroupedItems items)
	{
		List<ItemStack> cells = new ArrayList<>();
		// Only the 3 × 3 corner of the grid is read here, while Create's mechanical crafting input
		// can span a larger grid.
		for(int cell = 0; cell < 9; cell++)
			cells.add(items.grid.getOrDefault(Pair.of(cell % 3, cell / 3), ItemStack.EMPTY));
		return new MechanicalCraftingInput(cells);
	}
}
