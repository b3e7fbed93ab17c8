// Stand-in for Minecraft's TrappedChestBlock.
package net.minecraft.world.level.block;

public class TrappedChestBlock extends ChestBlock
{
	/**
	 * Overrides nothing, while vanilla emits a signal from its viewer count.
	 */
	public TrappedChestBlock(final Properties properties)
	{
		super(properties);
	}
}
