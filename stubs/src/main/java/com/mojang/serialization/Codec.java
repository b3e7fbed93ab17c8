// Stand-in for Mojang serialization's Codec: encodes and decodes values through a DynamicOps.
package com.mojang.serialization;

import java.util.*;
import java.util.function.*;

public interface Codec<A>
{
	Codec<Integer> INT = of((ops, v) -> DataResult.success(ops.createInt(v)), (ops, t) -> ops.getNumberValue(t).map(Number::intValue));
	Codec<Long> LONG = of((ops, v) -> DataResult.success(ops.createLong(v)), (ops, t) -> ops.getNumberValue(t).map(Number::longValue));
	Codec<Float> FLOAT = of((ops, v) -> DataResult.success(ops.createFloat(v)), (ops, t) -> ops.getNumberValue(t).map(Number::floatValue));
	Codec<Boolean> BOOL = of((ops, v) -> DataResult.success(ops.createBoolean(v)), DynamicOps::getBooleanValue);
	Codec<String> STRING = of((ops, v) -> DataResult.success(ops.createString(v)), DynamicOps::getStringValue);

	<T> DataResult<A> parse(DynamicOps<T> ops, T input);

	<T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

	/** A codec from two functions over an untyped ops; the format type is erased. */
	@SuppressWarnings("unchecked")
	static <A> Codec<A> of(final BiFunction<DynamicOps<Object>, A, DataResult<Object>> encoder, final BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder)
	{
		return new Codec<>()
		{
			@Override
			public <T> DataResult<A> parse(final DynamicOps<T> ops, final T input)
			{
				return decoder.apply((DynamicOps<Object>) ops, input);
			}

			@Override
			public <T> DataResult<T> encodeStart(final DynamicOps<T> ops, final A value)
			{
				return (DataResult<T>) encoder.apply((DynamicOps<Object>) ops, value);
			}
		};
	}

	default Codec<List<A>> listOf()
	{
		return of((ops, list) -> {
			List<Object> out = new ArrayList<>(list.size());
			for(A element : list)
			{
				DataResult<Object> encoded = encodeStart(ops, element);
				if(encoded.isError())
					return encoded;
				out.add(encoded.getOrThrow());
			}
			return DataResult.success(ops.createList(out));
		}, (ops, input) -> ops.getList(input).flatMap(items -> {
			List<A> out = new ArrayList<>(items.size());
			for(Object item : items)
			{
				DataResult<A> decoded = parse(ops, item);
				// Stops at the first bad element, as the encoder above does. Mojang's list codec
				// goes on and returns the good elements as a partial result with the errors
				// joined.
				if(decoded.isError())
					return decoded.map(a -> null);
				out.add(decoded.getOrThrow());
			}
			return DataResult.success(List.copyOf(out));
		}));
	}

	default <S> Codec<S> xmap(final Function<? super A, ? extends S> to, final Function<? super S, ? extends A> from)
	{
		return of((ops, value) -> encodeStart(ops, from.apply(value)), (ops, input) -> parse(ops, input).map(to));
	}

	default MapCodec<A> fieldOf(final String name)
	{
		Codec<A> self = this;
		return new MapCodec<>()
		{
			@Override
			public <T> DataResult<A> decode(final DynamicOps<T> ops, final Map<String, T> input)
			{
				T value = input.get(name);
				return value == null ? DataResult.error(() -> "No key " + name + " in " + input.keySet()) : self.parse(ops, value);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(final A value, final DynamicOps<T> ops, final Map<String, T> out)
			{
				return self.encodeStart(ops, value).map(t -> {
					out.put(name, t);
					return out;
				});
			}
		};
	}

	default MapCodec<Optional<A>> optionalFieldOf(final String name)
	{
		Codec<A> self = this;
		return new MapCodec<>()
		{
			@Override
			public <T> DataResult<Optional<A>> decode(final DynamicOps<T> ops, final Map<String, T> input)
			{
				T value = input.get(name);
				return value == null ? DataResult.success(Optional.empty()) : self.parse(ops, value).map(Optional::of);
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(final Optional<A> value, final DynamicOps<T> ops, final Map<String, T> out)
			{
				return value.isEmpty() ? DataResult.success(out) : self.fieldOf(name).encode(value.get(), ops, out);
			}
		};
	}

	/** A missing field reads as the default, and the default is not written. */
	default MapCodec<A> optionalFieldOf(final String name, final A defaultValue)
	{
		return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
	}
}
