// Stand-in for Create's MechanicalCrafterBlockEntity: crafts the grid it has gathered. On success the grid holds
// the result; when no recipe applies the grid's items are ejected unchanged.
package com.simibubi.create.content.kinetics.crafter;

import com.simibubi.create.Create;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MechanicalCrafterBlockEntity extends BlockEntity
{
	public RecipeGridHandler.GroupedItems groupedItems = new RecipeGridHandler.GroupedItems();

	public MechanicalCrafterBlockEntity(final BlockPos pos, final BlockState state)
	{
		super(Create.MECHANICAL_CRAFTER_BE.get(), pos, state);
	}

	public void tick()
	{
		if(this.level == null || this.level.isClientSide || this.groupedItems.grid.isEmpty())
			return;
		ItemStack result = RecipeGridHandler.tryToApplyRecipe(this.level, this.groupedItems);
		if(!result.isEmpty())
		{
			this.groupedItems = new RecipeGridHandler.GroupedItems(result);
			return;
		}
		for(ItemStack stack : this.groupedItems.grid.values())
			this.level.addFreshEntity(new ItemEntity(this.level, this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 1, this.worldPosition.getZ() + 0.5, stack));
		this.groupedItems = new RecipeGridHandler.GroupedItems();
	}
}
