package ralderia.locks.mixin.compat.create;

import java.util.ArrayList;
import java.util.List;

import ralderia.locks.common.compat.create.CreateCrafting;
import ralderia.locks.common.compat.create.CreateCraftingCommit;
import ralderia.locks.common.recipe.KeyPairing;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import com.simibubi.create.content.kinetics.crafter.RecipeGridHandler;

import net.createmod.catnip.math.Pointing;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Key pairing in a mechanical crafter: the crafter's grid is handed to key pairing as its sources, and the source
 * remainders (the lock a key was paired with) come back into the crafter's result grid. Pseudo because Create is
 * optional; guarded in {@link CreateCompatMixinPlugin}.
 */
@Pseudo
@Mixin(targets = "com.simibubi.create.content.kinetics.crafter.MechanicalCrafterBlockEntity", remap = false)
public abstract class MechanicalCrafterBlockEntityMixin
{
	@Shadow(remap = false)
	public RecipeGridHandler.GroupedItems groupedItems;

	/** Remainders of the craft in this tick, placed into the result grid when the tick ends. */
	@Unique
	private List<ItemStack> locks$remainders;

	@Redirect(method = "tick()V", at = @At(value = "INVOKE", target = "Lcom/simibubi/create/content/kinetics/crafter/RecipeGridHandler;tryToApplyRecipe(Lnet/minecraft/world/level/Level;Lcom/simibubi/create/content/kinetics/crafter/RecipeGridHandler$GroupedItems;)Lnet/minecraft/world/item/ItemStack;", remap = false), remap = false)
	private ItemStack locks$applyWithPairing(final Level level, final RecipeGridHandler.GroupedItems items)
	{
		CreateCrafting.prepareGrid((BlockEntity) (Object) this);
		List<ItemStack> remainders = new ArrayList<>();
		CreateCraftingCommit.begin(remainders::add);
		try
		{
			ItemStack result = RecipeGridHandler.tryToApplyRecipe(level, items);
			this.locks$remainders = result == null || result.isEmpty() ? null : remainders;
			return result;
		}
		finally
		{
			CreateCraftingCommit.end();
			KeyPairing.clearSources();
		}
	}

	@Inject(method = "tick()V", at = @At("RETURN"), remap = false)
	private void locks$returnRemainders(final CallbackInfo info)
	{
		List<ItemStack> remainders = this.locks$remainders;
		this.locks$remainders = null;
		if(remainders == null || this.groupedItems == null)
			return;
		// As Create puts back its own remainders: the i-th at cell (i, 0) of a row merged onto the result from its right.
		RecipeGridHandler.GroupedItems row = null;
		for(int i = remainders.size() - 1; i >= 0; i--)
		{
			RecipeGridHandler.GroupedItems cell = new RecipeGridHandler.GroupedItems(remainders.get(i));
			if(row != null)
				row.mergeOnto(cell, Pointing.LEFT);
			row = cell;
		}
		if(row != null)
			row.mergeOnto(this.groupedItems, Pointing.LEFT);
	}
}
