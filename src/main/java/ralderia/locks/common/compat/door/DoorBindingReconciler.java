package ralderia.locks.common.compat.door;

import it.unimi.dsi.fastutil.ints.IntIterator;
import it.unimi.dsi.fastutil.ints.IntLinkedOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.HashMap;
import java.util.Map;

import ralderia.locks.Locks;
import ralderia.locks.common.storage.LockableHandler;
import ralderia.locks.common.storage.LocksLevelServices;
import ralderia.locks.common.util.Lockable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

/**
 * Deferred membership reconciliation.
 *
 * <p>Requests are queued per dimension and processed on the next {@link #tick}.
 * A door whose geometry update cannot be applied is retried a bounded number of
 * times; after that it stops, leaving the existing bindings in place.
 */
public final class DoorBindingReconciler
{
    private DoorBindingReconciler() {}

    /**
     * Requests are kept per dimension in an insertion-ordered int set, so repeated requests for
     * one lock before the next tick collapse into a single reconcile.
     */
    private static final Map<ResourceKey<Level>, IntSet> PENDING = new HashMap<>();
    /**
     * Counts rejected geometry updates per dimension and lock id; an entry is removed on a
     * successful update or when retrying stops.
     */
    private static final Map<ResourceKey<Level>, Map<Integer, Integer>> RETRIES = new HashMap<>();

    /**
     * Failures 1 to 20 re-queue the lock; the 21st stops retrying and clears its counter.
     */
    private static final int MAX_RETRIES = 20;

    /** Queue {@code lockableId} for reconciliation on the next {@link #tick}. */
    public static void request(ServerLevel level, int lockableId)
    {
        PENDING.computeIfAbsent(level.dimension(), key -> new IntLinkedOpenHashSet()).add(lockableId);
    }

    /** Drain pending requests. */
    public static void tick(MinecraftServer server)
    {
        if(PENDING.isEmpty()) return;
        // Take a snapshot and clear the queue first, so retry() re-queueing during this loop lands
        // in PENDING for the next tick instead of the map being iterated.
        Map<ResourceKey<Level>, IntSet> batch = new HashMap<>(PENDING);
        PENDING.clear();
        for(Map.Entry<ResourceKey<Level>, IntSet> entry : batch.entrySet())
        {
            ServerLevel level = server.getLevel(entry.getKey());
            // If the dimension is not loaded, its requests are dropped, not kept.
            if(level == null) continue;
            LockableHandler handler = LocksLevelServices.getExisting(level);
            if(handler == null) continue;
            for(IntIterator iterator = entry.getValue().iterator(); iterator.hasNext(); )
            {
                int id = iterator.nextInt();
                Lockable lkb = handler.getLoaded().get(id);
                // The lock was removed or unbound since it was queued; nothing to reconcile.
                if(lkb == null || lkb.binding == null) continue;
                try
                {
                    reconcile(level, handler, lkb);
                }
                catch(RuntimeException e)
                {
                    // A failure must not take the lock down — log, then keep the lock intact.
                    Locks.LOGGER.error("Reconciling door lock {} failed; keeping it unchanged", id, e);
                }
            }
        }
    }

    /** Drop all queued work and retry counters. */
    public static void clear()
    {
        PENDING.clear();
        RETRIES.clear();
    }

    /**
     * A null result means the door is gone and the lock is dropped. An incomplete door or an
     * adapter failure leaves the lock as is, without counting a retry.
     */
    private static void reconcile(ServerLevel level, LockableHandler handler, Lockable lkb)
    {
        DoorBinding binding = lkb.binding;
        DoorAdapter adapter = DoorAdapterRegistry.forProvider(binding.provider);
        if(adapter == null) return;

        DoorBinding next;
        try
        {
            next = adapter.reconcile(level, binding);
        }
        catch(DoorAdapter.IncompleteException e)
        {
            // The door's members are not assembled yet; leave the lock unchanged.
            return;
        }
        catch(RuntimeException e)
        {
            Locks.LOGGER.warn("Could not reconcile door lock {} ({}); keeping it unchanged", lkb.id, binding, e);
            return;
        }

        if(next == null)
        {
            drop(level, handler, lkb);
            return;
        }
        // Unchanged geometry needs no update, and the retry counter is left as it is.
        if(next == binding || next.sameGeometry(binding))
        {
            return;
        }
        if(!handler.updateGeometry(lkb, next))
        {
            // Bounded retry when the geometry update is not accepted.
            retry(level, handler, lkb, binding);
            return;
        }
        // A successful update resets the counter, so later rejections start again from zero.
        Map<Integer, Integer> retries = RETRIES.get(level.dimension());
        if(retries != null)
        {
            retries.remove(lkb.id);
        }
        DoorCompat.diagnostic("reconciled:" + lkb.id,
            "Door lock {} now has {} members (revision {})", lkb.id, next.memberCount(), next.revision);
    }

    private static void retry(ServerLevel level, LockableHandler handler, Lockable lkb, DoorBinding binding)
    {
        Map<Integer, Integer> retries = RETRIES.computeIfAbsent(level.dimension(), key -> new HashMap<>());
        int attempts = retries.merge(lkb.id, 1, Integer::sum);
        if(attempts <= MAX_RETRIES)
        {
            request(level, lkb.id);
        }
        else
        {
            retries.remove(lkb.id);
        }
    }

    /**
     * The door no longer exists: drop the lock as an item at the door's anchor
     * and remove the lock.
     */
    private static void drop(ServerLevel level, LockableHandler handler, Lockable lkb)
    {
        // Read the anchor before remove(), while the binding is still attached.
        BlockPos at = lkb.binding.anchorPos();
        level.playSound(null, at, SoundEvents.ITEM_BREAK, SoundSource.BLOCKS, 0.8f, 0.8f + level.random.nextFloat() * 0.4f);
        // The +0.5 offsets spawn the item at the centre of the anchor block.
        level.addFreshEntity(new ItemEntity(level, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, lkb.stack));
        handler.remove(lkb.id);
    }
}
