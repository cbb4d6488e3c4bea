package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableMapConstructor;
import edu.belvalin.util.UnmodifiableSetConstructor;

import java.util.HashSet;
import java.util.Set;

/**
 * This class makes the creation of a composite system easier.
 * 
 */
public class CompositeSystemGenerator {

    /**
     * Suffix for the exception messages thrown when the generator refuses a change because the
     * composite system was already accessed.
     */
    private static final String ACCESSED = " since the composite system was already accessed.";

    /**
     * While true, unknown messages can no longer be created and components or reconfiguration
     * patterns can no longer be added. Component types can still be added.
     */
    private boolean _accessed = false;

    //The map that contains the known messages, indexed by their label.
    private final UnmodifiableMapConstructor<String, Message> _stringToMess =
            new UnmodifiableMapConstructor<String, Message>();

    //The set that contains the known component types.
    private final UnmodifiableSetConstructor<ComponentType> _types =
            new UnmodifiableSetConstructor<ComponentType>();

    //The set that contains the known component types names.
    private final Set<String> _typeNames = new HashSet<String>();

    /**
     * Components added so far. A component's type is always registered before the component lands
     * here.
     */
    private final UnmodifiableSetConstructor<Component> _comps =
            new UnmodifiableSetConstructor<Component>();

    /**
     * Reconfiguration patterns indexed by name. Each name may be used only once.
     */
    private final UnmodifiableMapConstructor<String, ReconfigurationPattern> _pats =
            new UnmodifiableMapConstructor<String, ReconfigurationPattern>();

    /**
     * Builds a new composite system generator.
     */
    public CompositeSystemGenerator() {
    }

    /**
     * Returns the known message for the label even after access. An unknown label throws
     * IllegalStateException once the system was accessed, otherwise a new Message with that label
     * is built.
     */
    public Message getMessage(final String label) {
        Message ret = _stringToMess.get(label);
        if (ret != null) {
            return ret;
        }
        if (_accessed) {
            throw new IllegalStateException("Impossible to create the message "
                    + label + ACCESSED);
        }
        ret = new Message(label);
        _stringToMess.put(label, ret);
        return ret;
    }

    /**
     * Adds a component type to the composite system. This will allow you to add
     * components and build reconfiguration patterns from this component type.
     * The same component type can be added multiple times. However, if two
     * different types have the same name, an exception is thrown for the
     * latter. This method can be called even if the composite system was
     * already accessed.
     * 
     * @param type the new component type.
     * @throws IllegalArgumentException if a different component type with the
     * same name was already added.
     */
    public void addComponentType(final ComponentType type) {
        // Only a type newly taken into _types is checked against the known names, so adding the
        // very same type again leaves both sets unchanged.
        if (_types.add(type)) {
            final String name = type.getName();
            // The name is checked after the type was added, so on a clash the type must be taken
            // out again to keep _types and _typeNames in step.
            if (!_typeNames.add(name)) {
                //If we cannot add the component type we remove it to get
                //exactly the same set than before.
                _types.remove(type);
                throw new IllegalArgumentException("Cannot add component type "
                        + name
                        + ": a component type with same name already exists");
            }
        }
    }

    /**
     * Adds a new component to the composite system. Its type is implicitly added
     * to this composite system.
     * 
     * @param component the new component.
     * @throws IllegalStateException if this composite system was already
     * accessed.
     */
    public void addComponent(final Component component) {
        if (this._accessed) {
            //Cannot add new components. It would lead to inconsistent behavior
            //since the already created reconfiguration patterns know only
            //old components.
            throw new IllegalStateException("Cannot add component "
                    + component.getName() + ACCESSED);
        }
        // The type goes in first, so a type name clash throws IllegalArgumentException before the
        // component is stored.
        this.addComponentType(component.getType());
        _comps.add(component);
    }

    /**
     * Adds a reconfiguration pattern to this composite system. A
     * reconfiguration pattern can be added only if this composite system was
     * not accessed before.
     * 
     * @param pattern The reconfiguration pattern to add.
     * @throws IllegalArgumentException if a reconfiguration pattern with the
     * same name was already added.
     * @throws IllegalStateException if this composite system was already
     * accessed.
     */
    public void addReconfiguration(final ReconfigurationPattern pattern) {
        // The name is read first so that both exception messages can quote it.
        final String name = pattern.getName();
        if (this._accessed) {
            throw new IllegalStateException(
                    "Cannot add reconfiguration pattern " + name + ACCESSED);
        }
        //Test if the pattern was not already added. 
        if (_pats.containsKey(name)) {
            throw new IllegalArgumentException("Cannot add reconfiguration pattern "
                    + name + ACCESSED);
        }
        _pats.addMapping(name, pattern);
    }

    /**
     * Returns an instance of composite system with the given name and the given
     * initial state configuration.
     * 
     * @param name the name of the composite system.
     * @param config the initial configuration.
     * @return an instance of a composite system.
     */
    public CompositeSystem getCompositeSystem(final String name,
            final Configuration config) {
        // Each call builds a fresh CompositeSystem from the components and patterns gathered so
        // far. The generator keeps them, so it can be called again.
        _accessed = true;
        final CompositeSystem ret = new CompositeSystem(name);
        ret.init(_comps.getSet(), config, _pats.values());
        return ret;
    }

}
