/*
 * Wraps a set of messages as a port type that can be iterated and tested for membership; the
 * supplied set is stored and used directly, not rebuilt.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableSet;

import java.util.Iterator;

public class PortType implements Iterable<Message>{

    private final UnmodifiableSet<Message> _messages;

    public PortType(UnmodifiableSet<Message> list){
        _messages = list;
    }

    @Override
    public Iterator<Message> iterator(){
        return _messages.iterator();
    }

    public boolean contains(Message m){
        return _messages.contains(m);
    }

    public UnmodifiableSet<Message> messages(){
        return _messages;
    }

}
