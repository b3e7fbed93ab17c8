// Stand-in for brigadier's RequiredArgumentBuilder: only what the mod calls.
package com.mojang.brigadier.builder;

import java.util.Map;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>>
{
	private final String name;
	private final ArgumentType<T> type;
	private SuggestionProvider<S> suggestionsProvider;

	private RequiredArgumentBuilder(final String name, final ArgumentType<T> type)
	{
		this.name = name;
		this.type = type;
	}

	public static <S, T> RequiredArgumentBuilder<S, T> argument(final String name, final ArgumentType<T> type)
	{
		return new RequiredArgumentBuilder<>(name, type);
	}

	public RequiredArgumentBuilder<S, T> suggests(final SuggestionProvider<S> provider)
	{
		// The provider is only stored, since this dispatcher has no completion request; brigadier
		// calls the provider when suggestions are asked for.
		this.suggestionsProvider = provider;
		return this;
	}

	public SuggestionProvider<S> getSuggestionsProvider() { return this.suggestionsProvider; }

	@Override
	protected RequiredArgumentBuilder<S, T> getThis() { return this; }

	@Override
	public void parse(final StringReader reader, final Map<String, Object> args) throws CommandSyntaxException
	{
		args.put(this.name, this.type.parse(reader));
	}
}
