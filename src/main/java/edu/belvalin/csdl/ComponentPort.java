/*
 * Pairs a Port with one Component and lists the ComponentEvents of that port, taken from the
 * component's shared event wrappers in the order port.events() iterates.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableList;
import edu.belvalin.util.UnmodifiableListConstructor;

public final class ComponentPort implements Comparable<ComponentPort> {
    private final Component _comp;
    private final Port _port;
    private final UnmodifiableList<ComponentEvent> _cevents;
    
    public ComponentPort(Component comp, Port port) {
        this._comp = comp;
        this._port = port;
        // Relies on the component's event map already being filled, which Component's constructor
        // does before it creates ports.
        UnmodifiableListConstructor cevConstructor = new UnmodifiableListConstructor();
        for (Event e : port.events()) {
            cevConstructor.addElement(comp.getComponentEvent(e));
        }
        _cevents = cevConstructor.getList();
    }
    
    public Component getComponent() {
        return _comp;
    }
    
    public Port getPort() {
        return _port;
    }
    
    public UnmodifiableList<ComponentEvent> getComponentEvents() {
        return _cevents;
    }
    
    public int hashCode() {
        return super.hashCode();
    }
    
    public boolean equals(Object o) {
        return o==this;
    }

    /**
     * Orders by component first, then by port.
     */
    public int compareTo(ComponentPort comp) {
        int retval =  _comp.compareTo(comp._comp);
        if (retval == 0) {
            retval =  _port.compareTo(comp._port);            
        }
        return retval;
    }

    /**
     * Prints the port name followed by the component name in brackets, e.g. out[pump].
     */
    public String toString() {
        return _port.getName() + "[" + _comp.getName() + "]";
    }
}
