// Stand-in for Minecraft's ChunkStatus: generation stages in order; loaded chunks here are always FULL.
package net.minecraft.world.level.chunk.status;

public final class ChunkStatus
{
	public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
	public static final ChunkStatus FEATURES = new ChunkStatus("features", 1);
	public static final ChunkStatus FULL = new ChunkStatus("full", 2);

	private final String name;
	private final int index;

	private ChunkStatus(final String name, final int index)
	{
		this.name = name;
		this.index = index;
	}

	public boolean isOrAfter(final ChunkStatus status)
	{
		return this.index >= status.index;
	}

	@Override
	public String toString()
	{
		return this.name;
	}
}
