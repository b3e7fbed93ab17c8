// Stand-in for Minecraft's Registry: values by id, with holders and tags.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.mojang.serialization.*;

import net.minecraft.resources.*;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T>
{
	ResourceKey<? extends Registry<T>> key();

	@Nullable
	ResourceLocation getKey(T value);

	@Nullable
	T get(@Nullable ResourceLocation id);

	Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

	Holder<T> wrapAsHolder(T value);

	Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

	Set<ResourceLocation> keySet();

	Stream<Holder.Reference<T>> holders();

	int size();

	/** Replaces every tag of this registry with the given contents. */
	void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

	HolderLookup.RegistryLookup<T> asLookup();

	@Nullable
	default T get(@Nullable final ResourceKey<T> key)
	{
		return key == null ? null : get(key.location());
	}

	default Optional<T> getOptional(@Nullable final ResourceLocation id) { return Optional.ofNullable(get(id)); }
	default Optional<T> getOptional(@Nullable final ResourceKey<T> key) { return Optional.ofNullable(get(key)); }
	default boolean containsKey(final ResourceLocation id) { return keySet().contains(id); }
	default boolean containsKey(final ResourceKey<T> key) { return containsKey(key.location()); }
	default Optional<Holder.Reference<T>> getHolder(final ResourceLocation id) { return getHolder(ResourceKey.create(key(), id)); }

	default Holder.Reference<T> getHolderOrThrow(final ResourceKey<T> key)
	{
		return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
	}

	default T getOrThrow(final ResourceKey<T> key)
	{
		return getHolderOrThrow(key).value();
	}

	/** Values as their id strings. */
	default Codec<T> byNameCodec()
	{
		return Codec.of((ops, value) -> {
			ResourceLocation id = getKey(value);
			return id == null ? DataResult.error(() -> "Unknown registry element in " + key().location() + ": " + value) : DataResult.success(ops.createString(id.toString()));
		}, (ops, input) -> ops.getStringValue(input).flatMap(name -> {
			ResourceLocation id = ResourceLocation.tryParse(name);
			T value = id == null ? null : get(id);
			return value == null ? DataResult.error(() -> "Unknown registry key in " + key().location() + ": " + name) : DataResult.success(value);
		}));
	}

	static <V, T extends V> T register(final Registry<V> registry, final ResourceLocation id, final T value)
	{
		registerForHolder(registry, ResourceKey.create(registry.key(), id), value);
		return value;
	}

	static <V, T extends V> T register(final Registry<V> registry, final ResourceKey<V> key, final T value)
	{
		registerForHolder(registry, key, value);
		return value;
	}

	static <T> Holder.Reference<T> registerForHolder(final Registry<T> registry, final ResourceKey<T> key, final T value)
	{
		// Only a MappedRegistry can be written through here, and any other registry throws a
		// ClassCastException; Minecraft casts to WritableRegistry and passes built-in registration
		// info.
		return ((MappedRegistry<T>) registry).register(key, value);
	}
}
