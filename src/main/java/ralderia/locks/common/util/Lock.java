package ralderia.locks.common.util;

import java.util.Random;
import java.util.UUID;

import ralderia.locks.common.item.LocksItemData;
import ralderia.locks.common.key.Credential;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * The mechanism of a placed lock: the credential its keys must carry, its pins and whether it is
 * locked. The pin combination follows from the credential, so a new key brings a new combination.
 */
public final class Lock
{
	/** Pins of a lock whose stack names no length. */
	public static final int DEFAULT_LENGTH = 5;

	private Credential credential;
	private final int length;
	private int[] combination;
	private boolean locked;

	private Lock(final Credential credential, final int length, final boolean locked)
	{
		if(length < 1)
			throw new IllegalStateException("A lock needs at least one pin, found " + length);
		this.credential = credential;
		this.length = length;
		this.locked = locked;
		this.combination = combination(credential, length);
	}

	/**
	 * The lock a lock item places. A stack without a credential is given a fresh one (and its
	 * length); a malformed credential throws {@link IllegalStateException}. An open stack places an
	 * unlocked lock.
	 */
	public static Lock from(final ItemStack stack)
	{
		Credential.Read read = LocksItemData.readCredential(stack);
		if(read.status() == Credential.Status.MALFORMED)
			throw new IllegalStateException("The lock item carries a malformed credential");
		Credential credential = read.credential();
		if(credential == null)
		{
			credential = new Credential.Modern(UUID.randomUUID());
			LocksItemData.writeCredential(stack, credential);
		}
		return new Lock(credential, LocksItemData.getOrSetLength(stack, DEFAULT_LENGTH), !LocksItemData.isOpen(stack));
	}

	/** A shuffle of 0 .. length-1 seeded by the credential. */
	private static int[] combination(final Credential credential, final int length)
	{
		long seed = credential instanceof Credential.Modern modern
				? modern.value().getMostSignificantBits() ^ modern.value().getLeastSignificantBits()
				: ((Credential.Legacy) credential).value();
		Random rng = new Random(seed);
		int[] combo = new int[length];
		for(int i = 0; i < length; ++i)
		{
			int j = rng.nextInt(i + 1);
			combo[i] = combo[j];
			combo[j] = i;
		}
		return combo;
	}

	/** The credential a key must carry to open this lock. */
	public Credential credential()
	{
		return this.credential;
	}

	/** Number of pins. */
	public int length()
	{
		return this.length;
	}

	/** The right pin at position {@code index} of the combination. */
	public int pin(final int index)
	{
		return this.combination[index];
	}

	public boolean isLocked()
	{
		return this.locked;
	}

	public void setLocked(final boolean locked)
	{
		this.locked = locked;
	}

	/** Generates a fresh key (and with it a fresh combination); keys of the old one no longer fit. */
	public void reroll(final Random rng)
	{
		this.credential = new Credential.Modern(new UUID(rng.nextLong(), rng.nextLong()));
		this.combination = combination(this.credential, this.length);
	}

	/** A lock with the same key and state that shares no mutable state with this one. */
	public Lock copy()
	{
		return new Lock(this.credential, this.length, this.locked);
	}

	/** The credential is written under the item keys ("Credential" or "Id") so {@link Credential#read} reads it back. */
	public CompoundTag toNbt()
	{
		CompoundTag nbt = new CompoundTag();
		if(this.credential instanceof Credential.Modern modern)
			nbt.putUUID("Credential", modern.value());
		else
			nbt.putInt("Id", ((Credential.Legacy) this.credential).value());
		nbt.putInt("Length", this.length);
		nbt.putBoolean("Locked", this.locked);
		return nbt;
	}

	/** Throws when the credential is missing or malformed. */
	public static Lock fromNbt(final CompoundTag nbt)
	{
		Credential.Read read = Credential.read(nbt);
		if(!read.valid())
			throw new IllegalStateException("Lock credential is " + read.status());
		return new Lock(read.credential(), nbt.getInt("Length"), nbt.getBoolean("Locked"));
	}
}
