package ralderia.locks.common.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.UUID;

import javax.annotation.Nullable;

import ralderia.locks.common.init.LocksDataComponents;
import ralderia.locks.common.key.Credential;
import ralderia.locks.common.migration.LegacyStacks;
import ralderia.locks.common.storage.KeyRingInventory;
import ralderia.locks.common.storage.RingLayout;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * All reads and writes of mod-specific item data.
 *
 * <p>Modern state is written to the dedicated data components. Reads check the dedicated component
 * first and fall back to the legacy custom-data key to stay correct on stacks that have not been
 * load-migrated.
 */
public final class LocksItemData
{
	/** Legacy tag keys, used for migration and the legacy-key removal paths. */
	public static final String KEY_ID = "Id";
	public static final String KEY_OPEN = "Open";
	public static final String KEY_LENGTH = "Length";
	public static final String KEY_OWNER = "Owner";
	public static final String KEY_STRENGTH = "Strength";
	public static final String KEY_ITEMS = "Items";
	public static final String KEY_SLOT = "Slot";

	private LocksItemData() {}

	/** The unmigrated tag, or null when the stack carries no custom data. Compatibility path. */
	@Nullable
	@SuppressWarnings("deprecation")
	private static CompoundTag legacyTag(ItemStack stack)
	{
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		// getUnsafe exposes the component's own tag, so this class only reads it and changes
		// custom data through CustomData.update.
		return data == null ? null : data.getUnsafe();
	}

	/** Reads the credential, preferring the typed components and falling back to the legacy custom data. */
	public static Credential.Read readCredential(ItemStack stack)
	{
		// An empty stack reads as if it had no tag at all.
		if(stack.isEmpty())
			return Credential.read(null);
		// The UUID credential wins over the integer lock id when both are present; typed values
		// count as valid without further checks.
		UUID modern = stack.get(LocksDataComponents.CREDENTIAL.get());
		if(modern != null)
			return new Credential.Read(Credential.Status.VALID, new Credential.Modern(modern));
		Integer legacy = stack.get(LocksDataComponents.LOCK_ID.get());
		if(legacy != null)
			return new Credential.Read(Credential.Status.VALID, new Credential.Legacy(legacy));
		return Credential.read(legacyTag(stack));
	}

	/** Writes the credential to a dedicated field and strips the credential keys from custom data. */
	public static void writeCredential(ItemStack stack, Credential credential)
	{
		// Setting one typed field removes the other, so after a write the stack never holds both a
		// UUID and an integer id.
		if(credential instanceof Credential.Legacy legacy)
		{
			stack.remove(LocksDataComponents.CREDENTIAL.get());
			stack.set(LocksDataComponents.LOCK_ID.get(), legacy.value());
		}
		else if(credential instanceof Credential.Modern modern)
		{
			stack.remove(LocksDataComponents.LOCK_ID.get());
			stack.set(LocksDataComponents.CREDENTIAL.get(), modern.value());
		}
		// Legacy keys are stripped so the fallback read cannot bring back an older credential.
		CompoundTag legacyTag = legacyTag(stack);
		if(legacyTag != null && (legacyTag.contains(KEY_ID) || legacyTag.contains("Credential")))
			CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> { tag.remove(KEY_ID); tag.remove("Credential"); });
	}

	public static OptionalInt getLockId(ItemStack stack)
	{
		Credential.Read read = readCredential(stack);
		// A UUID credential gives empty here, the same as no credential.
		return read.credential() instanceof Credential.Legacy legacy ? OptionalInt.of(legacy.value()) : OptionalInt.empty();
	}

	public static void setLockId(ItemStack stack, int id)
	{
		writeCredential(stack, new Credential.Legacy(id));
	}

	public static boolean isOpen(ItemStack stack)
	{
		Boolean open = stack.get(LocksDataComponents.OPEN.get());
		if(open != null)
			return open;
		CompoundTag legacy = legacyTag(stack);
		// A missing legacy key reads as closed.
		return legacy != null && legacy.getBoolean(KEY_OPEN);
	}

	public static void setOpen(ItemStack stack, boolean open)
	{
		stack.set(LocksDataComponents.OPEN.get(), open);
	}

	public static OptionalInt getLength(ItemStack stack)
	{
		Integer length = stack.get(LocksDataComponents.LOCK_LENGTH.get());
		if(length != null)
			return OptionalInt.of(length);
		CompoundTag legacy = legacyTag(stack);
		// Only a byte tag counts as a legacy length; other tag types read as absent.
		return legacy != null && legacy.contains(KEY_LENGTH, Tag.TAG_BYTE)
				? OptionalInt.of(legacy.getByte(KEY_LENGTH)) : OptionalInt.empty();
	}

	public static void setLength(ItemStack stack, int length)
	{
		stack.set(LocksDataComponents.LOCK_LENGTH.get(), length);
	}

	/** Removes both representations of the Length property. */
	public static void clearLength(ItemStack stack)
	{
		stack.remove(LocksDataComponents.LOCK_LENGTH.get());
		CompoundTag legacy = legacyTag(stack);
		if(legacy != null && legacy.contains(KEY_LENGTH))
			CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(KEY_LENGTH));
	}

	/**
	 * The fallback is written only when neither form holds a length, so later reads return the
	 * same value.
	 */
	public static int getOrSetLength(ItemStack stack, int fallback)
	{
		OptionalInt existing = getLength(stack);
		if(existing.isPresent())
			return existing.getAsInt();
		setLength(stack, fallback);
		return fallback;
	}

	public static Optional<UUID> getOwner(ItemStack stack)
	{
		UUID owner = stack.get(LocksDataComponents.OWNER.get());
		if(owner != null)
			return Optional.of(owner);
		CompoundTag legacy = legacyTag(stack);
		return legacy != null && legacy.hasUUID(KEY_OWNER) ? Optional.of(legacy.getUUID(KEY_OWNER)) : Optional.empty();
	}

	public static void setOwner(ItemStack stack, UUID owner)
	{
		stack.set(LocksDataComponents.OWNER.get(), owner);
	}

	public static OptionalDouble getLegacyPickStrength(ItemStack stack)
	{
		Float strength = stack.get(LocksDataComponents.LEGACY_PICK_STRENGTH.get());
		if(strength != null)
			return OptionalDouble.of(strength);
		CompoundTag legacy = legacyTag(stack);
		// Strength accepts any numeric tag type, unlike Length, which must be a byte.
		return legacy != null && legacy.contains(KEY_STRENGTH, Tag.TAG_ANY_NUMERIC)
				? OptionalDouble.of(legacy.getFloat(KEY_STRENGTH)) : OptionalDouble.empty();
	}

	public static KeyRingContents getKeyRingContents(ItemStack stack, int size)
	{
		// Reading migrates the stack first and may change it; with no server running there is no
		// provider and legacy items stay in custom data.
		migrateKeyRing(stack, defaultProvider());
		KeyRingContents contents = stack.get(LocksDataComponents.KEY_RING_CONTENTS.get());
		if(contents == null)
			return KeyRingContents.empty(size);
		// Larger contents are returned unchanged, never cut down, e.g. 18 stored slots on a 9-slot
		// ring stay 18.
		if(contents.size() >= size)
			return contents;
		// Normalize to the tier's fixed slot count without truncating carried data.
		List<ItemStack> slots = new ArrayList<>(contents.slots());
		while(slots.size() < size)
			slots.add(ItemStack.EMPTY);
		return new KeyRingContents(slots);
	}

	public static void setKeyRingContents(ItemStack stack, KeyRingContents contents)
	{
		stack.set(LocksDataComponents.KEY_RING_CONTENTS.get(), contents);
	}

	/**
	 * Re-homes legacy tags: credential key, Open, Length, Owner, Strength, and key-ring contents.
	 * The credential and Length are migrated independently.
	 */
	public static void migrateLegacy(ItemStack stack)
	{
		if(stack.isEmpty() || !stack.has(DataComponents.CUSTOM_DATA))
			return;
		CompoundTag legacy = legacyTag(stack);
		if(legacy == null)
			return;

		boolean typedCredential = stack.has(LocksDataComponents.CREDENTIAL.get()) || stack.has(LocksDataComponents.LOCK_ID.get());
		Credential.Read legacyCredential = Credential.read(legacy);
		// An invalid legacy credential is never promoted, and is only removed when a typed credential exists.
		boolean stripCredential = typedCredential || legacyCredential.valid();

		// A typed credential is never overwritten by the legacy one.
		if(!typedCredential && legacyCredential.credential() instanceof Credential.Modern modern)
			stack.set(LocksDataComponents.CREDENTIAL.get(), modern.value());
		else if(!typedCredential && legacyCredential.credential() instanceof Credential.Legacy legacyId)
			stack.set(LocksDataComponents.LOCK_ID.get(), legacyId.value());
		// Each property is copied only when its component is absent, so an existing typed value
		// wins over the legacy one.
		if(legacy.contains(KEY_OPEN) && !stack.has(LocksDataComponents.OPEN.get()))
			stack.set(LocksDataComponents.OPEN.get(), legacy.getBoolean(KEY_OPEN));
		if(legacy.contains(KEY_LENGTH, Tag.TAG_BYTE) && !stack.has(LocksDataComponents.LOCK_LENGTH.get()))
			stack.set(LocksDataComponents.LOCK_LENGTH.get(), (int) legacy.getByte(KEY_LENGTH));
		if(legacy.hasUUID(KEY_OWNER) && !stack.has(LocksDataComponents.OWNER.get()))
			stack.set(LocksDataComponents.OWNER.get(), legacy.getUUID(KEY_OWNER));
		if(legacy.contains(KEY_STRENGTH, Tag.TAG_ANY_NUMERIC) && !stack.has(LocksDataComponents.LEGACY_PICK_STRENGTH.get()))
			stack.set(LocksDataComponents.LEGACY_PICK_STRENGTH.get(), legacy.getFloat(KEY_STRENGTH));

		// These legacy keys are removed even when their component already existed, since reads
		// prefer the component.
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag ->
		{
			if(stripCredential) { tag.remove(KEY_ID); tag.remove("Credential"); }
			tag.remove(KEY_OPEN);
			tag.remove(KEY_LENGTH);
			tag.remove(KEY_OWNER);
			tag.remove(KEY_STRENGTH);
		});

		migrateKeyRing(stack, defaultProvider());
	}

	/** Migrates legacy key-ring {@code Items} into the contents component; rejected entries are set aside. */
	public static void migrateKeyRing(ItemStack stack, @Nullable HolderLookup.Provider provider)
	{
		// Parsing item stacks needs registry access, so nothing happens without a provider.
		if(provider == null || stack.isEmpty() || !stack.has(DataComponents.CUSTOM_DATA))
			return;
		CompoundTag legacy = legacyTag(stack);
		// Parked entries are retried even after the Items list is gone.
		if(legacy == null || !legacy.contains(KEY_ITEMS, Tag.TAG_LIST) && !legacy.contains("Quarantine", Tag.TAG_LIST))
			return;

		List<ItemStack> setAside = new ArrayList<>();
		ListTag unknown = new ListTag();

		// Existing contents are kept as they are.
		if(!stack.has(LocksDataComponents.KEY_RING_CONTENTS.get()))
		{
			// Items that are not key rings get 9 slots.
			int size = stack.getItem() instanceof KeyRingItem ring ? ring.getSize() : 9;
			ListTag list = legacy.getList(KEY_ITEMS, Tag.TAG_COMPOUND);
			// Lay the parsed entries out into the ring's slots; empty parses count as no entry.
			RingLayout.Decoded<ItemStack> decoded = RingLayout.decode(list, size, entry -> {
				ItemStack parsed = parseLegacyEntry(provider, entry);
				return parsed.isEmpty() ? null : parsed;
			});
			List<ItemStack> slots = new ArrayList<>(size);
			for(int s = 0; s < size; ++s)
			{
				ItemStack item = decoded.at(s);
				slots.add(item == null ? ItemStack.EMPTY : item);
			}
			stack.set(LocksDataComponents.KEY_RING_CONTENTS.get(), new KeyRingContents(slots));
			// Rejected entries were not placed in a slot; set them aside instead of dropping them.
			for(int index : decoded.rejected())
				sortAside(provider, list.getCompound(index), setAside, unknown);
		}

		// Entries an earlier migration parked on the item are retried as well.
		if(legacy.contains("Quarantine", Tag.TAG_LIST))
		{
			ListTag held = legacy.getList("Quarantine", Tag.TAG_COMPOUND);
			for(int i = 0; i < held.size(); ++i)
				sortAside(provider, held.getCompound(i), setAside, unknown);
		}

		// Parsed leftovers go to the ring's quarantine; unparsable raw tags stay in custom data
		// under Quarantine and are retried on a later migration.
		KeyRingInventory.quarantine(stack, setAside);
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
			tag.remove(KEY_ITEMS);
			// An empty Quarantine list is removed instead of stored.
			if(unknown.isEmpty())
				tag.remove("Quarantine");
			else
				tag.put("Quarantine", unknown);
		});
	}

	/** Keeps a legacy entry as a live key for the caller, or holds its raw tag item-side. */
	private static void sortAside(HolderLookup.Provider provider, CompoundTag entry,
			List<ItemStack> setAside, ListTag unknown)
	{
		ItemStack item = parseLegacyEntry(provider, entry);
		// An entry that parses to empty keeps a copy of its raw tag, so it is not lost.
		if(item.isEmpty()) unknown.add(entry.copy());
		else setAside.add(item);
	}

	/** Parses one legacy key-ring entry, with the slot byte removed. */
	public static ItemStack parseLegacyEntry(HolderLookup.Provider provider, CompoundTag entry)
	{
		// Works on a copy so the caller's tag keeps its Slot byte.
		CompoundTag stackTag = entry.copy();
		stackTag.remove(KEY_SLOT);
		return ItemStack.parseOptional(provider, LegacyStacks.fix(stackTag));
	}

	@Nullable
	private static HolderLookup.Provider defaultProvider()
	{
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		// Null when no server is running.
		return server == null ? null : server.registryAccess();
	}
}
