// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer over another one (shared content, own indices).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf
{
	public FriendlyByteBuf(final ByteBuf source)
	{
		super(source);
	}
}
