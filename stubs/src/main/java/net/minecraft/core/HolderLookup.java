// Stand-in for Minecraft's HolderLookup: registry look-ups by key and tag.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface HolderLookup<T>
{
	Optional<Holder.Reference<T>> get(ResourceKey<T> key);

	Optional<HolderSet.Named<T>> get(TagKey<T> tag);

	Stream<Holder.Reference<T>> listElements();

	default Holder.Reference<T> getOrThrow(final ResourceKey<T> key)
	{
		return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
	}

	default HolderSet.Named<T> getOrThrow(final TagKey<T> tag)
	{
		return get(tag).orElseThrow(() -> new IllegalStateException("Missing tag " + tag));
	}

	interface RegistryLookup<T> extends HolderLookup<T>
	{
		ResourceKey<? extends Registry<? extends T>> key();
	}

	interface Provider
	{
		<T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registry);

		default <T> RegistryLookup<T> lookupOrThrow(final ResourceKey<? extends Registry<? extends T>> registry)
		{
			return this.<T>lookup(registry).orElseThrow(() -> new IllegalStateException("Registry " + registry.location() + " not found"));
		}
	}
}
