// Stand-in for Minecraft's RecipeType.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>>
{
	/**
	 * Not put in the recipe type registry here, unlike Minecraft.
	 */
	RecipeType<CraftingRecipe> CRAFTING = simple("crafting");

	static <T extends Recipe<?>> RecipeType<T> simple(final String name)
	{
		return new RecipeType<>()
		{
			@Override
			public String toString()
			{
				return name;
			}
		};
	}
}
