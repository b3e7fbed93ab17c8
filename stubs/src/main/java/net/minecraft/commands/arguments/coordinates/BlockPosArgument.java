// Stand-in for Minecraft's BlockPosArgument: "x y z" with whole numbers or ~ offsets from the source's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates>
{
	public static BlockPosArgument blockPos()
	{
		return new BlockPosArgument();
	}

	public static BlockPos getBlockPos(final CommandContext<CommandSourceStack> context, final String name) throws CommandSyntaxException
	{
		return context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
	}

	@Override
	public Coordinates parse(final StringReader reader) throws CommandSyntaxException
	{
		// Only absolute and ~ coordinates parse here; Minecraft's also takes ^ local coordinates,
		// measured from where the source faces.
		int start = reader.getCursor();
		WorldCoordinate x = WorldCoordinate.parse(reader);
		WorldCoordinate y = next(reader, start);
		WorldCoordinate z = next(reader, start);
		return new Coordinates(x, y, z);
	}

	private static WorldCoordinate next(final StringReader reader, final int start) throws CommandSyntaxException
	{
		if(!reader.canRead() || reader.peek() != ' ')
		{
			reader.setCursor(start);
			throw reader.error("Incomplete (expected 3 coordinates)");
		}
		reader.skip();
		return WorldCoordinate.parse(reader);
	}

	/** One axis: an absolute whole number, or "~" with an optional offset from the source's position. */
	public record WorldCoordinate(boolean relative, double value)
	{
		static WorldCoordinate parse(final StringReader reader) throws CommandSyntaxException
		{
			if(reader.canRead() && reader.peek() == '~')
			{
				reader.skip();
				return new WorldCoordinate(true, reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0);
			}
			if(!reader.canRead() || reader.peek() == ' ')
				throw reader.error("Expected a coordinate");
			return new WorldCoordinate(false, reader.readInt());
		}

		double get(final double base)
		{
			return this.relative ? base + this.value : this.value;
		}
	}

	public record Coordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z)
	{
		public BlockPos getBlockPos(final CommandSourceStack source)
		{
			Vec3 at = source.getPosition();
			return BlockPos.containing(this.x.get(at.x), this.y.get(at.y), this.z.get(at.z));
		}
	}
}
