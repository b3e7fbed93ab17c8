package ralderia.locks.common.util;

/** Where a lock record came from; stored with the record. */
public enum LockOrigin
{
	/** Placed by a player with a lock item; also the origin of records saved without one. */
	PLAYER("player"),
	COMMAND("command"),
	WORLDGEN("worldgen");

	private final String id;

	LockOrigin(final String id)
	{
		this.id = id;
	}

	public String id()
	{
		return this.id;
	}

	/** The origin with this id; an unknown or missing id reads as {@link #PLAYER}. */
	public static LockOrigin byId(final String id)
	{
		for(LockOrigin origin : values())
			if(origin.id.equals(id))
				return origin;
		return PLAYER;
	}
}
