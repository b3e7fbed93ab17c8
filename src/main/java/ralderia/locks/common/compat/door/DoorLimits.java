package ralderia.locks.common.compat.door;

/**
 * Ceilings for door member discovery, writes and simulation steps of a single operation.
 * Configured values are clamped to the hard maxima.
 */
public record DoorLimits(int maxMembers, int maxOperationBlocks, int maxSpan)
{
    /**
     * Configured values above these are cut down to them.
     */
    public static final int HARD_MAX_MEMBERS = 4096;
    public static final int HARD_MAX_OPERATION_BLOCKS = 8192;
    public static final int HARD_MAX_SPAN = 256;

    public static final DoorLimits DEFAULTS = new DoorLimits(1024, 2048, 64);

    public DoorLimits
    {
        // Zero or negative values become 1. For example, a configured 10000 members becomes 4096.
        maxMembers = clamp(maxMembers, 1, HARD_MAX_MEMBERS);
        maxOperationBlocks = clamp(maxOperationBlocks, 1, HARD_MAX_OPERATION_BLOCKS);
        maxSpan = clamp(maxSpan, 1, HARD_MAX_SPAN);
    }

    /** One operation's cumulative member, write and step allowance. */
    public Budget budget()
    {
        return new Budget(this);
    }

    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }

    // ------------------------------------------------------------------------------------

    public boolean withinSpan(int a, int b) { return Math.abs((long) a - b) < this.maxSpan; }

    /**
     * Mutable and meant for a single operation. Create a fresh one per operation with budget().
     */
    public static final class Budget
    {
        public final DoorLimits limits;
        /**
         * The counters keep increasing after exhaustion, and long keeps them from wrapping.
         */
        private long members, writes, steps;
        private boolean exhausted;

        private Budget(DoorLimits limits) { this.limits = limits; }

        /** Cumulative member meter. {@code false} once the ceiling is exceeded, and permanently. */
        public boolean member() { if(++this.members > this.limits.maxMembers) exhausted = true; return !exhausted; }

        /** Cumulative write meter. */
        public boolean write() { if(++this.writes > this.limits.maxOperationBlocks) exhausted = true; return !exhausted; }

        /** Cumulative step meter, capped at 32 times the sum of the member and write limits. */
        public boolean step()
        {
            // With the defaults this is 32 × (1024 + 2048) = 98,304 steps. At the hard maxima it
            // is 32 × (4096 + 8192) = 393,216.
            long ceiling = 32L * ((long) this.limits.maxMembers + this.limits.maxOperationBlocks);
            if(++this.steps > ceiling) exhausted = true;
            return !exhausted;
        }

        public boolean exhausted() { return this.exhausted; }

        public long members() { return this.members; }

        public long writes() { return this.writes; }
    }
}
