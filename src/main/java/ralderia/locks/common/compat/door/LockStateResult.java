package ralderia.locks.common.compat.door;

/** Result of bringing a door into the state a lock needs (closed), or of a lock state change. */
public enum LockStateResult
{
	SUCCESS("success"),
	ALREADY_CLOSED("already_closed"),
	UNSUPPORTED("unsupported"),
	OBSTRUCTED("obstructed"),
	INCOMPLETE("incomplete"),
	TOO_LARGE("too_large"),
	CONFLICT("conflict");

	public final String id;

	LockStateResult(final String id)
	{
		this.id = id;
	}

	/** A door that was already closed counts as a success, so a locked lock can go on it. */
	public boolean succeeded()
	{
		return this == SUCCESS || this == ALREADY_CLOSED;
	}

	public String messageKey()
	{
		return "locks.status.door." + this.id;
	}

	/** The closing result for a door that did not resolve. */
	public static LockStateResult fromOutcome(final DoorOutcome outcome)
	{
		return switch(outcome)
		{
			case INCOMPLETE, MALFORMED -> INCOMPLETE;
			case TOO_LARGE -> TOO_LARGE;
			default -> UNSUPPORTED;
		};
	}
}
