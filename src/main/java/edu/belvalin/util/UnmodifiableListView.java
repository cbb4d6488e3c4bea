/*
 * Presents a list through read-only List methods backed by Collections.unmodifiableList. Calls
 * that change the list by position throw. The element-level add and remove methods instead build a
 * new collection through UnmodifiableListConstructor, seeded with this view, and return that. If
 * nothing changed they return this view.
 */
package edu.belvalin.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class UnmodifiableListView<E> extends UnmodifiableList<E>
{
	private final List<E>	_list;	
	
	/**
	 * The unmodifiable wrapper is a view, so later changes to the given list show through reads
	 * here.
	 */
	public UnmodifiableListView(List<E> list)
	{
		this._list = Collections.unmodifiableList(list);
	}
	
	/**
	 * Returns the constructor's new list only when it reports a change; otherwise it returns this
	 * same instance.
	 */
	public UnmodifiableCollection<E> addElement(E element) 
	{
		UnmodifiableListConstructor<E> uac = new UnmodifiableListConstructor<E>(this);

		if(uac.addElement(element))
		{
			return uac.getList();
		}

		return this;
	}
	
	public UnmodifiableCollection<E> addElements(Collection<? extends E> collection) 
	{
		UnmodifiableListConstructor<E> uac = new UnmodifiableListConstructor<E>(this);

		boolean ret = false;

		for(E t : collection) 
		{
			// The non-short-circuit or keeps offering every element after the first change is
			// reported.
			ret |= uac.addElement(t);
		}	

		if(ret)
		{
			return uac.getList();			
		}

		return this;
	}
	
	public UnmodifiableCollection<E> removeElement(E element) 
	{
		UnmodifiableListConstructor<E> uac = new UnmodifiableListConstructor<E>(this);

		if(uac.removeElement(element))
		{
			return uac.getList();
		}

		return this;
	}
	
	public UnmodifiableCollection<E> removeElements(Collection<? extends E> collection) 
	{
		UnmodifiableListConstructor<E> uac = new UnmodifiableListConstructor<E>(this);

		boolean ret = false;

		for(E t : collection) 
		{
			ret |= uac.removeElement(t);
		}	

		if(ret)
		{
			return uac.getList();			
		}

		return this;
	}

	public Iterator<E> iterator() 
	{
		return this._list.iterator();
	}

	public int size() 
	{
		return this._list.size();
	}	

	public boolean addAll(int index, Collection<? extends E> c) 
	{
		throw new UnsupportedOperationException("Unmodifiable list.");
	}

	public E get(int index) 
	{
		return this._list.get(index);
    }

	public E set(int index, E element) 
	{
		throw new UnsupportedOperationException("Unmodifiable list.");
    }

	public void add(int index, E element) 
	{
		throw new UnsupportedOperationException("Unmodifiable list.");
    }

	public E remove(int index) 
	{
		throw new UnsupportedOperationException("Unmodifiable list.");
    }

	public int indexOf(Object o) 
	{
		return this._list.indexOf(o);
	}

	public int lastIndexOf(Object o) 
	{
		return this._list.lastIndexOf(o);
    }

	public ListIterator<E> listIterator() 
	{
		return this._list.listIterator();
	}

	public ListIterator<E> listIterator(int index) 
	{
		return this._list.listIterator(index);
	}

	/**
	 * The sublist comes from the unmodifiable wrapper, so it is read-only too.
	 */
	public List<E> subList(int fromIndex, int toIndex) 
	{
		return this._list.subList(fromIndex, toIndex);
	}	
}
