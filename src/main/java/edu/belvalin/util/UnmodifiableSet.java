/*
 * Abstract base for sets in this library's unmodifiable collection family. It narrows the return
 * type of the inherited element add and remove methods to UnmodifiableSet, and gives hashCode and
 * equals the java.util.Set contract.
 */
package edu.belvalin.util;

import java.util.Collection;
import java.util.Set;

public abstract class UnmodifiableSet<E> extends UnmodifiableCollection<E> implements Set<E> {
	@Override
	public abstract UnmodifiableSet<E> addElement(E e);
	@Override
	public abstract UnmodifiableSet<E> removeElement(E e);
	@Override
	public abstract UnmodifiableSet<E> addElements(Collection<? extends E> c);
	@Override
	public abstract UnmodifiableSet<E> removeElements(Collection<? extends E> c);

	/**
	 * Sum of element hashes, null counting as 0, as java.util.Set requires, so equal sets of any
	 * implementation hash alike.
	 */
	@Override
	public int hashCode() {
		int h = 0;
		for (Object child : this) {
			h += (child == null) ? 0 : child.hashCode();
		}
		return h;
	}
	
	/**
	 * Equal to any Set of the same size each of whose elements this set contains; equal sizes and
	 * no duplicates make the one-way check enough, so {1,2} equals a HashSet holding 2 and 1.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean equals(final Object o) {
		if (this==o) return true;
		if (!(o instanceof Set)) return false;
		final Set other = (Set) o;
		final int s = size();
		if (s!=other.size()) return false;
		for (Object child : other) {
			if (!contains(child)) return false;
		}
		return true;
	}
}
