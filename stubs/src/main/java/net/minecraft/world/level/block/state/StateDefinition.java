// Stand-in for Minecraft's StateDefinition: a block's properties and its canonical states.
package net.minecraft.world.level.block.state;

import java.util.*;
import javax.annotation.Nullable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S>
{
	private final Block owner;
	private final List<Property<?>> properties;
	private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();

	private StateDefinition(final Block owner, final List<Property<?>> properties)
	{
		this.owner = owner;
		this.properties = List.copyOf(properties);
	}

	public Collection<Property<?>> getProperties()
	{
		return this.properties;
	}

	@Nullable
	public Property<?> getProperty(final String name)
	{
		return this.properties.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
	}

	/** The state with the first possible value of every property. */
	@SuppressWarnings("unchecked")
	public S any()
	{
		Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
		for(Property<?> p : this.properties)
			values.put(p, p.getPossibleValues().iterator().next());
		return (S) this.state(values);
	}

	/** The one shared state instance for these values. */
	synchronized BlockState state(final Map<Property<?>, Comparable<?>> values)
	{
		// States are made on first request; Minecraft builds every combination when the definition
		// is created.
		return this.states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this.owner, values));
	}

	public static class Builder<O, S>
	{
		private final Block owner;
		private final List<Property<?>> properties = new ArrayList<>();

		public Builder(final O owner)
		{
			this.owner = (Block) owner;
		}

		public Builder<O, S> add(final Property<?>... properties)
		{
			// No check for repeated or malformed names, which Minecraft's builder rejects.
			this.properties.addAll(List.of(properties));
			return this;
		}

		public StateDefinition<O, S> create()
		{
			return new StateDefinition<>(this.owner, this.properties);
		}
	}
}
