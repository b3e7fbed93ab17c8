package ralderia.locks.common.compat.create;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * The outcome of resolving the item vault at a position: a whole vault, or the reason it could not be resolved.
 */
public record VaultResolution(@Nullable VaultTopology topology, @Nullable Status status, @Nullable Component message)
{
	/** Why a vault did not resolve. */
	public enum Status
	{
		/** Vault support is absent on this Create build or a hook did not apply. */
		UNSUPPORTED("unsupported"),
		/** A chunk or block entity the vault needs is not loaded. */
		UNAVAILABLE("unavailable"),
		/** Create's vault data could not be read. */
		UNREADABLE("unreadable"),
		/** A part is missing or belongs to another controller. */
		INCOMPLETE("incomplete");

		public final String id;

		Status(final String id)
		{
			this.id = id;
		}
	}

	public static VaultResolution of(final VaultTopology topology)
	{
		return new VaultResolution(topology, null, null);
	}

	/** A failure whose message names the status and the position. */
	public static VaultResolution failure(final Status status, final Object... args)
	{
		return new VaultResolution(null, status, Component.translatable("locks.vault." + status.id, args));
	}

	public boolean valid()
	{
		return this.topology != null;
	}
}
