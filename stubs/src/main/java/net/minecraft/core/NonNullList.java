// Stand-in for Minecraft's NonNullList: a list that rejects null elements.
package net.minecraft.core;

import java.util.*;

public class NonNullList<E> extends AbstractList<E>
{
	private final List<E> list;

	private NonNullList(final List<E> list)
	{
		this.list = list;
	}

	public static <E> NonNullList<E> create()
	{
		return new NonNullList<>(new ArrayList<>());
	}

	/** A list of the size, filled with the value (the size cannot change). */
	public static <E> NonNullList<E> withSize(final int size, final E value)
	{
		return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, Objects.requireNonNull(value))));
	}

	@Override public E get(final int index) { return this.list.get(index); }
	@Override public E set(final int index, final E value) { return this.list.set(index, Objects.requireNonNull(value)); }
	@Override public void add(final int index, final E value) { this.list.add(index, Objects.requireNonNull(value)); }
	@Override public E remove(final int index) { return this.list.remove(index); }
	@Override public int size() { return this.list.size(); }
}
