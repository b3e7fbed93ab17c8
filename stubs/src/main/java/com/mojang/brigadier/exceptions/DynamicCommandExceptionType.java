// Stand-in for brigadier's DynamicCommandExceptionType: only what the mod calls.
package com.mojang.brigadier.exceptions;

import java.util.function.Function;

import com.mojang.brigadier.Message;

public class DynamicCommandExceptionType
{
	private final Function<Object, Message> function;

	public DynamicCommandExceptionType(final Function<Object, Message> function)
	{
		this.function = function;
	}

	public CommandSyntaxException create(final Object arg)
	{
		// The exception gets no exception type, unlike brigadier's, which passes this.
		return new CommandSyntaxException(this.function.apply(arg));
	}
}
