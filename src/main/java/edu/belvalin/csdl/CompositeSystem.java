package edu.belvalin.csdl;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import edu.belvalin.csdl.parser.CsdlLexer;
import edu.belvalin.csdl.parser.CsdlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describes a composite system of components. Such a composite system has a set of components, a set of reconfigurations and an initial configuration.
 */
public class CompositeSystem {

    private final String _name;
    /**
     * Set to true only as the last step of init. It stops the creation of new messages and unlocks
     * the accessors that throw before it.
     */
    private boolean _init;
    /**
     * One Message per label, shared by all components, so the same label always yields the same
     * object.
     */
    private final Map<String, Message> _labelToMessage;
    private Set<Component> _components;
    private Map<String, Component> _nameToComp;
    private Map<ComponentType, Set<Component>> _typeToComponents;
    private Set<ComponentType> _types;
    private Configuration _initialConfiguration;
    private Set<ReconfigurationPattern> _reconfigurations;
    private Map<String, ReconfigurationPattern> _nameToReconfiguration;
    private Map<ComponentType, Set<Component>> _compsOfType;

    /**
     * Creates a new instance of CompositeSystem with the given name.
     *
     * @param name The name of the composite system
     */
    public CompositeSystem(String name) {
        _name = name;
        _init = false;
        _labelToMessage = new HashMap<String, Message>();
    }

    /**
     * Returns the message with the label given as parameter. If the message could not be found and the composite system has not been already initialised, a new message is created and returned. If
     * the composite system has been initialised and so the message cannot be found, an exception is thrown.
     *
     * @param label
     * @return The message
     * @throw IllegalArgumentException if the composite system has been initialised and it does not contain a message with this label.
     */
    public Message getMessage(String label) {
        // Before init, an unknown label creates and registers a new message. After init, the set
        // of messages is fixed.
        Message msg = _labelToMessage.get(label);
        if (msg != null) {
            return msg;
        }
        if (_init) {
            throw new IllegalArgumentException("Impossible to create the message " + label + "since the composite system is already initialised.");
        }
        msg = new Message(label);
        _labelToMessage.put(label, msg);
        return msg;
    }

    /**
     * Initialise the composite system with a collection of components, an initial configuration and a collection of reconfigurations. This method can be called only once, if it is called again,
     * an exception is thrown.
     *
     * @param components      The components of the system
     * @param configuration   The initial configuration of the components
     * @param reconfigurations The collection of reconfigurations
     * @throw UnsupportedOperationException if the initialisation has already been performed.
     * @throw IllegalArgumentException If two elements have the same identifier (name).
     */
    public synchronized void init(Collection<Component> components, Configuration configuration,
            Collection<ReconfigurationPattern> reconfigurations) {
        // Runs once. _init is set only at the end, so if a check below throws, the system stays
        // uninitialised and the accessors keep refusing.
        if (_init) {
            throw new UnsupportedOperationException("The initialisation of the composite system has already been performed.");
        }
        // Read first, so a null configuration throws before any field is assigned.
        Topology top = configuration.getTopology();
        _components = Collections.unmodifiableSet(new HashSet<Component>(components));
        // Extract types of components.
        // ComponentNames becomes unmodifiable map.
        Map<String, Component> compNames = new HashMap<String, Component>();
        Map<ComponentType, Set<Component>> typeToComp = new HashMap<ComponentType, Set<Component>>(components.size());
        Set<ComponentType> types = new HashSet<ComponentType>();
        for (Component c : components) {
            // put returns the previous mapping, which reveals a second component with the same
            // name.
            if (compNames.put(c.getName(), c) != null) {
                throw new IllegalArgumentException("Two components have the same name " + c.getName() + ".");
            }
            ComponentType type = c.getType();
            Set<Component> compMap = typeToComp.get(type);
            if (compMap == null) {
                compMap = new HashSet<Component>();
                typeToComp.put(type, compMap);
            }
            compMap.add(c);
            types.add(type);
        }
        _nameToComp = Collections.unmodifiableMap(compNames);
        _typeToComponents = Collections.unmodifiableMap(typeToComp);
        _types = Collections.unmodifiableSet(types);
        _initialConfiguration = configuration;
        // Every active component of the initial topology must be one of the given components,
        // compared with equals through the set.
        for (Component c : top.activeSubsystem()) {
            if (!_components.contains(c)) {
                throw new IllegalArgumentException("Component " + c.getName() + " in the initial topology"
                        + " is not a component of the composite system.");
            }
        }
        // Reconfiguations becomes unmodifiable set.
        // "_nameToReconfiguration" becomes unmodifiable.
        _reconfigurations = Collections.unmodifiableSet(new HashSet<ReconfigurationPattern>(reconfigurations));
        Map<String, ReconfigurationPattern> nameToReconf =
                new HashMap<String, ReconfigurationPattern>(reconfigurations.size());
        for (ReconfigurationPattern reconf : reconfigurations) {
            // Reconfiguration names must be unique, detected the same way as for component names.
            if (nameToReconf.put(reconf.getName(), reconf) != null) {
                throw new IllegalArgumentException("Two reconfigurations have the same name " + reconf.getName() + ".");
            }
        }
        _nameToReconfiguration = Collections.unmodifiableMap(nameToReconf);
        // Compute the set of components of a given type.
        Map<ComponentType, Set<Component>> compsOfType = new HashMap<ComponentType, Set<Component>>();
        for (ComponentType type : _types) {
            compsOfType.put(type, new HashSet<Component>());
        }
        for (Component c : _components) {
            // Never null here, because every component's type was added to _types in the loop
            // above.
            compsOfType.get(c.getType()).add(c);
        }
        for (ComponentType type : _types) {
            Set<Component> set = compsOfType.get(type);
            compsOfType.put(type, Collections.unmodifiableSet(set));
        }
        _compsOfType = Collections.unmodifiableMap(compsOfType);
        _init = true;
    }

    /**
     * Returns an Iterator on all components of the composite system.
     *
     * @return An iteration on all components of the composite system.
     */
    public Iterator<Component> componentIterator() {
        return components().iterator();
    }

    /**
     * Returns the set of components. If the composite system has not been initialised, an exception is thrown.
     *
     * @return The set of components
     * @throw IllegalArgumentException If the composite system has not been initialised.
     */
    public Set<Component> components() {
        if (_init) {
            return _components;
        } else {
            throw new IllegalArgumentException("The composite system was not initialised.");
        }
    }

    /**
     * Returns the component with the name given as parameter.
     *
     * @param name
     * @return The component with the given name.
     * @throw IllegalArgumentException If the composite system has not been initialised.
     */
    public Component getComponent(String name) {
        if (_init) {
            return _nameToComp.get(name);
        } else {
            throw new IllegalArgumentException("The composite system was not initialised.");
        }
    }

    /**
     * Returns an iterator on components of a given type.
     *
     * @param type
     * @return An Iterator on components of the given type.
     */
    public Iterator<Component> componentIterator(ComponentType type) {
        // components(type) gives null for a type with no components. This turns that case into an
        // empty iterator.
        Set<Component> comps = components(type);
        if (comps == null) {
            return Collections.<Component>emptySet().iterator();
        }
        return comps.iterator();
    }

    /**
     * Returns a set of components with the given type.
     *
     * @param type
     * @return A set of components with the given type.
     * @throw IllegalArgumentException If the composite system has not been initialised.
     */
    public Set<Component> components(ComponentType type) {
        if (_init) {
            // Null for a type that has no component in this system.
            return _typeToComponents.get(type);
        } else {
            throw new IllegalArgumentException("The composite system was not initialised.");
        }
    }

    /**
     * Returns an iterator on component types.
     *
     * @return An iterator on component types.
     */
    public Iterator<ComponentType> typeIterator() {
        return types().iterator();
    }

    /**
     * Returns the set of component types for this composite system.
     *
     * @return The set of all component types for this composite system.
     * @throw IllegalArgumentException If the composite system has not been initialised.
     */
    public Collection<ComponentType> types() {
        if (_init) {
            return _types;
        } else {
            throw new IllegalArgumentException("The composite system was not initialised.");
        }
    }

    /**
     * Returns the initial configuration of the system.
     *
     * @return The initial configuration of the system.
     */
    public Configuration getInitialConfiguration() {
        return _initialConfiguration;
    }

    /**
     * Returns the initial topology of the system.
     *
     * @return The initial topology of the system.
     */
    public Topology getInitialTopology() {
        return _initialConfiguration.getTopology();
    }

    /**
     * Returns an iterator on all possible reconfigurations for this composite system.
     *
     * @return An iterator on all possible reconfigurations for this composite system.
     */
    public Iterator<ReconfigurationPattern> reconfigurationIterator() {
        return reconfigurations().iterator();
    }

    /**
     * Returns the set of all possible reconfigurations for this composite system.
     *
     * @return the set of all possible reconfigurations for this composite system.
     * @throw IllegalArgumentException If the composite system has not been initialised.
     */
    public Set<ReconfigurationPattern> reconfigurations() {
        if (_init) {
            return _reconfigurations;
        } else {
            throw new IllegalArgumentException("The composite system was not initialised.");
        }
    }

    /**
     * Returns the reconfiguration with the given name.
     *
     * @param name The name of the reconfiguration.
     * @return The reconfiguration with the given name.
     */
    public ReconfigurationPattern getReconfiguration(String name) {
        return _nameToReconfiguration.get(name);
    }

    /**
     * Loads the composite system from a file at the given location.
     *
     * @param fileName Name of the file containing the description of the composite system.
     * @return The composite system described in the file
     * @throw IOException If an error occurs when opening or reading the file.
     * @throw RecognitionException If an unexpected symbol is found in the file.
     * @throw TokenStreamException If there is an error when processing the file.
     */
    public static CompositeSystem load(String fileName) throws IOException, RecognitionException, TokenStreamException {
        // Compute the directory of the file.
        int index = fileName.lastIndexOf(File.separator);
        // dir keeps the trailing separator. Example with separator /: models/sys.csdl gives
        // models/, and sys.csdl gives ./.
        String dir;
        if (index == -1) {
            dir = "." + File.separator;
        } else {
            dir = fileName.substring(0, index + File.separator.length());
        }
        // Create a vector with one component for using it as out parameter.
        CompositeSystem[] cs = new CompositeSystem[1];
        try (FileReader reader = new FileReader(fileName)) {
            (new CsdlParser(new CsdlLexer(reader))).compositeSystem(dir, cs);
        }

        // The parser stores the system it reads in cs[0], and that is what is returned.
        return cs[0];
    }

    /**
     * Returns the collection of component names of this composite system.
     *
     * @return The collection of component names.
     */
    public Collection<String> componentNames() {
        // A new set on each call, built from components(), so it throws before init.
        Collection<String> names = new HashSet<String>();
        for (Component c : components()) {
            names.add(c.getName());
        }
        return names;
    }

    /**
     * Returns the collection of port names (except the spontaneous and action port) of this composite system.
     *
     * @return A collection of port names.
     */
    public Collection<String> portNames() {
        Collection<String> names = new HashSet<String>();
        for (ComponentType type : types()) {
            for (Port p : type.ports()) {
                // Spontaneous and action ports are left out. Names are merged across all types, so
                // a port name used by several types appears once.
                if (!type.isSpontaneousPort(p) && !type.isActionPort(p)) {
                    names.add(p.getName());
                }
            }

        }
        return names;
    }

    /**
     * Returns the name of this composite system.
     *
     * @return The name of the composite system.
     */
    public String name() {
        return _name;
    }

    /**
     * Reads component events, one per line, in file order. Each line holds a component, a port and
     * a message separated by pattern1 (default: a literal dot). Anything from the first pattern2
     * match on is dropped (default: optional white space then %). Example: c1.p.m % note gives
     * component c1, port p, message m.
     */
    public List<ComponentEvent> readEvents(String fileName, String pattern1, String pattern2) throws IOException {
        List<ComponentEvent> sollution = new ArrayList<ComponentEvent>();
        if (pattern1 == null) {
            pattern1 = "\\.";
        }
        if (pattern2 == null) {
            pattern2 = "(\\s)*%"; // A comment starts with zero, one or more white space followed with the character '%'.
        }
        try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
            Pattern comment = Pattern.compile(pattern2);
            Pattern name = Pattern.compile(pattern1);
            while (in.ready()) {
                String line = in.readLine();
                String withoutComment; // The main part of the line (without comments).
                Matcher matcher = comment.matcher(line);
                if (matcher.find()) {
                    // Get the part of the line before the first comment start.
                    withoutComment = line.substring(0, matcher.start());
                } else {
                    // THere is no comment in the line.
                    withoutComment = line;
                }
                // If there is no useful information in this line, consider next line.
                if (withoutComment.equals("")) {
                    // Only a line whose remainder is exactly empty is skipped.
                    continue;
                } else {
                    matcher = name.matcher(withoutComment);
                    if (matcher.find()) {
                        String componentName = withoutComment.substring(0, matcher.start());
                        int endName = matcher.end();
                        // A second separator is required. A line with fewer than two throws
                        // IllegalArgumentException carrying the line. Separators after the second stay
                        // in the message name, so c1.p.m.x gives message m.x.
                        if (matcher.find()) {
                            String portName = withoutComment.substring(endName, matcher.start());
                            String messageName = withoutComment.substring(matcher.end());
                            // Names are resolved through this system, so readEvents works only after
                            // init.
                            Component comp = getComponent(componentName);
                            Port port = comp.getType().getPort(portName);
                            Message m = port.getMessage(messageName);
                            Event e = port.getEvent(m);
                            sollution.add(comp.getComponentEvent(e));
                        } else {
                            throw new IllegalArgumentException(line);
                        }
                    } else {
                        throw new IllegalArgumentException(line);
                    }
                }
            }
        }
        return sollution;
    }

    /**
     * Returns the state of the system from a given topology, and the values of the instance variables of each active component from a file.
     *
     * @param topology the topology of the state to create
     * @param fileName The name of the configuration file
     * @return the state described in the file
     * @throws IOException if the file cannot be read
     */
    public SystemState readState(Topology topology, String fileName) throws IOException {
        Map<Component, Map<Variable, Value>> m = new HashMap<Component, Map<Variable, Value>>();
        try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
            final String commentExpr = "(\\s)*%";
            // An optional component, then a variable and a value, separated by white space; the whole
            // line must match. Example: c1 x 3 sets x of c1 to 3. A following line that starts with
            // white space, such as " y 4", sets y of c1 too.
            final String entry = "([^\\s]+)?\\s+([^\\s]+)\\s+([^\\s]+)";
            Pattern comment = Pattern.compile(commentExpr);
            Pattern entryRegExp = Pattern.compile(entry);
            String withoutComment; // The main part of the line (without comments).

            // A line without component name refers to the component of the previous entry.
            Component lastComp = null;

            while (in.ready()) {
                String line = in.readLine();

                Matcher matcher = comment.matcher(line);
                if (matcher.find()) {
                    // Get the part of the line before the first comment start.
                    withoutComment = line.substring(0, matcher.start());
                } else {
                    // THere is no comment in the line.
                    withoutComment = line;
                }
                // If there is no useful information in this line, consider next line.
                if (withoutComment.equals("")) {
                    continue;
                } else {
                    Matcher entryMatcher = entryRegExp.matcher(withoutComment);
                    // Non-empty lines that do not match the entry pattern are ignored without error.
                    if (entryMatcher.matches()) {
                        String componentS = entryMatcher.group(1);
                        String variableS = entryMatcher.group(2);
                        String valueS = entryMatcher.group(3);

                        Component component;
                        if (componentS == null || componentS.equals("")) {
                            component = lastComp;
                        } else {
                            // Resolved by name, so readState needs an initialised system.
                            component = getComponent(componentS);
                        }

                        Variable var = component.getType().getVariable(variableS);
                        Value v = var.getValue(valueS);

                        // The map for a component is created on first use. A later line for the same
                        // variable replaces the earlier value.
                        Map<Variable, Value> sm = m.get(component);
                        if (sm == null) {
                            sm = new HashMap<Variable, Value>();
                            m.put(component, sm);
                        }
                        sm.put(var, v);

                        lastComp = component;
                    }
                }
            }
        }

        return new MapSystemState(topology, m);
    }
}
