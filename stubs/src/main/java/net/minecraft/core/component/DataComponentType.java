// Stand-in for Minecraft's DataComponentType: a component kind with its save and network codecs.
package net.minecraft.core.component;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T>
{
	/** The save codec; null for a component that is not saved. */
	@Nullable
	Codec<T> codec();

	@Nullable
	StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

	default boolean isTransient() { return codec() == null; }

	static <T> Builder<T> builder()
	{
		return new Builder<>();
	}

	final class Builder<T>
	{
		private Codec<T> codec;
		private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

		public Builder<T> persistent(final Codec<T> codec)
		{
			this.codec = codec;
			return this;
		}

		public Builder<T> networkSynchronized(final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec)
		{
			this.streamCodec = streamCodec;
			return this;
		}

		public DataComponentType<T> build()
		{
			Codec<T> codec = this.codec;
			StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec = this.streamCodec;
			// Without networkSynchronized, the stream codec stays null here. Minecraft's builder
			// instead falls back to a stream codec made from the save codec, and throws when
			// neither codec is set.
			return new DataComponentType<>()
			{
				@Override public Codec<T> codec() { return codec; }
				@Override public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }
				@Override public String toString() { return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this)); }
			};
		}
	}
}
