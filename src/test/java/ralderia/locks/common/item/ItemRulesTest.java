/*
 * Unit tests of three NBT rules that need no running world. They cover how a credential is read
 * from an item tag, how an old-layout item stack tag is rewritten into the component layout, and
 * how a list of slot-tagged entries is decoded into ring positions. Each test builds its input
 * with the tag helper and compares the result with expected records or values.
 */
package ralderia.locks.common.item;

import static org.junit.jupiter.api.Assertions.*;
import static ralderia.locks.common.key.Credential.Status.*;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import ralderia.locks.common.key.Credential;
import ralderia.locks.common.key.Credential.Read;
import ralderia.locks.common.migration.LegacyStacks;
import ralderia.locks.common.storage.RingLayout;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

class ItemRulesTest
{
	/**
	 * Builds a one-entry compound and picks the put method by the runtime type of value. A value
	 * of any type not tested here is cast to String, so it throws ClassCastException.
	 */
	private static CompoundTag tag(final String key, final Object value)
	{
		CompoundTag t = new CompoundTag();
		if(value instanceof Integer i)
			t.putInt(key, i);
		else if(value instanceof UUID u)
			t.putUUID(key, u);
		else if(value instanceof Float f)
			t.put(key, FloatTag.valueOf(f));
		else if(value instanceof Byte b)
			t.putByte(key, b);
		else
			t.putString(key, (String) value);
		return t;
	}

	/**
	 * Checks the read outcomes. A null or empty tag is MISSING, and an integer Id alone gives a
	 * Legacy credential. A UUID Credential next to an Id gives Modern. A wrongly typed Id or
	 * Credential gives MALFORMED with no credential.
	 */
	@Test
	void credentialRead()
	{
		UUID id = UUID.randomUUID();
		CompoundTag both = tag("Id", 4);
		both.putUUID("Credential", id);
		// The Id here is a valid integer, but the Credential is a string. The expectation below
		// shows that read reports MALFORMED instead of falling back to the legacy Id.
		CompoundTag badModern = tag("Id", 4);
		badModern.putString("Credential", "x");
		assertEquals(new Read(MISSING, null), Credential.read(null));
		assertEquals(new Read(MISSING, null), Credential.read(new CompoundTag()));
		assertEquals(new Read(VALID, new Credential.Legacy(4)), Credential.read(tag("Id", 4)));
		assertEquals(new Read(VALID, new Credential.Modern(id)), Credential.read(both));
		assertEquals(new Read(MALFORMED, null), Credential.read(tag("Id", "4")));
		assertEquals(new Read(MALFORMED, null), Credential.read(badModern));
	}

	@Test
	void legacyStacksFix()
	{
		// Old layout: a capital Count byte and a tag compound. The asserts show fix writes a
		// lower-case count, nests tag under components/minecraft:custom_data and drops both old
		// keys.
		CompoundTag old = tag("id", "locks:key");
		old.putByte("Count", (byte) 2);
		old.put("tag", tag("Id", 3));
		CompoundTag fixed = LegacyStacks.fix(old);
		assertEquals("locks:key", fixed.getString("id"));
		assertEquals(2, fixed.getInt("count"));
		assertEquals(tag("Id", 3), fixed.getCompound("components").getCompound("minecraft:custom_data"));
		assertFalse(fixed.contains("Count") || fixed.contains("tag"));
		// An empty tag compound produces no components entry at all.
		old.put("tag", new CompoundTag());
		assertFalse(LegacyStacks.fix(old).contains("components"));
		// A stack already in the new layout comes back as the very same instance, not a copy.
		CompoundTag modern = tag("id", "locks:key");
		modern.putInt("count", 1);
		assertSame(modern, LegacyStacks.fix(modern));
	}

	/**
	 * After the insert at index 3, the list holds these entries. Index 0 has Slot 0 and index 1
	 * repeats Slot 0. Index 2 has float 2.5, index 3 has no Slot, index 4 has int 9 and index 5
	 * has the string "1". Indexes 6 and 7 have byte Slot 1, index 6 also has v=1, and index 8 is a
	 * bare string. The decoder returns null for v=1, which rejects index 6 and leaves slot 1 free
	 * for index 7. So slot 1 maps back to list index 7 and slot 2 stays empty.
	 */
	@Test
	void ringLayoutPlacesLegacyEntries()
	{
		ListTag list = new ListTag();
		for(Object slot : new Object[] {(byte) 0, (byte) 0, 2.5f, 9, "1", (byte) 1, (byte) 1})
			list.add(tag("Slot", slot));
		list.add(3, tag("v", 1));
		list.add(StringTag.valueOf("x"));
		((CompoundTag) list.get(6)).putInt("v", 1);
		RingLayout.Decoded<Integer> d = RingLayout.decode(list, 9, e -> e.getInt("v") == 0 ? 0 : null);
		assertEquals(0, d.at(0));
		assertEquals(0, d.at(1));
		assertEquals(7, d.listIndex()[1]);
		assertNull(d.at(2));
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 8), d.rejected());
	}
}
