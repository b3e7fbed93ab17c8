// Stand-in for Minecraft's ChunkStatus: generation stages; loaded chunks here are always FULL.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus
{
	public static final ChunkStatus EMPTY = new ChunkStatus("empty");
	public static final ChunkStatus FEATURES = new ChunkStatus("features");
	public static final ChunkStatus FULL = new ChunkStatus("full");

	private final String name;

	private ChunkStatus(final String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return this.name;
	}
}
