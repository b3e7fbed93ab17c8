package ralderia.locks.common.key;

import java.util.UUID;

import ralderia.locks.common.item.LockItem;
import ralderia.locks.common.item.LocksItemData;

import net.minecraft.world.item.ItemStack;

public final class KeyCredentials
{
	private KeyCredentials() {}

	public static Credential.Read read(final ItemStack stack)
	{
		return LocksItemData.readCredential(stack);
	}

	/**
	 * Gives a lock stack with no credential a fresh one. Runs every inventory tick, so it only acts
	 * on locks whose credential is missing: keys stay unpaired and a malformed lock stays malformed.
	 */
	public static void initializeLock(final ItemStack stack)
	{
		if(stack.getItem() instanceof LockItem && read(stack).status() == Credential.Status.MISSING)
			LocksItemData.writeCredential(stack, new Credential.Modern(UUID.randomUUID()));
	}
}
