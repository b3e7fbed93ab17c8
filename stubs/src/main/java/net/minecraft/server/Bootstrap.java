// Stand-in for Minecraft's Bootstrap: loads the vanilla content (and the installed door mods' stand-in blocks) so its registries are filled before anything reads them.
package net.minecraft.server;

import java.util.List;

import com.fizzware.dramaticdoors.neoforge.DDBlocks;
import com.mcwdoors.kikoz.init.BlockInit;
import com.simibubi.create.content.decoration.slidingDoor.SlidingDoorBlock;
import de.geheimagentnr1.manyideas_doors.elements.blocks.ModBlocks;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.*;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class Bootstrap
{
	private Bootstrap() {}

	/** Reading one constant of each class runs its static initializer, which registers its content. */
	public static void bootStrap()
	{
		List.of(SoundEvents.ITEM_BREAK, DataComponents.CUSTOM_DATA, Blocks.AIR, Items.AIR, BlockEntityType.CHEST, MenuType.GENERIC_9x3, VillagerProfession.NONE, VillagerTrades.TRADES, RecipeSerializer.SHAPED_RECIPE,
			BlockInit.GARAGE_DOOR, DDBlocks.TALL_OAK_DOOR, ModBlocks.OAK_BIG_DOOR, SlidingDoorBlock.ANDESITE_DOOR);
	}
}
