// Stand-in for Minecraft's StreamCodec: writes and reads a value on a buffer.
package net.minecraft.network.codec;

import java.util.function.*;

/**
 * Has only of, map and apply, while Minecraft's StreamCodec also offers composite, unit and more.
 */
public interface StreamCodec<B, V>
{
	V decode(B buf);

	void encode(B buf, V value);

	static <B, V> StreamCodec<B, V> of(final BiConsumer<B, V> encoder, final Function<B, V> decoder)
	{
		return new StreamCodec<>()
		{
			@Override public V decode(final B buf) { return decoder.apply(buf); }
			@Override public void encode(final B buf, final V value) { encoder.accept(buf, value); }
		};
	}

	default <O> StreamCodec<B, O> map(final Function<? super V, ? extends O> to, final Function<? super O, ? extends V> from)
	{
		return of((buf, value) -> encode(buf, from.apply(value)), buf -> to.apply(decode(buf)));
	}

	default <O> StreamCodec<B, O> apply(final CodecOperation<B, V, O> operation)
	{
		return operation.apply(this);
	}

	@FunctionalInterface
	interface CodecOperation<B, S, T>
	{
		StreamCodec<B, T> apply(StreamCodec<B, S> codec);
	}
}
