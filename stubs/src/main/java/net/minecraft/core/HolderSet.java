// Stand-in for Minecraft's HolderSet: a list of holders, either given directly or named by a tag.
package net.minecraft.core;

import java.util.*;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>>
{
	List<Holder<T>> contents();

	default Stream<Holder<T>> stream() { return contents().stream(); }
	default int size() { return contents().size(); }
	default Holder<T> get(final int index) { return contents().get(index); }
	default boolean contains(final Holder<T> holder) { return contents().contains(holder); }
	default Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }

	@Override
	default Iterator<Holder<T>> iterator() { return contents().iterator(); }

	static <T> HolderSet<T> direct(final List<? extends Holder<T>> holders)
	{
		return new Direct<>(List.copyOf(holders));
	}

	record Direct<T>(List<Holder<T>> contents) implements HolderSet<T>
	{
	}

	/** The holders of one tag. */
	record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T>
	{
		@Override
		public Optional<TagKey<T>> unwrapKey() { return Optional.of(this.key); }
	}
}
