// Stand-in for Minecraft's ResourceLocationArgument: a namespaced id argument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's class, which lists example ids for the argument, this stub does not override
 * getExamples, so brigadier's default of no examples applies.
 */
public class ResourceLocationArgument implements ArgumentType<ResourceLocation>
{
	public static ResourceLocationArgument id()
	{
		return new ResourceLocationArgument();
	}

	public static ResourceLocation getId(final CommandContext<CommandSourceStack> context, final String name)
	{
		return context.getArgument(name, ResourceLocation.class);
	}

	/** Reads the id's characters; the id must be valid. */
	static ResourceLocation read(final StringReader reader) throws CommandSyntaxException
	{
		int start = reader.getCursor();
		while(reader.canRead() && ResourceLocation.isAllowedInResourceLocation(reader.peek()))
			reader.skip();
		ResourceLocation id = ResourceLocation.tryParse(reader.getString().substring(start, reader.getCursor()));
		if(id == null)
		{
			reader.setCursor(start);
			throw reader.error("Invalid ID");
		}
		return id;
	}

	@Override
	public ResourceLocation parse(final StringReader reader) throws CommandSyntaxException
	{
		return read(reader);
	}
}
