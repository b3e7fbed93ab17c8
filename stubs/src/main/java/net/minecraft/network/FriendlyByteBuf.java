// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer over another one (shared content, own indices).
package net.minecraft.network;

import io.netty.buffer.*;
import net.minecraft.network.codec.ByteBufCodecs;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf
{
	public FriendlyByteBuf(final ByteBuf source)
	{
		super(source);
	}

	public int readVarInt() { return ByteBufCodecs.VAR_INT.decode(this); }

	public FriendlyByteBuf writeVarInt(final int value)
	{
		ByteBufCodecs.VAR_INT.encode(this, value);
		return this;
	}
}
