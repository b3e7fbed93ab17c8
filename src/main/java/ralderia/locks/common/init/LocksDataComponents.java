/*
 * Declares the item data components under the "locks" namespace and registers them on the mod bus
 * through register. Every component gets a persistent codec, so its value is saved with the item
 * stack, and a stream codec, so it is synchronised to clients. Integers use variable-length ints
 * on the wire, while booleans and floats use the plain primitive codecs. The UUID components use
 * UUIDUtil's codecs, and both key ring components share KeyRingContents' codecs.
 */
package ralderia.locks.common.init;

import com.mojang.serialization.Codec;

import java.util.UUID;

import ralderia.locks.common.item.KeyRingContents;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LocksDataComponents
{
	public static final DeferredRegister.DataComponents COMPONENTS = DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "locks");

	/**
	 * VAR_INT writes small values in fewer bytes; for example, any value from 0 to 127 takes a
	 * single byte.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> LOCK_ID = COMPONENTS.registerComponentType(
			"lock_id",
			builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT)
	);

	public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> CREDENTIAL = COMPONENTS.registerComponentType(
			"credential",
			builder -> builder.persistent(UUIDUtil.CODEC).networkSynchronized(UUIDUtil.STREAM_CODEC)
	);

	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> OPEN = COMPONENTS.registerComponentType(
			"open",
			builder -> builder.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL)
	);

	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> LOCK_LENGTH = COMPONENTS.registerComponentType(
			"lock_length",
			builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT)
	);

	public static final DeferredHolder<DataComponentType<?>, DataComponentType<UUID>> OWNER = COMPONENTS.registerComponentType(
			"owner",
			builder -> builder.persistent(UUIDUtil.CODEC).networkSynchronized(UUIDUtil.STREAM_CODEC)
	);

	public static final DeferredHolder<DataComponentType<?>, DataComponentType<Float>> LEGACY_PICK_STRENGTH = COMPONENTS.registerComponentType(
			"legacy_pick_strength",
			builder -> builder.persistent(Codec.FLOAT).networkSynchronized(ByteBufCodecs.FLOAT)
	);

	public static final DeferredHolder<DataComponentType<?>, DataComponentType<KeyRingContents>> KEY_RING_CONTENTS =
			COMPONENTS.registerComponentType(
					"key_ring_contents",
					builder -> builder.persistent(KeyRingContents.CODEC).networkSynchronized(KeyRingContents.STREAM_CODEC)
			);

	/**
	 * Same value type and codecs as KEY_RING_CONTENTS but a separate component id, so an item can
	 * carry both values independently.
	 */
	public static final DeferredHolder<DataComponentType<?>, DataComponentType<KeyRingContents>> KEY_RING_QUARANTINE =
			COMPONENTS.registerComponentType(
					"key_ring_quarantine",
					builder -> builder.persistent(KeyRingContents.CODEC).networkSynchronized(KeyRingContents.STREAM_CODEC)
			);

	private LocksDataComponents() {}

	/**
	 * Must be called with the mod event bus before registration runs, or none of the holders above
	 * are bound.
	 */
	public static void register(final IEventBus modBus)
	{
		COMPONENTS.register(modBus);
	}
}
