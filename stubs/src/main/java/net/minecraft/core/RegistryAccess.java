// Stand-in for Minecraft's RegistryAccess: the built-in registries plus the data-driven ones of the running game.
package net.minecraft.core;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.core.registries.*;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider
{
	/** The data-driven registries (enchantments, damage types), by registry key: the host fills them from the data packs. */
	Map<ResourceKey<? extends Registry<?>>, Registry<?>> DATA_REGISTRIES = new ConcurrentHashMap<>(Map.of(
			Registries.ENCHANTMENT, new MappedRegistry<>(Registries.ENCHANTMENT),
			Registries.DAMAGE_TYPE, new MappedRegistry<>(Registries.DAMAGE_TYPE)));

	/** Every built-in registry and every registry in DATA_REGISTRIES. */
	RegistryAccess SERVER = new RegistryAccess()
	{
		@Override
		@SuppressWarnings("unchecked")
		public <E> Optional<Registry<E>> registry(final ResourceKey<? extends Registry<? extends E>> key)
		{
			Registry<?> registry = DATA_REGISTRIES.get(key);
			if(registry == null)
				registry = BuiltInRegistries.REGISTRY.get(key.location());
			return Optional.ofNullable((Registry<E>) registry);
		}

		@Override
		public Stream<RegistryEntry<?>> registries()
		{
			return Stream.concat(DATA_REGISTRIES.values().stream(), BuiltInRegistries.REGISTRY.holders().map(Holder::value)).map(RegistryEntry::of);
		}
	};

	<E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

	Stream<RegistryEntry<?>> registries();

	default <E> Registry<E> registryOrThrow(final ResourceKey<? extends Registry<? extends E>> key)
	{
		return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
	}

	@Override
	default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(final ResourceKey<? extends Registry<? extends T>> key)
	{
		return this.<T>registry(key).map(Registry::asLookup);
	}

	record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value)
	{
		static <T> RegistryEntry<T> of(final Registry<T> registry)
		{
			return new RegistryEntry<>(registry.key(), registry);
		}
	}
}
