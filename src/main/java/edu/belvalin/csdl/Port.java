/*
 * Models a labelled input or output port together with the messages it handles. During
 * construction it builds one Event for each message, using that message's options if any are
 * given, and fills two lookups: one from a message's text to the message, and one from a message
 * to its event. Equality is object identity, and the hash code comes only from the label.
 * compareTo orders ports by that label hash. The two full constructors run the same checks and the
 * same loop; they differ only in how the message set is stored.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableMapConstructor;
import edu.belvalin.util.UnmodifiableSet;
import edu.belvalin.util.UnmodifiableSetConstructor;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * A port is labelled and knows the messages it can accept or produce.
 * 
 * The equality between two ports is: o1 == o2
 */
public class Port extends AbstractOptionable implements Comparable,Optionable{

    /** The label of this port */
    private final String _label;

    /** The messages of this port accepts (they may be ! or ?) */
    private final UnmodifiableSet<Message> _messages;

    /**
     * Keyed by each message's toString; getMessage looks up messages through it.
     */
    private final UnmodifiableMap<String,Message> _stringToMessage;

    /**
     * Holds the single Event created for each message of this port.
     */
    private final UnmodifiableMap<Message,Event> _messageToEvent;

    /**
     * Selects the "Input"/"Ouput" prefix in toString and is returned by isInputPort.
     */
    private final boolean _isInput;

    /** The hashCode, computed from the label */
    private final int _hashCode;

    /**
     * Holds the same events that are the values of _messageToEvent, kept as a set for events().
     */
    private final UnmodifiableSet<Event> _events;

    /**
     * 
     * @param label
     *            the label (must not be null or empty)
     * @param isInput
     *            true if this is an input port
     * @param messages
     *            the messages (must not be null)
     */
    public Port(String label,boolean isInput,Collection<Message> messages){
        // The port gets no options of its own.
        this(label,isInput,messages,Collections.<String,String>emptyMap());
    }

    public Port(String label,boolean isInput,Collection<Message> messages,Map<String,String> map){
        // No per-message options are given, so each event gets an empty option map.
        this(label,isInput,messages,map,Collections.<Message,Map<String,String>>emptyMap());
    }

    public Port(String label,boolean isInput,Collection<Message> messages,Map<String,String> map,Map<Message,Map<String,String>> eventOptions){
        super(map);
        // The checks run in order: null label, empty label, then null messages, each raising
        // IllegalArgumentException.
        if (label == null) throw new IllegalArgumentException("Impossible to build a Port from a null name (other parameters are: "+isInput+" and "+messages.toString()+" ).");
        if (label.length() == 0) throw new IllegalArgumentException("Impossible to build a Port from an empty name (other parameters are: "+isInput+" and "+messages.toString()+" ).");
        if (messages == null) throw new IllegalArgumentException("Impossible to build a Port from a null collection (other parameters are: "+label+" and "+isInput+" ).");

        _label = label;
        _isInput = isInput;

        UnmodifiableMapConstructor<String,Message> m1 = new UnmodifiableMapConstructor<String,Message>();
        UnmodifiableMapConstructor<Message,Event> m2 = new UnmodifiableMapConstructor<Message,Event>();
        UnmodifiableSetConstructor<Event> set = new UnmodifiableSetConstructor<Event>();
        for (Message msg : messages){
            m1.put(msg.toString(),msg);
            // A message with no entry in eventOptions gets an empty option map for its event.
            Map<String,String> ops = eventOptions.get(msg);
            if (ops == null) ops = Collections.emptyMap();
            // Each event receives this port while construction is still running: _label and
            // _isInput are set at this point, but the collections are not.
            Event event = new Event(this,msg,ops);
            set.add(event);
            m2.put(msg,event);
        }
        // Built through UnmodifiableSetConstructor from the given collection; the other full
        // constructor keeps the supplied set itself.
        _messages = new UnmodifiableSetConstructor<Message>(messages).getSet();
        _events = set.getSet();
        _stringToMessage = m1.getMap();
        _messageToEvent = m2.getMap();
        // The hash depends only on the label, so two distinct ports with the same label share a
        // hash but are still unequal.
        _hashCode = _label.hashCode();
    }

    /**
     * Works like the constructor above, but takes unmodifiable types and keeps the given message
     * set directly as _messages.
     */
    public Port(String label,boolean isInput,UnmodifiableSet<Message> messages,UnmodifiableMap<String,String> map,UnmodifiableMap<Message,UnmodifiableMap<String,String>> eventOptions){
        super(map);
        if (label == null) throw new IllegalArgumentException("Impossible to build a Port from a null name (other parameters are: "+isInput+" and "+messages.toString()+" ).");
        if (label.length() == 0) throw new IllegalArgumentException("Impossible to build a Port from an empty name (other parameters are: "+isInput+" and "+messages.toString()+" ).");
        if (messages == null) throw new IllegalArgumentException("Impossible to build a Port from a null collection (other parameters are: "+label+" and "+isInput+" ).");

        _label = label;
        _isInput = isInput;

        UnmodifiableMapConstructor<String,Message> m1 = new UnmodifiableMapConstructor<String,Message>();
        UnmodifiableMapConstructor<Message,Event> m2 = new UnmodifiableMapConstructor<Message,Event>();
        UnmodifiableSetConstructor<Event> set = new UnmodifiableSetConstructor<Event>();
        for (Message msg : messages){
            m1.put(msg.toString(),msg);
            Map<String,String> ops = eventOptions.get(msg);
            if (ops == null) ops = Collections.emptyMap();
            Event event = new Event(this,msg,ops);
            set.add(event);
            m2.put(msg,event);
        }
        _messages = messages;
        _events = set.getSet();
        _stringToMessage = m1.getMap();
        _messageToEvent = m2.getMap();
        _hashCode = _label.hashCode();
    }

    public final String getName(){
        return _label;
    }

    @Override
    public final int hashCode(){
        return _hashCode;
    }

    /**
     * Looks up a message by the same text form that was used as the key at construction.
     */
    public final Message getMessage(String label){
        return _stringToMessage.get(label);
    }

    public Event getEvent(Message msg){
        return _messageToEvent.get(msg);
    }

    public final boolean mayOccur(Message msg){
        return _messages.contains(msg);
    }

    @Override
    public final boolean equals(Object o){
        // Identity equality, matching the class comment: a port is equal only to itself.
        return this == o;
    }

    public final boolean connectable(Port port){
        // Returns true as soon as any message of the other port is also in this port's set; if
        // either set is empty the result is false.
        for (Message msg : port.messages())
            if (_messages.contains(msg)) return true;
        return false;
    }

    public final boolean compatible(Port p){
        // Stricter than connectable: the two message sets must be equal, not just overlap.
        return _messages.equals(p._messages);
    }

    public final UnmodifiableSet<Message> messages(){
        return _messages;
    }

    public final UnmodifiableSet<Event> events(){
        return _events;
    }

    /**
     * A textual description of this port.
     */
    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        if (_isInput){
            buffer.append("Input ");
        }else{
            buffer.append("Ouput ");
        }
        // The message set's text follows the label directly, with no separator.
        buffer.append("port ").append(_label).append(_messages);
        return buffer.toString();
    }

    /**
     * The xml description.
     * @return the XML of this port.
     */
    public String toXml(){
        // Writes the label and then each message's XML; the input/output direction is not
        // included.
        StringBuffer buf = new StringBuffer("<Port><PortLabel>").append(_label).append("</PortLabel>");
        for (Message msg : _messages){
            buf.append(msg.toXml());
        }
        buf.append("</Port>");
        return buf.toString();
    }

    /**
     * 
     * @return the short XML corresponding to this port.
     */
    public String shortXml(){
        // Gives only the label, without messages.
        return "<Port>"+_label+"</Port>";
    }

    public final boolean isInputPort(){
        return _isInput;
    }

    @Override
    public int compareTo(Object o){
        // Fails with ClassCastException for a non-Port. Ports with equal labels compare as 0 even
        // though they are unequal; Integer.compare avoids the overflow that subtracting hashes
        // could cause.
        Port p = (Port)o;
        return Integer.compare(this.hashCode(), p.hashCode());
    }
}
