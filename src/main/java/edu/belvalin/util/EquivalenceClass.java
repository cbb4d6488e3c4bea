package edu.belvalin.util;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The members of one class of an Equivalence, in the order they joined it. Equality is identity,
 * so a class can be kept in a set while it grows.
 */
public class EquivalenceClass<T> extends AbstractCollection<T> {
	final Set<T> _members = new LinkedHashSet<T>();

	@Override
	public Iterator<T> iterator() {
		return _members.iterator();
	}

	@Override
	public int size() {
		return _members.size();
	}
}
