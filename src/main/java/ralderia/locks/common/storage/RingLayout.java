/*
 * decode fills a fixed-size slot array from a list of compounds tagged with KEY_SLOT and returns
 * it in a Decoded record, whose at method casts a slot's value back to the decoder's type.
 */
package ralderia.locks.common.storage;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.Arrays;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Slot-addressed NBT list decoding. Every decoded record remembers its source-list position;
 * entries that are not compounds, have a missing, non-integral, out-of-range or duplicate slot,
 * or fail to decode are reported by their list index.
 */
public final class RingLayout {
    public static final String KEY_SLOT = "Slot";

    private RingLayout() {}

    public record Decoded<T>(Object[] bySlot, int[] listIndex, IntList rejected) {
        @SuppressWarnings("unchecked")
        public T at(int slot) { return (T) this.bySlot[slot]; }
    }

    public static <T> Decoded<T> decode(ListTag list, int size, Function<CompoundTag, T> decoder) {
        Object[] bySlot = new Object[size];
        int[] listIndex = new int[size];
        // -1 marks a free slot, and a duplicate slot is found by seeing it already set.
        Arrays.fill(listIndex, -1);
        IntArrayList rejected = new IntArrayList();
        for (int i = 0; i < list.size(); ++i) {
            Tag raw = list.get(i);
            if (!(raw instanceof CompoundTag entry) || !entry.contains(KEY_SLOT, Tag.TAG_ANY_NUMERIC)) {
                rejected.add(i);
                continue;
            }
            long slot = entry.getLong(KEY_SLOT);
            // Comparing the long and double readings rejects fractional slots; for example 2.5
            // reads as long 2 but as double 2.5.
            double exact = entry.getDouble(KEY_SLOT);
            // The range test runs before listIndex is indexed. A repeated slot keeps the first
            // entry that decoded, since a failed decode leaves the slot at -1.
            if (slot < 0L || slot >= size || exact != (double) slot || listIndex[(int) slot] != -1) {
                rejected.add(i);
                continue;
            }
            T value = decoder.apply(entry);
            // A null from the decoder rejects the entry and leaves its slot free for a later
            // entry.
            if (value == null) rejected.add(i);
            else {
                bySlot[(int) slot] = value;
                listIndex[(int) slot] = i;
            }
        }
        return new Decoded<>(bySlot, listIndex, rejected);
    }
}
