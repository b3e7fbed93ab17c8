// Stand-in for Minecraft's CraftingInput: a crafting grid, row by row.
package net.minecraft.world.item.crafting;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public class CraftingInput implements RecipeInput
{
	private final int width;
	private final int height;
	private final List<ItemStack> items;

	protected CraftingInput(final int width, final int height, final List<ItemStack> items)
	{
		this.width = width;
		this.height = height;
		this.items = items;
	}

	public static CraftingInput of(final int width, final int height, final List<ItemStack> items)
	{
		// Keeps the whole grid, unlike Minecraft, which first trims empty edge rows and columns.
		return new CraftingInput(width, height, List.copyOf(items));
	}

	public int width()
	{
		return this.width;
	}

	public int height()
	{
		return this.height;
	}

	@Override
	public ItemStack getItem(final int index)
	{
		return this.items.get(index);
	}

	public ItemStack getItem(final int x, final int y)
	{
		return this.items.get(x + y * this.width);
	}

	@Override
	public int size()
	{
		return this.items.size();
	}

	public List<ItemStack> items()
	{
		return this.items;
	}

	public boolean isEmpty()
	{
		return this.items.stream().allMatch(ItemStack::isEmpty);
	}
}
