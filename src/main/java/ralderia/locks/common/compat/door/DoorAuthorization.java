package ralderia.locks.common.compat.door;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

/** Pure decision whether the locks covering a door allow a request; no world access. */
public final class DoorAuthorization
{
	private DoorAuthorization() {}

	public enum Request { OPEN, CLOSE }

	/** One covering lock; {@code owner} is set only when the lock carries awareness. */
	public record LockFact(int id, boolean locked, @Nullable UUID owner) {}

	/** Who asks: a verified player (in reach, same level) or automation ({@code player} null). */
	public record Actor(@Nullable UUID player)
	{
		public static final Actor AUTOMATION = new Actor(null);

		public static Actor verifiedPlayer(final UUID player)
		{
			return new Actor(player);
		}

		public boolean verified()
		{
			return this.player != null;
		}
	}

	/** {@code deniedBy} is the id of the lock that refused, or null when allowed. */
	public record Decision(boolean allowed, @Nullable Integer deniedBy)
	{
		static final Decision ALLOWED = new Decision(true, null);
	}

	/**
	 * Closing is always allowed. An opening is refused by the first locked lock, unless the actor
	 * is a verified player who is that lock's awareness owner.
	 */
	public static Decision decide(final Request request, final List<LockFact> facts, final Actor actor)
	{
		if(request == Request.CLOSE)
		{
			return Decision.ALLOWED;
		}
		for(LockFact fact : facts)
		{
			if(fact.locked() && !(actor.verified() && actor.player().equals(fact.owner())))
			{
				return new Decision(false, fact.id());
			}
		}
		return Decision.ALLOWED;
	}
}
