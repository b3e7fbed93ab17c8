// Stand-in for Mojang serialization's RecordCodecBuilder: a record codec from fields with getters, without the functor machinery.
package com.mojang.serialization.codecs;

import java.util.*;
import java.util.function.*;

import com.mojang.serialization.*;

/** One field of a record O: its map codec and how to read it from O. */
public final class RecordCodecBuilder<O, F>
{
	private final MapCodec<F> codec;
	private final Function<O, F> getter;

	public RecordCodecBuilder(final MapCodec<F> codec, final Function<O, F> getter)
	{
		this.codec = codec;
		this.getter = getter;
	}

	public static <O> MapCodec<O> mapCodec(final Function<Instance<O>, RecordCodecBuilder<O, O>> builder)
	{
		return builder.apply(new Instance<>()).codec;
	}

	public static <O> Codec<O> create(final Function<Instance<O>, RecordCodecBuilder<O, O>> builder)
	{
		return mapCodec(builder).codec();
	}

	/** The whole record: decodes every field in order and builds O from their values. */
	@SuppressWarnings("unchecked")
	private static <O> RecordCodecBuilder<O, O> of(final List<RecordCodecBuilder<O, ?>> fields, final Function<Object[], O> constructor)
	{
		return new RecordCodecBuilder<>(new MapCodec<>()
		{
			@Override
			public <T> DataResult<O> decode(final DynamicOps<T> ops, final Map<String, T> input)
			{
				Object[] values = new Object[fields.size()];
				for(int i = 0; i < values.length; i++)
				{
					DataResult<?> value = fields.get(i).codec.decode(ops, input);
					// Stops at the first failing field, where Mojang's builder decodes every field
					// and joins all their errors.
					if(value.isError())
						return value.map(v -> null);
					values[i] = value.getOrThrow();
				}
				return DataResult.success(constructor.apply(values));
			}

			@Override
			public <T> DataResult<Map<String, T>> encode(final O value, final DynamicOps<T> ops, final Map<String, T> out)
			{
				for(RecordCodecBuilder<O, ?> field : fields)
				{
					RecordCodecBuilder<O, Object> f = (RecordCodecBuilder<O, Object>) field;
					DataResult<Map<String, T>> result = f.codec.encode(f.getter.apply(value), ops, out);
					// Earlier fields stay in out when a later one fails; Mojang's builder goes on
					// and reports all errors.
					if(result.isError())
						return result;
				}
				return DataResult.success(out);
			}
		}, Function.identity());
	}

	/**
	 * group takes one to four fields only; Mojang's Instance goes up to sixteen.
	 */
	public static final class Instance<O>
	{
		public <A> P1<O, A> group(final RecordCodecBuilder<O, A> a)
		{
			return new P1<>(a);
		}

		public <A, B> P2<O, A, B> group(final RecordCodecBuilder<O, A> a, final RecordCodecBuilder<O, B> b)
		{
			return new P2<>(a, b);
		}

		public <A, B, C> P3<O, A, B, C> group(final RecordCodecBuilder<O, A> a, final RecordCodecBuilder<O, B> b, final RecordCodecBuilder<O, C> c)
		{
			return new P3<>(a, b, c);
		}

		public <A, B, C, D> P4<O, A, B, C, D> group(final RecordCodecBuilder<O, A> a, final RecordCodecBuilder<O, B> b, final RecordCodecBuilder<O, C> c, final RecordCodecBuilder<O, D> d)
		{
			return new P4<>(a, b, c, d);
		}
	}

	public record P1<O, A>(RecordCodecBuilder<O, A> a)
	{
		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(final Instance<O> instance, final Function<A, O> f)
		{
			return of(List.of(this.a), v -> f.apply((A) v[0]));
		}
	}

	public record P2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b)
	{
		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(final Instance<O> instance, final BiFunction<A, B, O> f)
		{
			return of(List.of(this.a, this.b), v -> f.apply((A) v[0], (B) v[1]));
		}
	}

	public record P3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c)
	{
		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(final Instance<O> instance, final Function3<A, B, C, O> f)
		{
			return of(List.of(this.a, this.b, this.c), v -> f.apply((A) v[0], (B) v[1], (C) v[2]));
		}
	}

	public record P4<O, A, B, C, D>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d)
	{
		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(final Instance<O> instance, final Function4<A, B, C, D, O> f)
		{
			return of(List.of(this.a, this.b, this.c, this.d), v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]));
		}
	}

	@FunctionalInterface
	public interface Function3<A, B, C, R>
	{
		R apply(A a, B b, C c);
	}

	@FunctionalInterface
	public interface Function4<A, B, C, D, R>
	{
		R apply(A a, B b, C c, D d);
	}
}
