// Stand-in for Minecraft's BlockEntityType: a block entity factory and the blocks it is valid for.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity>
{
	/**
	 * Trapped chests share this type here; vanilla gives them their own TRAPPED_CHEST type.
	 */
	public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", ChestBlockEntity::new, Blocks.CHEST, Blocks.TRAPPED_CHEST);
	public static final BlockEntityType<BarrelBlockEntity> BARREL = register("barrel", BarrelBlockEntity::new, Blocks.BARREL);
	/**
	 * Only one block is listed; vanilla lists every coloured shulker box.
	 */
	public static final BlockEntityType<ShulkerBoxBlockEntity> SHULKER_BOX = register("shulker_box", ShulkerBoxBlockEntity::new, Blocks.SHULKER_BOX);
	public static final BlockEntityType<DispenserBlockEntity> DISPENSER = register("dispenser", DispenserBlockEntity::new, Blocks.DISPENSER);
	public static final BlockEntityType<DropperBlockEntity> DROPPER = register("dropper", DropperBlockEntity::new, Blocks.DROPPER);
	public static final BlockEntityType<HopperBlockEntity> HOPPER = register("hopper", HopperBlockEntity::new, Blocks.HOPPER);

	private final BlockEntitySupplier<? extends T> factory;
	private final Set<Block> validBlocks;

	public BlockEntityType(final BlockEntitySupplier<? extends T> factory, final Block... validBlocks)
	{
		this.factory = factory;
		// Set.of throws on a repeated block, where vanilla's immutable copy drops the duplicate.
		this.validBlocks = Set.of(validBlocks);
	}

	@Nullable
	public T create(final BlockPos pos, final BlockState state)
	{
		return this.factory.create(pos, state);
	}

	public boolean isValid(final BlockState state)
	{
		return this.validBlocks.contains(state.getBlock());
	}

	private static <T extends BlockEntity> BlockEntityType<T> register(final String id, final BlockEntitySupplier<? extends T> factory, final Block... blocks)
	{
		return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), new BlockEntityType<T>(factory, blocks));
	}

	public static final class Builder<T extends BlockEntity>
	{
		private final BlockEntitySupplier<? extends T> factory;
		private final Block[] validBlocks;

		private Builder(final BlockEntitySupplier<? extends T> factory, final Block[] validBlocks)
		{
			this.factory = factory;
			this.validBlocks = validBlocks;
		}

		public static <T extends BlockEntity> Builder<T> of(final BlockEntitySupplier<? extends T> factory, final Block... validBlocks)
		{
			return new Builder<>(factory, validBlocks);
		}

		/** The argument stands for vanilla's data fixer type; nothing reads it. */
		public BlockEntityType<T> build(final Object dataType)
		{
			return new BlockEntityType<>(this.factory, this.validBlocks);
		}
	}

	@FunctionalInterface
	public interface BlockEntitySupplier<T extends BlockEntity>
	{
		T create(BlockPos pos, BlockState state);
	}
}
