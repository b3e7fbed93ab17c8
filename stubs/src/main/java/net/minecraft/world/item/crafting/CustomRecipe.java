// Stand-in for Minecraft's CustomRecipe: a crafting recipe decided by code.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public abstract class CustomRecipe implements CraftingRecipe
{
	private final CraftingBookCategory category;

	public CustomRecipe(final CraftingBookCategory category)
	{
		this.category = category;
	}

	@Override
	public CraftingBookCategory category()
	{
		return this.category;
	}

	@Override
	public boolean isSpecial()
	{
		return true;
	}

	@Override
	public ItemStack getResultItem(final HolderLookup.Provider registries)
	{
		return ItemStack.EMPTY;
	}
}
