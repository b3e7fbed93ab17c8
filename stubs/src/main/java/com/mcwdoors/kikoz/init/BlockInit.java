// Stand-in for MCW Doors' block registration: the door blocks Locks' door compatibility handles.
package com.mcwdoors.kikoz.init;

import com.mcwdoors.kikoz.objects.*;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.neoforged.fml.loading.LoadingModList;

public final class BlockInit
{
	public static final Block GARAGE_DOOR = register("oak_garage_door", new GarageDoor(BlockBehaviour.Properties.of()));
	public static final Block JAPANESE_DOOR = register("oak_japanese_door", new JapaneseDoors(BlockSetType.OAK, BlockBehaviour.Properties.of()));

	private BlockInit() {}

	/** The block is registered only while the mod is installed. */
	private static Block register(final String id, final Block block)
	{
		return LoadingModList.get().getModFileById("mcwdoors") == null ? block : Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("mcwdoors", id), block);
	}
}
