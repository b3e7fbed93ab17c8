// Stand-in for brigadier's CommandContext: the source and the parsed arguments of one command.
package com.mojang.brigadier.context;

import java.util.Map;

public class CommandContext<S>
{
	private final S source;
	private final Map<String, Object> arguments;

	public CommandContext(final S source, final Map<String, Object> arguments)
	{
		this.source = source;
		this.arguments = arguments;
	}

	public S getSource() { return this.source; }

	public <V> V getArgument(final String name, final Class<V> type)
	{
		Object value = this.arguments.get(name);
		if(value == null)
			throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
		// int.class never matches here; brigadier maps primitive classes to their wrappers first.
		if(!type.isInstance(value))
			throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + type);
		return type.cast(value);
	}
}
