package ralderia.locks.common.compat.door;

/** How far a door could be read: resolved, or the reason it could not be. */
public enum DoorOutcome
{
	RESOLVED("resolved"),
	NOT_APPLICABLE("not_applicable"),
	UNSUPPORTED_VERSION("unsupported_version"),
	TOO_LARGE("too_large"),
	/** Unreadable (unloaded) or only partly present structure. */
	INCOMPLETE("incomplete"),
	/** A broken or mismatched door block, such as a leaf missing its other half. */
	MALFORMED("malformed");

	public final String id;

	DoorOutcome(final String id)
	{
		this.id = id;
	}

	public boolean resolved()
	{
		return this == RESOLVED;
	}

	public String messageKey()
	{
		return "locks.status.door." + this.id;
	}
}
