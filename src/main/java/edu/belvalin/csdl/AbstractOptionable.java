/*
 * Holds string options in an unmodifiable map and answers lookups by key. Every constructor ends
 * in the one that stores the map, so the field is set exactly once.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableMapConstructor;
import edu.belvalin.util.UnmodifiableSet;

import java.util.Collections;
import java.util.Map;

public abstract class AbstractOptionable implements Optionable
{
    private final UnmodifiableMap<String, String> _options;

    public AbstractOptionable(UnmodifiableMap<String, String> options) {
        _options = options;
    }

    public AbstractOptionable(Map<String, String> options) {
        // A plain map is passed through UnmodifiableMapConstructor, and the map it produces is
        // what gets stored and queried.
        this(
            new UnmodifiableMapConstructor<String, String>(
                options
            ).
                getMap()
        );
    }

    public AbstractOptionable() {
        this(Collections.<String, String>emptyMap());
    }

    public String option(String key)
    {
        return _options.get(key);
    }

    public boolean containsOption(String key)
    {
        return _options.containsKey(key);
    }

    public UnmodifiableSet<String> options()
    {
        // The option names come straight from the stored map's key set, so they match exactly what
        // containsOption accepts.
        return _options.keySet();
    }
}
