// Stand-in for brigadier's ArgumentBuilder: a node of the command tree with its children, kept as built.
package com.mojang.brigadier.builder;

import java.util.*;
import java.util.function.Predicate;

import com.mojang.brigadier.*;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>>
{
	private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
	private Command<S> command;
	private Predicate<S> requirement = s -> true;

	protected abstract T getThis();

	/** Reads this node's token at the reader's cursor, storing an argument's value; throws when it does not match. */
	public abstract void parse(StringReader reader, Map<String, Object> args) throws CommandSyntaxException;

	public T then(final ArgumentBuilder<S, ?> argument)
	{
		this.arguments.add(argument);
		return getThis();
	}

	public T executes(final Command<S> command)
	{
		this.command = command;
		return getThis();
	}

	public T requires(final Predicate<S> requirement)
	{
		this.requirement = requirement;
		return getThis();
	}

	public List<ArgumentBuilder<S, ?>> getArguments() { return this.arguments; }
	public Command<S> getCommand() { return this.command; }
	public Predicate<S> getRequirement() { return this.requirement; }
}
