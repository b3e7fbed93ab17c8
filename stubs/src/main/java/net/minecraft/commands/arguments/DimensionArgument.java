// Stand-in for Minecraft's DimensionArgument: a dimension id, resolved to the server's level.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.*;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.*;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.*;
import net.minecraft.server.level.ServerLevel;

/**
 * No suggestions are offered here, unlike Minecraft's, which suggests the server's dimension ids.
 */
public class DimensionArgument implements ArgumentType<ResourceLocation>
{
	private static final DynamicCommandExceptionType INVALID = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown dimension '" + id + "'"));

	public static DimensionArgument dimension()
	{
		return new DimensionArgument();
	}

	public static ServerLevel getDimension(final CommandContext<CommandSourceStack> context, final String name) throws CommandSyntaxException
	{
		ResourceLocation id = context.getArgument(name, ResourceLocation.class);
		ServerLevel level = context.getSource().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
		if(level == null)
			throw INVALID.create(id);
		return level;
	}

	@Override
	public ResourceLocation parse(final StringReader reader) throws CommandSyntaxException
	{
		return ResourceLocationArgument.read(reader);
	}
}
