// Stand-in for Minecraft's Block: its state definition, default state and item.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.*;

public class Block extends BlockBehaviour implements ItemLike
{
	public static final int UPDATE_NEIGHBORS = 1;
	public static final int UPDATE_CLIENTS = 2;
	public static final int UPDATE_IMMEDIATE = 8;
	public static final int UPDATE_KNOWN_SHAPE = 16;
	public static final int UPDATE_MOVE_BY_PISTON = 64;
	public static final int UPDATE_ALL = 3;

	protected final StateDefinition<Block, BlockState> stateDefinition;
	private BlockState defaultState;

	public Block(final BlockBehaviour.Properties properties)
	{
		super(properties);
		StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
		this.createBlockStateDefinition(builder);
		this.stateDefinition = builder.create();
		this.defaultState = this.stateDefinition.any();
	}

	protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {}

	protected final void registerDefaultState(final BlockState state)
	{
		this.defaultState = state;
	}

	public final BlockState defaultBlockState()
	{
		return this.defaultState;
	}

	public StateDefinition<Block, BlockState> getStateDefinition()
	{
		return this.stateDefinition;
	}

	@Override
	public Item asItem()
	{
		return Item.byBlock(this);
	}

	public String getDescriptionId()
	{
		ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
		return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
	}

	public Component getName()
	{
		return Component.translatable(this.getDescriptionId());
	}

	@Override
	public String toString()
	{
		return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
	}
}
