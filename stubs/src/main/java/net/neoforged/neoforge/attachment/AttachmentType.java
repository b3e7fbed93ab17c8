// Stand-in for NeoForge's AttachmentType: a default value factory and an optional serializer.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import javax.annotation.Nullable;

public final class AttachmentType<T>
{
	final Supplier<T> defaultValue;
	@Nullable final IAttachmentSerializer<?, T> serializer;

	private AttachmentType(final Builder<T> builder)
	{
		this.defaultValue = builder.defaultValue;
		this.serializer = builder.serializer;
	}

	public static <T> Builder<T> builder(final Supplier<T> defaultValue)
	{
		return new Builder<>(defaultValue);
	}

	public static final class Builder<T>
	{
		private final Supplier<T> defaultValue;
		private IAttachmentSerializer<?, T> serializer;

		private Builder(final Supplier<T> defaultValue)
		{
			this.defaultValue = defaultValue;
		}

		public Builder<T> serialize(final IAttachmentSerializer<?, T> serializer)
		{
			this.serializer = serializer;
			return this;
		}

		public AttachmentType<T> build()
		{
			return new AttachmentType<>(this);
		}
	}
}
