// Stand-in for Minecraft's Holder: a value, with its registry key and tags when it is registered.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;

import net.minecraft.resources.*;
import net.minecraft.tags.TagKey;

public interface Holder<T>
{
	T value();

	Optional<ResourceKey<T>> unwrapKey();

	boolean is(TagKey<T> tag);

	Stream<TagKey<T>> tags();

	default boolean is(final ResourceKey<T> key)
	{
		return unwrapKey().filter(key::equals).isPresent();
	}

	default boolean is(final ResourceLocation id)
	{
		return unwrapKey().filter(k -> k.location().equals(id)).isPresent();
	}

	static <T> Holder<T> direct(final T value)
	{
		return new Direct<>(value);
	}

	record Direct<T>(T value) implements Holder<T>
	{
		@Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
		@Override public boolean is(final TagKey<T> tag) { return false; }
		@Override public Stream<TagKey<T>> tags() { return Stream.empty(); }
	}

	/** A registered value; its tags are bound by the registry. */
	final class Reference<T> implements Holder<T>
	{
		private final ResourceKey<T> key;
		private final T value;
		/**
		 * Tags start empty here, so is(tag) gives false and tags() is empty before bindTags; in
		 * Minecraft, a Reference whose tags are not yet bound throws instead.
		 */
		private Set<TagKey<T>> tags = Set.of();

		public Reference(final ResourceKey<T> key, final T value)
		{
			this.key = key;
			this.value = value;
		}

		public ResourceKey<T> key() { return this.key; }
		@Override public T value() { return this.value; }
		@Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(this.key); }
		@Override public boolean is(final TagKey<T> tag) { return this.tags.contains(tag); }
		@Override public Stream<TagKey<T>> tags() { return this.tags.stream(); }

		void bindTags(final Set<TagKey<T>> tags)
		{
			this.tags = Set.copyOf(tags);
		}

		@Override
		public String toString() { return "Reference{" + this.key + "=" + this.value + "}"; }
	}
}
