/*
 * Builds an UnmodifiableSet by editing a private mutable set through add and remove, then handing
 * out a view over that same set from getSet. The first getSet call freezes the builder: later add
 * or remove calls throw IllegalStateException.
 */
package edu.belvalin.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UnmodifiableSetConstructor<E> {
	private final UnmodifiableSet<E> _result;
	private Set<E> _set;
	/**
	 * Set by getSet and never cleared.
	 */
	private boolean _accessed = false;
	
	public UnmodifiableSetConstructor() {
		// Resolves to the Collection constructor, not the varargs one, giving an empty HashSet
		// that add can still grow.
		this(Collections.<E>emptySet());
	}
	
	public UnmodifiableSetConstructor(final Class<? extends Set<E>> clazz) throws InstantiationException, IllegalAccessException {
		// Needs an accessible no-argument constructor; its failures propagate as the declared
		// exceptions.
		_set = clazz.newInstance();
		_result = new UnmodifiableSetView<E>(_set);
	}

	public UnmodifiableSetConstructor(final Collection<? extends E> c) {
		_set = new HashSet<E>(c);
		_result = new UnmodifiableSetView<E>(_set);
	}
	
	public UnmodifiableSetConstructor(final E...es) {
		_set = new HashSet<E>();
		_result = new UnmodifiableSetView<E>(_set);
		for (final E e : es) {
			_set.add(e);
		}
	}
	
	public boolean add(final E e) {
		if (_accessed) throw new IllegalStateException("Cannot add an element after the set has been accessed.");
		return _set.add(e);
	}
	
	public boolean remove(final E e) {
		if (_accessed) throw new IllegalStateException("Cannot add an element after the set has been accessed.");
		return _set.remove(e);
	}
	
	public UnmodifiableSet<E> getSet() {
		_accessed = true;
		return _result;
	}

	/**
	 * The builder copies from into a HashSet and is then discarded, so later changes to from do
	 * not reach the result.
	 */
	public static <E> UnmodifiableSet<E> unmodifiableCopy(final Set<? extends E> from) {
		return new UnmodifiableSetConstructor<E>(from).getSet();
	}

}
