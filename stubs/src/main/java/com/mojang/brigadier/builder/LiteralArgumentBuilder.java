// Stand-in for brigadier's LiteralArgumentBuilder: only what the mod calls.
package com.mojang.brigadier.builder;

import java.util.Map;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>>
{
	private final String literal;

	protected LiteralArgumentBuilder(final String literal)
	{
		this.literal = literal;
	}

	public static <S> LiteralArgumentBuilder<S> literal(final String name)
	{
		return new LiteralArgumentBuilder<>(name);
	}

	@Override
	protected LiteralArgumentBuilder<S> getThis() { return this; }

	@Override
	public void parse(final StringReader reader, final Map<String, Object> args) throws CommandSyntaxException
	{
		int start = reader.getCursor();
		if(!reader.readUnquotedString().equals(this.literal))
		{
			reader.setCursor(start);
			// Brigadier's literal node throws "Expected literal" with the literal rather than this
			// message.
			throw reader.error("Unknown or incomplete command");
		}
	}
}
