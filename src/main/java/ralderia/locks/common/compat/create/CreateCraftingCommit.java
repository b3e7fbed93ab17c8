package ralderia.locks.common.compat.create;

import net.minecraft.world.item.ItemStack;

/**
 * Thread-scoped context that passes key pairing remainders to the sink of the active mechanical
 * crafter craft.
 */
public final class CreateCraftingCommit
{
    private CreateCraftingCommit() {}

    /** Receives the remainders of the active craft. */
    public interface Sink
    {
        void acceptSourceRemainder(ItemStack remainder);
    }

    private static final ThreadLocal<Sink> ACTIVE = new ThreadLocal<>();

    public static void begin(Sink sink)
    {
        // Replaces any sink already set on this thread; begins do not nest.
        ACTIVE.set(sink);
    }

    public static void end()
    {
        ACTIVE.remove();
    }

    /** Passes a copy of a non-empty remainder to the active sink, if any. */
    public static void recordPairing(ItemStack remainder)
    {
        Sink sink = ACTIVE.get();
        // With no active sink the remainder is dropped. The copy keeps the sink from sharing the
        // caller's stack.
        if(sink != null && !remainder.isEmpty())
            sink.acceptSourceRemainder(remainder.copy());
    }

    /** Clears this thread's active sink. */
    public static void clearThread()
    {
        ACTIVE.remove();
    }
}
