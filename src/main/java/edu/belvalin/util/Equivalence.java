package edu.belvalin.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A partition of the elements added so far. Classes keep the order in which they were made, so
 * that walking them gives the same numbering from run to run.
 */
public class Equivalence<T> {
	private final Map<T, EquivalenceClass<T>> _classOf = new HashMap<T, EquivalenceClass<T>>();
	private final Set<EquivalenceClass<T>> _classes = new LinkedHashSet<EquivalenceClass<T>>();

	/**
	 * Puts x in a class of its own, unless it is already known.
	 */
	public void add(final T x) {
		if (_classOf.containsKey(x)) return;
		final EquivalenceClass<T> c = new EquivalenceClass<T>();
		c._members.add(x);
		_classOf.put(x, c);
		_classes.add(c);
	}

	public boolean contains(final Object x) {
		return _classOf.containsKey(x);
	}

	/**
	 * Takes x alone out of its class; the other members stay equivalent.
	 */
	public void remove(final Object x) {
		final EquivalenceClass<T> c = _classOf.remove(x);
		if (c == null) return;
		c._members.remove(x);
		if (c._members.isEmpty()) _classes.remove(c);
	}

	/**
	 * Removes every element of the collection, which may be a live class of this equivalence.
	 */
	public void removeAll(final Collection<?> xs) {
		for (final Object x : new ArrayList<Object>(xs)) {
			remove(x);
		}
	}

	/**
	 * The class of x, or an empty class when x is unknown.
	 */
	public EquivalenceClass<T> equivalenceClass(final Object x) {
		final EquivalenceClass<T> c = _classOf.get(x);
		return c == null ? new EquivalenceClass<T>() : c;
	}

	/**
	 * Joins the classes of a and b; nothing happens when either is unknown.
	 */
	public void equivalent(final T a, final T b) {
		final EquivalenceClass<T> ca = _classOf.get(a);
		final EquivalenceClass<T> cb = _classOf.get(b);
		if (ca == null || cb == null || ca == cb) return;
		for (final T x : cb._members) {
			_classOf.put(x, ca);
		}
		ca._members.addAll(cb._members);
		_classes.remove(cb);
	}

	public void merge(final T a, final T b) {
		equivalent(a, b);
	}

	/**
	 * The non-empty classes, in the order they were made.
	 */
	public Collection<EquivalenceClass<T>> classes() {
		return new ArrayList<EquivalenceClass<T>>(_classes);
	}
}
