// Stand-in for Create's mod class: registers the item vault and the mechanical crafter.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.crafter.*;
import com.simibubi.create.content.logistics.vault.*;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.*;

@Mod("create")
public final class Create
{
	/**
	 * Registers just these two blocks and their block entities, with default properties and no
	 * items; Create itself registers many more blocks, items and block entities.
	 */
	private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "create");
	private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "create");

	public static final DeferredHolder<Block, ItemVaultBlock> ITEM_VAULT = BLOCKS.register("item_vault", () -> new ItemVaultBlock(BlockBehaviour.Properties.of()));
	public static final DeferredHolder<Block, MechanicalCrafterBlock> MECHANICAL_CRAFTER = BLOCKS.register("mechanical_crafter", () -> new MechanicalCrafterBlock(BlockBehaviour.Properties.of()));
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ItemVaultBlockEntity>> ITEM_VAULT_BE = BLOCK_ENTITIES.register("item_vault", () -> new BlockEntityType<>(ItemVaultBlockEntity::new, ITEM_VAULT.get()));
	public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MechanicalCrafterBlockEntity>> MECHANICAL_CRAFTER_BE = BLOCK_ENTITIES.register("mechanical_crafter", () -> new BlockEntityType<>(MechanicalCrafterBlockEntity::new, MECHANICAL_CRAFTER.get()));

	public Create(final IEventBus modBus, final ModContainer container)
	{
		BLOCKS.register(modBus);
		BLOCK_ENTITIES.register(modBus);
		modBus.addListener(ItemVaultBlockEntity::registerCapabilities);
	}
}
