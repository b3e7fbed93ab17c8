/*
 * Decides which copy of a revision-tracked record wins and tracks deleted ids as tombstones. judge
 * is a pure function of its inputs. Tombstones maps each deleted id to a revision and to the chunk
 * keys still awaiting a save without that id; add, confirmSaved and load never leave an entry with
 * an empty pending set.
 */
package ralderia.locks.common.storage;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.Iterator;
import java.util.function.IntPredicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.Tag;

/**
 * Pure revision-authority rules for revision-tracked records.
 */
public final class RecordAuthority {
    private RecordAuthority() {}

    public enum Verdict { USE_STORED, USE_COPY, DROP_DELETED, DROP_OUTSIDE }

    /** Deleted always wins; otherwise the NEWER revision wins (equality keeps the stored copy). */
    public static Verdict judge(boolean stored, long storedRevision, long copyRevision,
            boolean chunkInFootprint, boolean deleted) {
        // The checks run in this order, so the footprint only matters when a stored copy exists
        // and the copy is not newer. Stored revision 5 with copy revision 5 outside the footprint
        // gives DROP_OUTSIDE, while copy revision 6 gives USE_COPY anyway.
        if (deleted) return Verdict.DROP_DELETED;
        if (!stored) return Verdict.USE_COPY;
        if (copyRevision > storedRevision) return Verdict.USE_COPY;
        return chunkInFootprint ? Verdict.USE_STORED : Verdict.DROP_OUTSIDE;
    }

    /**
     * Tombstones for deleted record ids. A tombstone stays until every one of its pending chunks
     * has been confirmed saved without the id.
     */
    public static final class Tombstones {
        private static final String KEY_ID = "Id";
        private static final String KEY_REVISION = "Rev";
        private static final String KEY_PENDING = "Pending";

        public record Entry(long revision, LongSet pendingChunks) {}

        /**
         * Keyed by record id; an id counts as deleted exactly while it has an entry here.
         */
        private final Int2ObjectMap<Entry> entries = new Int2ObjectOpenHashMap<>();

        public boolean isDeleted(int id) { return this.entries.containsKey(id); }

        public int size() { return this.entries.size(); }

        public void add(int id, long revision, LongSet chunks) {
            Entry previous = this.entries.get(id);
            // Copying means later changes to the caller's set do not reach the tombstone.
            LongSet pending = new LongOpenHashSet(chunks);
            if (previous != null) pending.addAll(previous.pendingChunks());
            // Pending sets are unioned and the larger revision is kept: revision 3 with {a} over
            // revision 7 with {b} gives revision 7 with {a, b}. An empty set with no prior entry
            // stores nothing.
            if (pending.isEmpty()) this.entries.remove(id);
            else this.entries.put(id, new Entry(Math.max(revision, previous == null ? revision : previous.revision()), pending));
        }

        public void forget(int id) { this.entries.remove(id); }

        /**
         * @param presentInSave asked per id pending on {@code chunk} whether the saved chunk still contains it
         * @return whether any tombstone changed
         */
        public boolean confirmSaved(long chunk, IntPredicate presentInSave) {
            boolean changed = false;
            ObjectIterator<Int2ObjectMap.Entry<Entry>> iterator = this.entries.int2ObjectEntrySet().iterator();
            while (iterator.hasNext()) {
                Int2ObjectMap.Entry<Entry> e = iterator.next();
                // An id is released from this chunk only when the predicate reports that the saved
                // chunk no longer holds it.
                if (e.getValue().pendingChunks().contains(chunk) && !presentInSave.test(e.getIntKey())) {
                    e.getValue().pendingChunks().remove(chunk);
                    changed = true;
                    // Removing through the iterator drops a fully confirmed tombstone without
                    // breaking the iteration.
                    if (e.getValue().pendingChunks().isEmpty()) iterator.remove();
                }
            }
            return changed;
        }

        public ListTag save() {
            ListTag list = new ListTag();
            for (Iterator<Int2ObjectMap.Entry<Entry>> iterator = this.entries.int2ObjectEntrySet().iterator();
                    iterator.hasNext();) {
                Int2ObjectMap.Entry<Entry> e = iterator.next();
                CompoundTag tag = new CompoundTag();
                tag.putInt(KEY_ID, e.getIntKey());
                tag.putLong(KEY_REVISION, e.getValue().revision());
                tag.put(KEY_PENDING, new LongArrayTag(e.getValue().pendingChunks().toLongArray()));
                list.add(tag);
            }
            return list;
        }

        public void load(ListTag list) {
            this.entries.clear();
            for (int i = 0; i < list.size(); ++i) {
                CompoundTag tag = list.getCompound(i);
                // Entries lacking a numeric id or a long-array pending list are skipped. A missing
                // revision reads as 0, an empty pending array adds nothing, and a repeated id
                // keeps the later entry.
                if (!tag.contains(KEY_ID, Tag.TAG_ANY_NUMERIC) || !tag.contains(KEY_PENDING, Tag.TAG_LONG_ARRAY)) continue;
                LongSet pending = new LongOpenHashSet(tag.getLongArray(KEY_PENDING));
                if (!pending.isEmpty()) this.entries.put(tag.getInt(KEY_ID),
                        new Entry(tag.getLong(KEY_REVISION), pending));
            }
        }
    }
}
