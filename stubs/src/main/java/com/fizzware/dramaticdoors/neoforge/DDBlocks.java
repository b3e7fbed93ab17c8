// Stand-in for Dramatic Doors' block registration: the door blocks Locks' door compatibility handles.
package com.fizzware.dramaticdoors.neoforge;

import com.fizzware.dramaticdoors.neoforge.blocks.*;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.neoforged.fml.loading.LoadingModList;

public final class DDBlocks
{
	public static final Block TALL_OAK_DOOR = register("tall_oak_door", new TallDoorBlock(BlockSetType.OAK, false, BlockBehaviour.Properties.of()));
	public static final Block SHORT_OAK_DOOR = register("short_oak_door", new ShortDoorBlock(BlockSetType.OAK, false, BlockBehaviour.Properties.of()));
	public static final Block TALL_TOOTH_DOOR = register("tall_tooth_door", new TallDoorBlock(BlockSetType.OAK, true, BlockBehaviour.Properties.of()));
	public static final Block SHORT_TOOTH_DOOR = register("short_tooth_door", new ShortDoorBlock(BlockSetType.OAK, true, BlockBehaviour.Properties.of()));
	public static final Block TALL_ANDESITE_DOOR = register("tall_andesite_door", new TallCreateSlidingDoorBlock(BlockSetType.OAK, BlockBehaviour.Properties.of()));

	private DDBlocks() {}

	/** The block is registered only while the mod is installed. */
	private static Block register(final String id, final Block block)
	{
		return LoadingModList.get().getModFileById("dramaticdoors") == null ? block : Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("dramaticdoors", id), block);
	}
}
