// Stand-in for Mojang serialization's MapCodec: encodes a value as some of the fields of a map.
package com.mojang.serialization;

import java.util.*;
import java.util.function.*;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<A>
{
	public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

	/** Adds this codec's fields for the value to the map and returns it. */
	public abstract <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out);

	public static <A> MapCodec<A> unit(final A value)
	{
		return unit(() -> value);
	}

	public static <A> MapCodec<A> unit(final Supplier<A> value)
	{
		return new MapCodec<>()
		{
			@Override
			public <T> DataResult<A> decode(final DynamicOps<T> ops, final Map<String, T> input)
			{
				return DataResult.success(value.get());
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(final A a, final DynamicOps<T> ops, final Map<String, T> out)
			{
				return DataResult.success(out);
			}
		};
	}

	public Codec<A> codec()
	{
		return Codec.of((ops, value) -> encode(value, ops, new LinkedHashMap<>()).map(ops::createMap),
				(ops, input) -> ops.getMap(input).flatMap(map -> decode(ops, map)));
	}

	public <S> MapCodec<S> xmap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends A> from)
	{
		MapCodec<A> self = this;
		return new MapCodec<>()
		{
			@Override
			public <T> DataResult<S> decode(final DynamicOps<T> ops, final Map<String, T> input)
			{
				return self.decode(ops, input).map(to);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(final S value, final DynamicOps<T> ops, final Map<String, T> out)
			{
				return self.encode(from.apply(value), ops, out);
			}
		};
	}

	public <O> RecordCodecBuilder<O, A> forGetter(final Function<O, A> getter)
	{
		return new RecordCodecBuilder<>(this, getter);
	}
}
