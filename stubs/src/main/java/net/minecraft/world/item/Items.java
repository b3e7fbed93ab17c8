// Stand-in for Minecraft's Items: the vanilla items the mod and its jobs use, with the block items of Blocks.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.*;

public final class Items
{
	public static final Item AIR = block(Blocks.AIR);
	public static final Item STONE = block(Blocks.STONE);
	public static final Item DIRT = block(Blocks.DIRT);
	public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
	public static final Item REDSTONE_BLOCK = block(Blocks.REDSTONE_BLOCK);
	public static final Item LEVER = block(Blocks.LEVER);
	public static final Item CHEST = block(Blocks.CHEST);
	public static final Item TRAPPED_CHEST = block(Blocks.TRAPPED_CHEST);
	public static final Item BARREL = block(Blocks.BARREL);
	/**
	 * Stacks to 64 here, while Minecraft's shulker box item stacks to 1.
	 */
	public static final Item SHULKER_BOX = block(Blocks.SHULKER_BOX);
	public static final Item DISPENSER = block(Blocks.DISPENSER);
	public static final Item DROPPER = block(Blocks.DROPPER);
	public static final Item HOPPER = block(Blocks.HOPPER);
	/**
	 * Doors are plain block items here, not Minecraft's double-high block item.
	 */
	public static final Item OAK_DOOR = block(Blocks.OAK_DOOR);
	public static final Item SPRUCE_DOOR = block(Blocks.SPRUCE_DOOR);
	public static final Item BIRCH_DOOR = block(Blocks.BIRCH_DOOR);
	public static final Item IRON_DOOR = block(Blocks.IRON_DOOR);
	public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
	public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
	public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
	public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
	public static final Item IRON_NUGGET = register("iron_nugget", new Item(new Item.Properties()));
	public static final Item COPPER_INGOT = register("copper_ingot", new Item(new Item.Properties()));
	/**
	 * Not fire-resistant here, unlike Minecraft's netherite ingot.
	 */
	public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties()));
	public static final Item STICK = register("stick", new Item(new Item.Properties()));
	public static final Item COAL = register("coal", new Item(new Item.Properties()));
	public static final Item REDSTONE = register("redstone", new Item(new Item.Properties()));
	public static final Item LAPIS_LAZULI = register("lapis_lazuli", new Item(new Item.Properties()));
	public static final Item BOOK = register("book", new BookItem(new Item.Properties()));
	/**
	 * No uncommon rarity here, unlike Minecraft's enchanted book.
	 */
	public static final Item ENCHANTED_BOOK = register("enchanted_book", new EnchantedBookItem(new Item.Properties().stacksTo(1)));

	private Items() {}

	private static Item block(final Block block)
	{
		return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), new BlockItem(block, new Item.Properties()));
	}

	private static Item register(final String id, final Item item)
	{
		return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
	}
}
