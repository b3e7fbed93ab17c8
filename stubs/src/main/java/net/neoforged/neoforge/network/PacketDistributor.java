// Stand-in for NeoForge's PacketDistributor: client and server share the host's JVM, so a payload
// sent to a player goes straight to its registered client handler, with that player as receiver.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.*;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor
{
	private PacketDistributor() {}

	public static void sendToPlayer(final ServerPlayer player, final CustomPacketPayload payload, final CustomPacketPayload... payloads)
	{
		deliver(player, payload);
		for(CustomPacketPayload more : payloads)
			deliver(player, more);
	}

	@SuppressWarnings("unchecked")
	private static <T extends CustomPacketPayload> void deliver(final Player player, final T payload)
	{
		IPayloadHandler<T> handler = PayloadRegistrar.clientHandler((CustomPacketPayload.Type<T>)payload.type());
		if(handler == null)
			throw new IllegalStateException("No client handler for payload " + payload.type());
		IPayloadContext context = () -> player;
		handler.handle(payload, context);
	}
}
