/*
 * Base for collections whose contents stay fixed once built. Subclasses supply iterator, size and
 * the four element methods, which return a collection holding the change. Every in-place mutator
 * inherited from AbstractCollection is overridden to throw.
 */
package edu.belvalin.util;

import java.util.AbstractCollection;
import java.util.Collection;

/**
 * Collection that never changes. The element methods return a collection with the change made;
 * the mutators of java.util.Collection throw UnsupportedOperationException.
 */
public abstract class UnmodifiableCollection<E> extends AbstractCollection<E>
{
	/**
	 * A subclass may return this when nothing changes, as UnmodifiableListView does, so callers
	 * must keep the returned value.
	 */
	public abstract UnmodifiableCollection<E> addElement(E element);

	public abstract UnmodifiableCollection<E> removeElement(E element);

	public abstract UnmodifiableCollection<E> addElements(Collection<? extends E> collection);

	public abstract UnmodifiableCollection<E> removeElements(Collection<? extends E> collection);

	public boolean add(E e)
	{
		throw new UnsupportedOperationException("Unmodifiable collection.");
	}

	public boolean remove(Object o)
	{
		throw new UnsupportedOperationException("Unmodifiable collection.");
	}

	public boolean addAll(Collection<? extends E> c)
	{
		throw new UnsupportedOperationException("Unmodifiable collection.");
	}

	/**
	 * With this override the call fails even on an empty collection, where the inherited version
	 * would return false without throwing.
	 */
	public boolean removeAll(Collection<?> c)
	{
		throw new UnsupportedOperationException("Unmodifiable collection.");
	}

	public boolean retainAll(Collection<?> c)
	{
		throw new UnsupportedOperationException("Unmodifiable collection.");
	}

	/**
	 * This fails at once, even when empty, instead of relying on the iterator's remove.
	 */
	public void clear()
	{
		throw new UnsupportedOperationException("Unmodifiable collection.");
	}
}
