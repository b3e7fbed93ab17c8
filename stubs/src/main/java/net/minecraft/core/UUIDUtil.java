// Stand-in for Minecraft's UUIDUtil: only what the mod calls.
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil
{
	private UUIDUtil() {}

	/**
	 * Saves a UUID as its dashed string, where Minecraft's codec saves an array of four ints.
	 */
	public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

	public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
			(buf, id) -> buf.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()),
			buf -> new UUID(buf.readLong(), buf.readLong()));
}
