// Stand-in for ManyIdeas Doors' block registration: the door blocks Locks' door compatibility handles.
package de.geheimagentnr1.manyideas_doors.elements.blocks;

import de.geheimagentnr1.manyideas_core.elements.blocks.template_blocks.doors.*;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.neoforged.fml.loading.LoadingModList;

public final class ModBlocks
{
	public static final Block OAK_BIG_DOOR = register("oak_big_door", new BigDoor(BlockSetType.OAK, true, BlockBehaviour.Properties.of()));
	public static final Block OAK_DOUBLE_DOOR = register("oak_double_door", new DoubleDoorBlock(BlockSetType.OAK, BlockBehaviour.Properties.of()));

	private ModBlocks() {}

	/** The block is registered only while the mod is installed. */
	private static Block register(final String id, final Block block)
	{
		// Without that mod the block stays unregistered here and has no id.
		return LoadingModList.get().getModFileById("manyideas_doors") == null ? block : Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("manyideas_doors", id), block);
	}
}
