// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase
{
	public BlockState(final Block owner, final Map<Property<?>, Comparable<?>> values)
	{
		super(owner, values);
	}

	@Override
	protected BlockState asState()
	{
		return this;
	}
}
