/*
 * Declares three attachment types under the "locks" namespace and hands them to the mod event bus
 * through register. That call must happen before the registry events fire, or the holders stay
 * unbound. Each type's default value comes from its class's no-argument constructor. The first two
 * types get serializers, so their data is saved with whatever holds them. The selection type has
 * none, so it is not written to disk.
 */
package ralderia.locks.common.init;

import ralderia.locks.common.storage.ChunkLockData;
import ralderia.locks.common.storage.PendingGeneratedLocks;
import ralderia.locks.common.storage.Selection;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class LocksAttachments
{
	public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "locks");

	public static final DeferredHolder<AttachmentType<?>, AttachmentType<ChunkLockData>> LOCKABLE_STORAGE = ATTACHMENTS.register(
			"lockable_storage",
			() -> AttachmentType.builder(ChunkLockData::new)
					.serialize(ChunkLockData.SERIALIZER)
					.build()
	);

	public static final DeferredHolder<AttachmentType<?>, AttachmentType<PendingGeneratedLocks>> PENDING_GENERATED_LOCKS = ATTACHMENTS.register(
			"pending_generated_locks",
			() -> AttachmentType.builder(PendingGeneratedLocks::new)
					.serialize(PendingGeneratedLocks.SERIALIZER)
					.build()
	);

	public static final DeferredHolder<AttachmentType<?>, AttachmentType<Selection>> SELECTION = ATTACHMENTS.register(
			"selection",
			() -> AttachmentType.builder(Selection::new)
					.build()
	);

	private LocksAttachments() {}

	public static void register(final IEventBus modBus)
	{
		ATTACHMENTS.register(modBus);
	}
}
