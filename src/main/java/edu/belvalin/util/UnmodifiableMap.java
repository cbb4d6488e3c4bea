/*
 * Base for maps whose mappings stay fixed. Subclasses give get, the three views and putElement,
 * which returns a map holding the new mapping, while put, remove, putAll and clear throw.
 */
package edu.belvalin.util;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Map that never changes. putElement returns a map with the new mapping; put, remove, putAll and
 * clear throw UnsupportedOperationException.
 */
public abstract class UnmodifiableMap<K, V> extends AbstractMap<K, V>
{
	public abstract UnmodifiableMap<K, V> putElement(K key, V value);

	/**
	 * The narrowed return types keep callers of the views on the fixed types.
	 */
	@Override
	public abstract UnmodifiableSet<Map.Entry<K, V>> entrySet();

	@Override
	public abstract UnmodifiableSet<K> keySet();

	@Override
	public abstract UnmodifiableCollection<V> values();

	/**
	 * Abstract, so each subclass answers get directly instead of by AbstractMap's scan of
	 * entrySet.
	 */
	@Override
	public abstract V get(Object key);

	@Override
	public V put(K key, V value)
	{
		throw new UnsupportedOperationException("Unmodifiable map.");
	}

	@Override
	public V remove(Object key)
	{
		throw new UnsupportedOperationException("Unmodifiable map.");
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m)
	{
		throw new UnsupportedOperationException("Unmodifiable map.");
	}

	@Override
	public void clear()
	{
		throw new UnsupportedOperationException("Unmodifiable map.");
	}
}
