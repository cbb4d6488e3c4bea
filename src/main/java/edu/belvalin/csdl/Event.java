package edu.belvalin.csdl;

import edu.belvalin.util.Pair;

import java.util.Collections;
import java.util.Map;

/**
 * This class represents an event on a port. It is used to trigger transitions,
 * send or receive messages and activate components...
 * 
 */
public final class Event extends AbstractOptionable implements Comparable {

    private final Message _message;
    private final Port _port;

    /**
     * Constructs an event. Note that the constructor does not check that the
     * port is compatible with the message. The event might be of class
     * complemented while the message not in the dictionary of the port.
     * 
     * @param port the port on which the message is sent/received.
     * @param message The message received/sent.
     */
    Event(final Port port, final Message message) {
        // An event without options gets an empty options map.
        this(port, message, Collections.<String, String>emptyMap());
    }

    /**
     * Constructs an event. Note that the constructor does not check that the
     * port is compatible with the message. The event might be of class
     * complemented while the message not in the dictionary of the port.
     * 
     * @param port the port on which the message is sent/received.
     * @param message The message received/sent.
     * @param options The options associated to this event. the keys of the map
     * must correspond to their names. If the map contains a mapping with a key
     * that is not the name of an option, this mapping is ignored. However, the
     * map must have a mapping for each option of the message.
     */
    Event(final Port port, final Message message,
            final Map<String, String> options) {
        // Options are handled by the superclass. Keys that are not option names are ignored there.
        super(options);
        _message = message;
        _port = port;
    }

    @Override
    public final int hashCode() {
        // Based on message and port while equals is identity. Distinct events with the same port
        // and message are unequal but share a hash code, which the hashCode contract allows.
        return Pair.hashCode(_message, _port);
    }

    @Override
    public final boolean equals(final Object other) {
        // Identity equality: each Event object equals only itself.
        return this == other;
    }

    public final Port getPort() {
        return _port;
    }

    public final Message getMessage() {
        return _message;
    }

    /**
     * Returns the string representation of the event.
     * 
     * @return the string representation of the event.
     */
    public String getLabel() {
    	// For example, port "in" and message label "ack" give "in.ack".
    	return _port.getName() + "." + _message.getLabel();
    }

    /**
     * Returns a xml version representing the whole event.
     * 
     * @return the xml version of the event.
     */
    public String toXml() {
        //Build the string by concatenating small parts.
        return ("<Event>" + _port.shortXml() + _message.toXml()) + "</Event>";
    }

    /**
     * Orders the Events by their port and then the messages.
     * 
     * @param obj the other Event to compare to.
     * @return a negative integer, zero, or a positive integer as this Event is
     * less than, equal to, or greater than the specified param.
     * @throws ClassCastException if the specified object's type prevents it
     * from being compared to this Object.
     * @throws NullPointerException if the param is null.
     */
    @Override
    public int compareTo(Object obj) {
        // A non-Event argument throws ClassCastException. Events are ordered by port first, and
        // the message only breaks ties.
        Event other = (Event) obj;
        int compare = _port.compareTo(other._port);
        if (compare == 0) {
            compare = _message.compareTo(other._message);
        }
        return compare;
    }
}
