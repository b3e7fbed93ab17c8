package ralderia.locks.common.key;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/**
 * What a key must carry to open a lock: a UUID, or the integer lock id of older stacks.
 */
public sealed interface Credential
{
	/** The text shown in tooltips. */
	String display();

	record Modern(UUID value) implements Credential
	{
		@Override
		public String display()
		{
			return this.value.toString();
		}
	}

	record Legacy(int value) implements Credential
	{
		@Override
		public String display()
		{
			return Integer.toString(this.value);
		}
	}

	enum Status { VALID, MISSING, MALFORMED }

	/** The outcome of a read; the credential is null unless the status is VALID. */
	record Read(Status status, @Nullable Credential credential)
	{
		public boolean valid()
		{
			return this.status == Status.VALID;
		}
	}

	/**
	 * Reads the legacy custom-data keys "Credential" (a UUID) and "Id" (an int). The UUID wins over
	 * the integer id; a key that is present but cannot be read makes the read MALFORMED.
	 */
	static Read read(@Nullable final CompoundTag tag)
	{
		if(tag != null && tag.contains("Credential"))
			return tag.hasUUID("Credential") ? new Read(Status.VALID, new Modern(tag.getUUID("Credential"))) : new Read(Status.MALFORMED, null);
		if(tag != null && tag.contains("Id"))
			return tag.contains("Id", Tag.TAG_INT) ? new Read(Status.VALID, new Legacy(tag.getInt("Id"))) : new Read(Status.MALFORMED, null);
		return new Read(Status.MISSING, null);
	}
}
