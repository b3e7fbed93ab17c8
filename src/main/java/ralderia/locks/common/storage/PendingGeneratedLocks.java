/*
 * Keeps, per chunk, up to MAX_RECORDS PendingGeneratedLock records plus a finalization flag, as a
 * NeoForge data attachment reached through LocksAttachments.PENDING_GENERATED_LOCKS. Each instance
 * method synchronizes on the instance, so the flag, the records and their NBT form change under
 * one lock. SERIALIZER saves through serializeNBT and loads through deserializeNBT, and both keep
 * the MAX_RECORDS bound.
 */
package ralderia.locks.common.storage;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import ralderia.locks.common.init.LocksAttachments;
import ralderia.locks.common.worldgen.locks.PendingGeneratedLock;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/**
 * Bounded set of pending generated-lock records, together with a flag telling whether
 * finalization is still pending.
 */
public final class PendingGeneratedLocks {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("locks", "pending_generated_locks");
    /** Upper bound on the number of stored records. */
    public static final int MAX_RECORDS = 64;
    public static final int VERSION = 1;

    private static final String KEY_VERSION = "V";
    private static final String KEY_FINALIZE = "Finalize";
    private static final String KEY_RECORDS = "Records";

    /** Saved with the chunk; nothing is written while nothing is pending and there are no records. */
    public static final IAttachmentSerializer<CompoundTag, PendingGeneratedLocks> SERIALIZER = new IAttachmentSerializer<>() {
        @Override
        public PendingGeneratedLocks read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
            // A fresh instance starts with the flag false and no records, so keys absent from the
            // tag leave those defaults.
            PendingGeneratedLocks pending = new PendingGeneratedLocks();
            pending.deserializeNBT(tag);
            return pending;
        }

        @Override
        public @Nullable CompoundTag write(PendingGeneratedLocks attachment, HolderLookup.Provider provider) {
            CompoundTag nbt = attachment.serializeNBT();
            return nbt.isEmpty() ? null : nbt;
        }
    };

    /** Creates the attachment when absent. */
    public static PendingGeneratedLocks get(ChunkAccess chunk) { return chunk.getData(LocksAttachments.PENDING_GENERATED_LOCKS.get()); }

    /** Leaves a chunk without data untouched. */
    @Nullable
    public static PendingGeneratedLocks getExisting(ChunkAccess chunk) {
        return chunk.hasData(LocksAttachments.PENDING_GENERATED_LOCKS.get()) ? chunk.getData(LocksAttachments.PENDING_GENERATED_LOCKS.get()) : null;
    }

    private boolean finalizationPending;
    /**
     * Keeps insertion order; add keeps the anchors unique.
     */
    private final List<PendingGeneratedLock> records = new ArrayList<>();

    public synchronized boolean isFinalizationPending() { return this.finalizationPending; }

    public synchronized void markFinalizationPending() { this.finalizationPending = true; }

    public synchronized void clearFinalizationPending() { this.finalizationPending = false; }

    public synchronized boolean isEmpty() { return this.records.isEmpty(); }

    /** Point-in-time immutable copy of the records. */
    public synchronized List<PendingGeneratedLock> snapshot() { return List.copyOf(this.records); }

    /** @return false when a record with the same anchor is already present or {@link #MAX_RECORDS} is reached */
    public synchronized boolean add(PendingGeneratedLock record) {
        // The size check runs before the anchor scan, so a full list rejects even a record with a
        // new anchor.
        if (this.records.size() >= MAX_RECORDS) return false;
        for (PendingGeneratedLock existing : this.records) {
            if (existing.anchor().equals(record.anchor())) return false;
        }
        this.records.add(record);
        return true;
    }

    /**
     * List.remove matches by equals, so removal depends on PendingGeneratedLock.equals rather than
     * on the anchor alone.
     */
    public synchronized boolean remove(PendingGeneratedLock record) { return this.records.remove(record); }

    public synchronized CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        // An empty tag here is what lets SERIALIZER return null and skip writing.
        if (!this.finalizationPending && this.records.isEmpty()) return nbt;
        nbt.putInt(KEY_VERSION, VERSION);
        if (this.finalizationPending) nbt.putBoolean(KEY_FINALIZE, true);
        ListTag list = new ListTag();
        for (PendingGeneratedLock record : this.records) list.add(record.toNbt());
        // The records key is left out when there are none, so a chunk with only the flag set saves
        // just V and Finalize.
        if (!list.isEmpty()) nbt.put(KEY_RECORDS, list);
        return nbt;
    }

    public synchronized void deserializeNBT(CompoundTag nbt) {
        // Missing keys read as false and as an empty list, so an empty tag resets the instance to
        // its defaults.
        this.finalizationPending = nbt.getBoolean(KEY_FINALIZE);
        this.records.clear();
        ListTag list = nbt.getList(KEY_RECORDS, Tag.TAG_COMPOUND);
        // Stops once MAX_RECORDS entries are kept, so 70 valid entries keep the first 64. Entries
        // for which fromNbt returns null are skipped and do not count toward the bound.
        for (int i = 0; i < list.size() && this.records.size() < MAX_RECORDS; ++i) {
            PendingGeneratedLock record = PendingGeneratedLock.fromNbt(list.getCompound(i));
            if (record != null) this.records.add(record);
        }
    }
}
