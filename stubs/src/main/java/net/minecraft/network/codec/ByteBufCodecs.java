// Stand-in for Minecraft's ByteBufCodecs: only the codecs the mod calls.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.*;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs
{
	/** Seven bits per byte, low bits first, the high bit marking that more follow. */
	StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> {
		int v = value;
		while((v & ~0x7F) != 0)
		{
			buf.writeByte(v & 0x7F | 0x80);
			v >>>= 7;
		}
		buf.writeByte(v);
	}, buf -> {
		int value = 0;
		for(int shift = 0; ; shift += 7)
		{
			if(shift >= 35)
				throw new IllegalStateException("VarInt too big");
			byte b = buf.readByte();
			value |= (b & 0x7F) << shift;
			if((b & 0x80) == 0)
				return value;
		}
	});

	StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

	StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);

	StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, value) -> {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		VAR_INT.encode(buf, bytes.length);
		buf.writeBytes(bytes);
	}, buf -> {
		byte[] bytes = new byte[VAR_INT.decode(buf)];
		buf.readBytes(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	});

	/** A list as its size followed by its elements. */
	static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list()
	{
		return element -> StreamCodec.of((buf, list) -> {
			VAR_INT.encode(buf, list.size());
			for(V value : list)
				element.encode(buf, value);
		}, buf -> {
			int size = VAR_INT.decode(buf);
			List<V> list = new ArrayList<>(size);
			for(int i = 0; i < size; i++)
				list.add(element.decode(buf));
			return list;
		});
	}
}
