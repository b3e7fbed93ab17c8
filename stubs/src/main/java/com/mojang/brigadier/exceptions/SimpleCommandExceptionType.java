// Stand-in for brigadier's SimpleCommandExceptionType: only what the mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class SimpleCommandExceptionType
{
	private final Message message;

	public SimpleCommandExceptionType(final Message message)
	{
		this.message = message;
	}

	public CommandSyntaxException create()
	{
		return new CommandSyntaxException(this.message);
	}
}
