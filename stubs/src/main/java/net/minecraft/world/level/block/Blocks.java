// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its jobs use, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

public final class Blocks
{
	public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of()));
	public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
	public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
	public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of()));
	public static final Block REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.of()));
	public static final Block LEVER = register("lever", new LeverBlock(BlockBehaviour.Properties.of()));
	public static final Block CHEST = register("chest", new ChestBlock(BlockBehaviour.Properties.of()));
	public static final Block TRAPPED_CHEST = register("trapped_chest", new TrappedChestBlock(BlockBehaviour.Properties.of()));
	public static final Block BARREL = register("barrel", new BarrelBlock(BlockBehaviour.Properties.of()));
	public static final Block SHULKER_BOX = register("shulker_box", new ShulkerBoxBlock(BlockBehaviour.Properties.of()));
	public static final Block DISPENSER = register("dispenser", new DispenserBlock(BlockBehaviour.Properties.of()));
	public static final Block DROPPER = register("dropper", new DropperBlock(BlockBehaviour.Properties.of()));
	public static final Block HOPPER = register("hopper", new HopperBlock(BlockBehaviour.Properties.of()));
	public static final Block OAK_DOOR = door("oak_door", BlockSetType.OAK);
	/**
	 * Spruce and birch doors take the oak set type here, unlike Minecraft, which gives each its
	 * own set type.
	 */
	public static final Block SPRUCE_DOOR = door("spruce_door", BlockSetType.OAK);
	public static final Block BIRCH_DOOR = door("birch_door", BlockSetType.OAK);
	public static final Block IRON_DOOR = door("iron_door", BlockSetType.IRON);

	private Blocks() {}

	private static Block door(final String id, final BlockSetType type)
	{
		return register(id, new DoorBlock(type, BlockBehaviour.Properties.of()));
	}

	private static Block register(final String id, final Block block)
	{
		return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
	}
}
