package ralderia.locks.common.worldgen.locks;

import javax.annotation.Nullable;

/** Which pass decided a generated lock. The id is persisted in pending records and keys the stats. */
public enum GenerationOrigin
{
	WORLDGEN_FEATURE("worldgen_feature", true),
	NEW_CHUNK_FINALIZATION("new_chunk_finalization", true),
	/** A synchronous pass over chunks that were already loaded; their stored items are never trusted. */
	REGION_PASS("region_pass", false);

	public final String id;
	/** Whether the pass runs on a freshly generated chunk, whose stored items can be trusted. */
	public final boolean freshChunk;

	GenerationOrigin(final String id, final boolean freshChunk)
	{
		this.id = id;
		this.freshChunk = freshChunk;
	}

	@Nullable
	public static GenerationOrigin byId(final String id)
	{
		for(GenerationOrigin origin : values())
			if(origin.id.equals(id))
				return origin;
		return null;
	}
}
