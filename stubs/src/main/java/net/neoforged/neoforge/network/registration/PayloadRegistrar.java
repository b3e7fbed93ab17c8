// Stand-in for NeoForge's PayloadRegistrar: remembers each client-bound payload's handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar
{
	private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> CLIENT_HANDLERS = new ConcurrentHashMap<>();

	public <T extends CustomPacketPayload> PayloadRegistrar playToClient(final CustomPacketPayload.Type<T> type, final StreamCodec<? super RegistryFriendlyByteBuf, T> codec, final IPayloadHandler<T> handler)
	{
		CLIENT_HANDLERS.put(type, handler);
		return this;
	}

	/** The client handler of a payload type, or null when none was registered. */
	@SuppressWarnings("unchecked")
	@Nullable public static <T extends CustomPacketPayload> IPayloadHandler<T> clientHandler(final CustomPacketPayload.Type<T> type)
	{
		return (IPayloadHandler<T>)CLIENT_HANDLERS.get(type);
	}
}
