/*
 * Binds a type-level Event to one Component. It also parses text naming a component, a port and a
 * message into the shared ComponentEvent held by that component of a Topology.
 */
package edu.belvalin.csdl;

import java.util.regex.Pattern;

public class ComponentEvent implements Comparable<ComponentEvent> {
    private final Component _comp;
    private final Event _event;
    
    ComponentEvent(Component comp, Event e) {
        _comp = comp;
        _event = e;
    }
    
    public Component getComponent() {
        return _comp;
    }
    
    public Event getEvent() {
        return _event;
    }
    
    public static ComponentEvent read(String s, Topology top) {
        return read(s, top, "\\s");
    }
    
    /**
     * Rejects a delimiter regex that matches the empty string. A leading delimiter gives an empty
     * first word, which is skipped: " pump out start" splits into "", "pump", "out", "start" and
     * parsing starts at "pump". Returns null as soon as the component, port or message is not
     * found; input with fewer than three words throws ArrayIndexOutOfBoundsException.
     */
    public static ComponentEvent read(String s, Topology top, String delim) {
        Pattern delimPat = Pattern.compile(delim);
        if (delimPat.matcher("").matches()) {
            throw new IllegalArgumentException("Illegal regex parameter: accepts the empty string.");
        }
        int i = 0;

        String[] words = s.split(delim);
        if (words[i].length()==0) {
            i=1;
        }
        String compLabel = words[i++];
        Component comp = top.getComponent(compLabel);
        if (comp==null) {
            return null;
        }
        Port p = comp.getType().getPort(words[i++]);
        if (p==null) {
            return null;
        }
        Message m = p.getMessage(words[i++]);
        if (m==null) {
            return null;
        }

        return comp.getComponentEvent(p.getEvent(m));
    }
    
    /**
     * Joins component name, port name and message label with dots, the same three words read
     * expects, in the same order.
     */
    public String toString() {
        return _comp.getName() + "." + _event.getPort().getName() + "." + _event.getMessage().getLabel();
    }
    
    public int compareTo(ComponentEvent comp) {
        int retval =  _comp.compareTo(comp._comp);
        if (retval == 0) {
            retval =  _event.compareTo(comp._event);
        }
        return retval;
    }
}
