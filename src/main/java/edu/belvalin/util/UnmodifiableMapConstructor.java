package edu.belvalin.util;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder whose mappings may change until getMap is called; afterwards put and addMapping throw.
 * A later mapping for the same key replaces the earlier one.
 */
public class UnmodifiableMapConstructor<K, V> {
	private final UnmodifiableMap<K, V> _result;
	private final Map<K, V> _map;
	private boolean _accessed = false;

	public UnmodifiableMapConstructor() {
		this(Collections.<K, V>emptyMap());
	}

	public UnmodifiableMapConstructor(final Map<? extends K, ? extends V> m) {
		_map = new LinkedHashMap<K, V>(m);
		_result = new UnmodifiableMapView<K, V>(_map);
	}

	public V put(final K key, final V value) {
		if (_accessed) throw new IllegalStateException("Cannot add a mapping after the map has been accessed.");
		return _map.put(key, value);
	}

	public V addMapping(final K key, final V value) {
		return put(key, value);
	}

	public V get(final Object key) {
		return _map.get(key);
	}

	public boolean containsKey(final Object key) {
		return _map.containsKey(key);
	}

	public Collection<V> values() {
		return Collections.unmodifiableCollection(_map.values());
	}

	/**
	 * Every call returns the same instance, which wraps the backing map.
	 */
	public UnmodifiableMap<K, V> getMap() {
		_accessed = true;
		return _result;
	}
}
