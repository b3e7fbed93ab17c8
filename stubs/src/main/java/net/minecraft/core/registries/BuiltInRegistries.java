// Stand-in for Minecraft's BuiltInRegistries: one plain mutable registry per built-in registry the mod names.
package net.minecraft.core.registries;

import net.minecraft.core.*;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.*;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BuiltInRegistries
{
	private BuiltInRegistries() {}

	/** Every built-in registry, by its registry id. */
	public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));

	/**
	 * A plain registry, so an unknown id gives null here, whereas Minecraft's block and item
	 * registries are defaulted and give air.
	 */
	public static final Registry<Block> BLOCK = create(Registries.BLOCK);
	public static final Registry<Item> ITEM = create(Registries.ITEM);
	public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE);
	public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);
	public static final Registry<VillagerProfession> VILLAGER_PROFESSION = create(Registries.VILLAGER_PROFESSION);
	public static final Registry<MenuType<?>> MENU = create(Registries.MENU);
	public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER);
	public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);

	private static <T> Registry<T> create(final ResourceKey<? extends Registry<T>> key)
	{
		MappedRegistry<T> registry = new MappedRegistry<>(key);
		Registry.register(REGISTRY, key.location(), registry);
		return registry;
	}
}
