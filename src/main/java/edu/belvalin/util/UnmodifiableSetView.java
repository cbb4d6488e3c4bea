/*
 * A read-only set. Each element method builds an UnmodifiableSetConstructor from the current
 * contents, applies the additions or removals to it, and returns getSet's result. None of them
 * changes this set, since it holds only a read-only view. Iteration and size come straight from
 * that view.
 */
package edu.belvalin.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

/**
 * Set counterpart of UnmodifiableListView. Each element method returns whatever getSet gives,
 * even when nothing changed.
 */
class UnmodifiableSetView<E> extends UnmodifiableSet<E>
{
	private final Set<E>	_set;
	
	public UnmodifiableSetView(Set<E> e)
	{
		// A read-only view, so changes to the passed set show through.
		this._set = Collections.unmodifiableSet(e);
	}

	public UnmodifiableSet<E> addElement(E element) 
	{
		// Every change is made before getSet is called, matching the list and map constructors,
		// which refuse changes once their result has been fetched.
		UnmodifiableSetConstructor<E> uac = new UnmodifiableSetConstructor<E>(this._set);

		uac.add(element);

		return uac.getSet();
	}
	
	public UnmodifiableSet<E> addElements(Collection<? extends E> collection) 
	{
		UnmodifiableSetConstructor<E> uac = new UnmodifiableSetConstructor<E>(this._set);

		for(E t : collection) 
		{
			uac.add(t);
		}	

		return uac.getSet();
	}
	
	public UnmodifiableSet<E> removeElement(E element) 
	{
		UnmodifiableSetConstructor<E> uac = new UnmodifiableSetConstructor<E>(this._set);

		uac.remove(element);

		return uac.getSet();
	}
	
	public UnmodifiableSet<E> removeElements(Collection<? extends E> collection) 
	{
		UnmodifiableSetConstructor<E> uac = new UnmodifiableSetConstructor<E>(this._set);

		for(E t : collection) 
		{
			uac.remove(t);
		}	

		return uac.getSet();
	}	
	
	/**
	 * The iterator comes from Collections.unmodifiableSet, so calling its remove throws.
	 */
	public Iterator<E> iterator() 
	{
		return this._set.iterator();
	}

	public int size() 
	{
		return this._set.size();
	}
}
