/*
 * Serves get, size and the views from a read-only wrapper of the given map. putElement copies the
 * mappings into a new constructor, adds the new one, and returns that constructor's map, so this
 * map stays as it was.
 */
package edu.belvalin.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Map counterpart of UnmodifiableSetView: a read-only view of the map its constructor built.
 */
class UnmodifiableMapView<K, V> extends UnmodifiableMap<K, V>
{
	private final Map<K, V>	_map;

	public UnmodifiableMapView(Map<K, V> map)
	{
		this._map = Collections.unmodifiableMap(map);
	}

	public UnmodifiableMap<K, V> putElement(K key, V value)
	{
		// The constructor copies into a LinkedHashMap, which keeps the existing order; a put on a
		// key already present replaces its value where it stands.
		UnmodifiableMapConstructor<K, V> umc = new UnmodifiableMapConstructor<K, V>(this._map);

		umc.put(key, value);

		return umc.getMap();
	}

	public UnmodifiableSet<Map.Entry<K, V>> entrySet()
	{
		return new UnmodifiableSetView<Map.Entry<K, V>>(this._map.entrySet());
	}

	public UnmodifiableSet<K> keySet()
	{
		return new UnmodifiableSetView<K>(this._map.keySet());
	}

	public UnmodifiableCollection<V> values()
	{
		// values is a copied list, so it does not follow later changes to the wrapped map, unlike
		// entrySet and keySet.
		return new UnmodifiableListView<V>(new ArrayList<V>(this._map.values()));
	}

	public V get(Object key)
	{
		return this._map.get(key);
	}

	public int size()
	{
		return this._map.size();
	}
}
