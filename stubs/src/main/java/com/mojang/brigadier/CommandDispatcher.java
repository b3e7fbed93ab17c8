// Stand-in for brigadier's CommandDispatcher: parses a command line against the registered trees and runs it.
package com.mojang.brigadier;

import java.util.*;

import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S>
{
	private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

	public LiteralArgumentBuilder<S> register(final LiteralArgumentBuilder<S> command)
	{
		this.roots.add(command);
		return command;
	}

	/**
	 * Parses the space-separated input, trying the children of each node in order (backtracking when a
	 * branch fails further on), and runs the command of the node the input ends on.
	 */
	public int execute(final String input, final S source) throws CommandSyntaxException
	{
		StringReader reader = new StringReader(input);
		Map<String, Object> args = new HashMap<>();
		Command<S> command = parse(this.roots, reader, source, args);
		return command.run(new CommandContext<>(source, args));
	}

	private Command<S> parse(final List<ArgumentBuilder<S, ?>> children, final StringReader reader, final S source, final Map<String, Object> args) throws CommandSyntaxException
	{
		int start = reader.getCursor();
		CommandSyntaxException error = null;
		for(ArgumentBuilder<S, ?> child : children)
		{
			if(!child.getRequirement().test(source))
				continue;
			reader.setCursor(start);
			Map<String, Object> branch = new HashMap<>(args);
			try
			{
				child.parse(reader, branch);
				Command<S> command;
				if(reader.canRead())
				{
					if(reader.peek() != ' ')
						throw reader.error("Expected whitespace to end one argument, but found trailing data");
					reader.skip();
					command = parse(child.getArguments(), reader, source, branch);
				}
				else if((command = child.getCommand()) == null)
					throw reader.error("Unknown or incomplete command");
				args.putAll(branch);
				return command;
			}
			catch(CommandSyntaxException e)
			{
				if(error == null || e.getCursor() > error.getCursor())
					error = e;
			}
		}
		reader.setCursor(start);
		throw error != null ? error : reader.error("Unknown or incomplete command");
	}
}
