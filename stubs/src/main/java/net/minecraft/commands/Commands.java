// Stand-in for Minecraft's Commands: the server's command dispatcher and the node builders.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

public class Commands
{
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	public static LiteralArgumentBuilder<CommandSourceStack> literal(final String name)
	{
		return LiteralArgumentBuilder.literal(name);
	}

	public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(final String name, final ArgumentType<T> type)
	{
		return RequiredArgumentBuilder.argument(name, type);
	}

	public CommandDispatcher<CommandSourceStack> getDispatcher() { return this.dispatcher; }

	/** Runs the command line (a leading slash is dropped); a syntax error goes back to the source as a failure. */
	public void performPrefixedCommand(final CommandSourceStack source, final String command)
	{
		try
		{
			this.dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
		}
		catch(CommandSyntaxException e)
		{
			source.sendFailure(e.getRawMessage() instanceof Component message ? message : Component.literal(e.getMessage()));
		}
	}
}
