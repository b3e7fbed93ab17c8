package ralderia.locks.common.network.toclient;

import ralderia.locks.Locks;
import ralderia.locks.client.network.ClientPinResultHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** The server's answer to one pin tried in a lock picking menu. */
public final class TryPinResultPacket implements CustomPacketPayload
{
	public static final Type<TryPinResultPacket> TYPE = new Type<>(Locks.id("try_pin_result"));

	public static final StreamCodec<FriendlyByteBuf, TryPinResultPacket> STREAM_CODEC =
			StreamCodec.of((buf, pkt) -> pkt.write(buf), TryPinResultPacket::new);

	public final int containerId;
	/** Grows with every answer of one menu, so the client can drop a stale one. */
	public final int sequence;
	public final int pin;
	/** Pins set after this try. */
	public final int progress;
	public final boolean correct;
	/** A wrong pin dropped every pin set so far. */
	public final boolean reset;
	/** The last pin was set and the lock opened. */
	public final boolean terminal;

	public TryPinResultPacket(final int containerId, final int sequence, final int pin, final int progress,
			final boolean correct, final boolean reset, final boolean terminal)
	{
		this.containerId = containerId;
		this.sequence = sequence;
		this.pin = pin;
		this.progress = progress;
		this.correct = correct;
		this.reset = reset;
		this.terminal = terminal;
	}

	private TryPinResultPacket(final FriendlyByteBuf buf)
	{
		this(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
	}

	private void write(final FriendlyByteBuf buf)
	{
		buf.writeVarInt(this.containerId);
		buf.writeVarInt(this.sequence);
		buf.writeVarInt(this.pin);
		buf.writeVarInt(this.progress);
		buf.writeBoolean(this.correct);
		buf.writeBoolean(this.reset);
		buf.writeBoolean(this.terminal);
	}

	@Override
	public Type<TryPinResultPacket> type()
	{
		return TYPE;
	}

	/** Registered on the mod bus. The client handler is only reached on the client. */
	public static void register(final RegisterPayloadHandlersEvent event)
	{
		event.registrar("1").playToClient(TYPE, STREAM_CODEC, (pkt, context) -> ClientPinResultHandler.handle(pkt));
	}
}
