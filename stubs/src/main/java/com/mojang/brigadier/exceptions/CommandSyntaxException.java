// Stand-in for brigadier's CommandSyntaxException: only what the mod calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception
{
	private final Message message;
	private final int cursor;

	public CommandSyntaxException(final Message message)
	{
		this(message, -1);
	}

	public CommandSyntaxException(final Message message, final int cursor)
	{
		// getMessage gives bare text; brigadier's appends position and context.
		super(message.getString(), null, false, false);
		this.message = message;
		this.cursor = cursor;
	}

	public Message getRawMessage() { return this.message; }
	public int getCursor() { return this.cursor; }
}
