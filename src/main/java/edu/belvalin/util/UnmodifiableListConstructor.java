package edu.belvalin.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Builder whose elements may change until getList is called; afterwards addElement and
 * removeElement throw.
 */
public class UnmodifiableListConstructor<E> {
	private final UnmodifiableList<E> _result;
	private final List<E> _list;
	private boolean _accessed = false;

	public UnmodifiableListConstructor() {
		this(Collections.<E>emptyList());
	}

	public UnmodifiableListConstructor(final Collection<? extends E> c) {
		_list = new ArrayList<E>(c);
		_result = new UnmodifiableListView<E>(_list);
	}

	/**
	 * True when the list changed.
	 */
	public boolean addElement(final E e) {
		if (_accessed) throw new IllegalStateException("Cannot add an element after the list has been accessed.");
		return _list.add(e);
	}

	/**
	 * True when the list changed.
	 */
	public boolean removeElement(final E e) {
		if (_accessed) throw new IllegalStateException("Cannot remove an element after the list has been accessed.");
		return _list.remove(e);
	}

	/**
	 * Every call returns the same instance, which wraps the backing list.
	 */
	public UnmodifiableList<E> getList() {
		_accessed = true;
		return _result;
	}
}
