// Stand-in for Mojang serialization's DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.*;

public final class DataResult<R>
{
	private final R value;
	private final String message;

	private DataResult(final R value, final String message)
	{
		this.value = value;
		this.message = message;
	}

	public static <R> DataResult<R> success(final R value)
	{
		return new DataResult<>(value, null);
	}

	public static <R> DataResult<R> error(final Supplier<String> message)
	{
		// Calls the supplier at once; Mojang's DataResult keeps it and builds the text only when
		// the message is read.
		return new DataResult<>(null, message.get());
	}

	public boolean isSuccess() { return this.message == null; }
	public boolean isError() { return this.message != null; }

	public Optional<R> result()
	{
		return isSuccess() ? Optional.ofNullable(this.value) : Optional.empty();
	}

	public Optional<Error> error()
	{
		return isError() ? Optional.of(new Error(this.message)) : Optional.empty();
	}

	public <T> DataResult<T> map(final Function<? super R, ? extends T> function)
	{
		return isSuccess() ? success(function.apply(this.value)) : new DataResult<>(null, this.message);
	}

	public <T> DataResult<T> flatMap(final Function<? super R, DataResult<T>> function)
	{
		return isSuccess() ? function.apply(this.value) : new DataResult<>(null, this.message);
	}

	public <E extends Throwable> R getOrThrow(final Function<String, E> exception) throws E
	{
		if(isError())
			throw exception.apply(this.message);
		return this.value;
	}

	public R getOrThrow()
	{
		return getOrThrow(IllegalStateException::new);
	}

	public record Error(String message)
	{
	}
}
