// Stand-in for Minecraft's BlockBehaviour: the overridable block behaviour and the state base that dispatches to it.
package net.minecraft.world.level.block.state;

import java.util.*;
import java.util.stream.Collectors;
import net.minecraft.core.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour
{
	/**
	 * Properties are ignored; vanilla reads strength, sounds and the rest from them.
	 */
	protected BlockBehaviour(final Properties properties) {}

	protected ItemInteractionResult useItemOn(final ItemStack stack, final BlockState state, final Level level, final BlockPos pos, final Player player, final InteractionHand hand, final BlockHitResult hit)
	{
		return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
	}

	protected InteractionResult useWithoutItem(final BlockState state, final Level level, final BlockPos pos, final Player player, final BlockHitResult hit)
	{
		return InteractionResult.PASS;
	}

	protected void neighborChanged(final BlockState state, final Level level, final BlockPos pos, final Block neighbor, final BlockPos fromPos, final boolean isMoving) {}

	protected void tick(final BlockState state, final ServerLevel level, final BlockPos pos, final RandomSource random) {}

	protected void onPlace(final BlockState state, final Level level, final BlockPos pos, final BlockState old, final boolean isMoving) {}

	/** Drops the block entity when the block itself changes. */
	protected void onRemove(final BlockState state, final Level level, final BlockPos pos, final BlockState next, final boolean isMoving)
	{
		if(state.hasBlockEntity() && !next.is(state.getBlock()))
			level.removeBlockEntity(pos);
	}

	/** The state after the neighbour on side {@code direction} became {@code neighbor}. */
	protected BlockState updateShape(final BlockState state, final Direction direction, final BlockState neighbor, final Level level, final BlockPos pos, final BlockPos neighborPos)
	{
		return state;
	}

	protected int getSignal(final BlockState state, final BlockGetter level, final BlockPos pos, final Direction direction)
	{
		return 0;
	}

	public static class Properties
	{
		public static Properties of()
		{
			return new Properties();
		}
	}

	public abstract static class BlockStateBase
	{
		private final Block owner;
		private final Map<Property<?>, Comparable<?>> values;

		protected BlockStateBase(final Block owner, final Map<Property<?>, Comparable<?>> values)
		{
			this.owner = owner;
			this.values = Map.copyOf(values);
		}

		protected abstract BlockState asState();

		public Block getBlock()
		{
			return this.owner;
		}

		public boolean is(final Block block)
		{
			return this.owner == block;
		}

		public boolean is(final TagKey<Block> tag)
		{
			return BuiltInRegistries.BLOCK.wrapAsHolder(this.owner).is(tag);
		}

		public boolean isAir()
		{
			// Only plain air counts; vanilla also treats cave air and void air as air.
			return this.owner == Blocks.AIR;
		}

		public boolean hasBlockEntity()
		{
			return this.owner instanceof EntityBlock;
		}

		public Collection<Property<?>> getProperties()
		{
			// Order follows Map.copyOf and is unspecified; vanilla keeps the definition's order.
			return this.values.keySet();
		}

		public Map<Property<?>, Comparable<?>> getValues()
		{
			return this.values;
		}

		public boolean hasProperty(final Property<?> property)
		{
			return this.values.containsKey(property);
		}

		@SuppressWarnings("unchecked")
		public <T extends Comparable<T>> T getValue(final Property<T> property)
		{
			Comparable<?> value = this.values.get(property);
			if(value == null)
				throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.owner);
			return (T) value;
		}

		public <T extends Comparable<T>, V extends T> BlockState setValue(final Property<T> property, final V value)
		{
			if(!this.values.containsKey(property))
				throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this.owner);
			// No check here that the value is one the property allows; vanilla throws on a
			// disallowed value.
			Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(this.values);
			next.put(property, value);
			return this.owner.getStateDefinition().state(next);
		}

		public <T extends Comparable<T>> BlockState cycle(final Property<T> property)
		{
			java.util.List<T> all = java.util.List.copyOf(property.getPossibleValues());
			return this.setValue(property, all.get((all.indexOf(this.getValue(property)) + 1) % all.size()));
		}

		public ItemInteractionResult useItemOn(final ItemStack stack, final Level level, final Player player, final InteractionHand hand, final BlockHitResult hit)
		{
			return this.owner.useItemOn(stack, this.asState(), level, hit.getBlockPos(), player, hand, hit);
		}

		public InteractionResult useWithoutItem(final Level level, final Player player, final BlockHitResult hit)
		{
			return this.owner.useWithoutItem(this.asState(), level, hit.getBlockPos(), player, hit);
		}

		public void handleNeighborChanged(final Level level, final BlockPos pos, final Block neighbor, final BlockPos fromPos, final boolean isMoving)
		{
			this.owner.neighborChanged(this.asState(), level, pos, neighbor, fromPos, isMoving);
		}

		public void tick(final ServerLevel level, final BlockPos pos, final RandomSource random)
		{
			this.owner.tick(this.asState(), level, pos, random);
		}

		public void onPlace(final Level level, final BlockPos pos, final BlockState old, final boolean isMoving)
		{
			this.owner.onPlace(this.asState(), level, pos, old, isMoving);
		}

		public void onRemove(final Level level, final BlockPos pos, final BlockState next, final boolean isMoving)
		{
			this.owner.onRemove(this.asState(), level, pos, next, isMoving);
		}

		public BlockState updateShape(final Direction direction, final BlockState neighbor, final Level level, final BlockPos pos, final BlockPos neighborPos)
		{
			return this.owner.updateShape(this.asState(), direction, neighbor, level, pos, neighborPos);
		}

		public int getSignal(final BlockGetter level, final BlockPos pos, final Direction direction)
		{
			return this.owner.getSignal(this.asState(), level, pos, direction);
		}

		@Override
		public String toString()
		{
			return this.owner + (this.values.isEmpty() ? "" : this.values.entrySet().stream()
				.map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue())).sorted().collect(Collectors.joining(",", "[", "]")));
		}

		@SuppressWarnings({"unchecked", "rawtypes"})
		private static String name(final Property property, final Comparable value)
		{
			return property.getName(value);
		}
	}
}
