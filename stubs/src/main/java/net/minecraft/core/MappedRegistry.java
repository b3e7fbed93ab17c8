// Stand-in for Minecraft's MappedRegistry: a plain mutable registry kept in registration order.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.*;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T>
{
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
	private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

	public MappedRegistry(final ResourceKey<? extends Registry<T>> key)
	{
		this.key = key;
	}

	/** Adds the value under the key; an id can be registered once. */
	public synchronized Holder.Reference<T> register(final ResourceKey<T> key, final T value)
	{
		// Unlike Minecraft's register, nothing rejects a frozen registry or a value registered
		// twice, so a repeated value's byValue entry moves to its latest holder.
		if(this.byLocation.containsKey(key.location()))
			throw new IllegalStateException("Adding duplicate key '" + key + "' to registry " + this.key.location());
		Holder.Reference<T> holder = new Holder.Reference<>(key, value);
		this.byLocation.put(key.location(), holder);
		this.byValue.put(value, holder);
		return holder;
	}

	@Override
	public synchronized void bindTags(final Map<TagKey<T>, List<Holder<T>>> tags)
	{
		this.tags.clear();
		Map<Holder.Reference<T>, Set<TagKey<T>>> byHolder = new HashMap<>();
		tags.forEach((tag, holders) -> {
			this.tags.put(tag, new HolderSet.Named<>(tag, List.copyOf(holders)));
			for(Holder<T> holder : holders)
				if(holder instanceof Holder.Reference<T> ref)
					byHolder.computeIfAbsent(ref, r -> new HashSet<>()).add(tag);
		});
		for(Holder.Reference<T> holder : this.byLocation.values())
			holder.bindTags(byHolder.getOrDefault(holder, Set.of()));
	}

	@Override public ResourceKey<? extends Registry<T>> key() { return this.key; }

	@Nullable
	@Override
	public ResourceLocation getKey(final T value)
	{
		Holder.Reference<T> holder = this.byValue.get(value);
		return holder == null ? null : holder.key().location();
	}

	@Nullable
	@Override
	public T get(@Nullable final ResourceLocation id)
	{
		Holder.Reference<T> holder = this.byLocation.get(id);
		return holder == null ? null : holder.value();
	}

	@Override
	public Optional<Holder.Reference<T>> getHolder(final ResourceKey<T> key)
	{
		return Optional.ofNullable(this.byLocation.get(key.location()));
	}

	@Override
	public Holder<T> wrapAsHolder(final T value)
	{
		Holder.Reference<T> holder = this.byValue.get(value);
		return holder != null ? holder : Holder.direct(value);
	}

	@Override public Optional<HolderSet.Named<T>> getTag(final TagKey<T> tag) { return Optional.ofNullable(this.tags.get(tag)); }
	/**
	 * The live key view is returned, so removing through it changes the registry; Minecraft's
	 * wraps it as unmodifiable.
	 */
	@Override public Set<ResourceLocation> keySet() { return this.byLocation.keySet(); }
	@Override public Stream<Holder.Reference<T>> holders() { return this.byLocation.values().stream(); }
	@Override public int size() { return this.byLocation.size(); }
	@Override public Iterator<T> iterator() { return this.byLocation.values().stream().map(Holder.Reference::value).iterator(); }

	@Override
	public HolderLookup.RegistryLookup<T> asLookup()
	{
		return new HolderLookup.RegistryLookup<>()
		{
			@Override public ResourceKey<? extends Registry<? extends T>> key() { return MappedRegistry.this.key; }
			@Override public Optional<Holder.Reference<T>> get(final ResourceKey<T> key) { return getHolder(key); }
			@Override public Optional<HolderSet.Named<T>> get(final TagKey<T> tag) { return getTag(tag); }
			@Override public Stream<Holder.Reference<T>> listElements() { return holders(); }
		};
	}

	@Override
	public String toString() { return "Registry[" + this.key.location() + "]"; }
}
