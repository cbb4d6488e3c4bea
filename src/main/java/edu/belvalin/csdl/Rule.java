package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableMap;
import edu.belvalin.util.UnmodifiableMapConstructor;
import edu.belvalin.util.UnmodifiableSet;
import edu.belvalin.util.UnmodifiableSetConstructor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 
 * A synchronization rule of the operational semantics which is the basic bloc
 * of the interaction model.
 * 
 * A rule is labelled so as to track it during the execution (or the simulation)
 * and to build a trace. If a label is passed to a rule, it is remember as is,
 * otherwise a default label (R_i where i is a generated number). A rule has a
 * precondition which combines conjuctions and disjunctions of type states of a
 * component. A rule is triggered by an event on an input port. The possible
 * output events are given by a collection of output events. Please note that
 * this collection cannot contain twice the same output port. The effects of
 * the rule are given by an effect object.
 * 
 * 
 * A rule is unique once created and cannot be copied. The equality is => o1 ==
 * o2 (identity).
 * 
 * @see Event
 * @see TypeStateCondition
 * @see RuleEffect
 */
public class Rule extends AbstractOptionable implements Comparable{

    /**
     * Shared by every Rule, so default labels are unique only through this one generator.
     */
    private static final LabelGenerator _generator = new LabelGenerator();

    /** The precondition of this rule */
    private final TypeStateCondition _precond;

    /** The event triggering this rule */
    private final Event _trigger;

    /**
     * The possible output events (besides the trigger event)
     */
    private final UnmodifiableSet<Event> _output;

    /** The label of this rule */
    private final String _label;

    /** The effect of this rule */
    private final RuleEffect _effect;

    /**
     * Maps each port the rule uses, the trigger port and every output port, to its event. getEvent
     * uses it.
     */
    private final UnmodifiableMap<Port,Event> _portEvents;

    /**
     * Generate a label.
     * 
     * @param cond
     *            the precondition which is a type state condition
     * @param trigger
     *            the trigger event
     * @param output
     *            the output possible events
     * @param effect
     *            the effect of the rule
     */
    public Rule(TypeStateCondition cond,Event trigger,Collection<Event> output,RuleEffect effect){
        this(cond,trigger,output,effect,Collections.<String,String>emptyMap());
    }

    /**
     * 
     * @param label
     *            the label of this rule
     * @param cond
     *            the precondition which is a type state condition
     * @param trigger
     *            the trigger event
     * @param output
     *            the output possible events
     * @param effect
     *            the effect of the rule
     */

    public Rule(String label,TypeStateCondition cond,Event trigger,Collection<Event> output,RuleEffect effect){
        this(label,cond,trigger,output,effect,Collections.<String,String>emptyMap());
    }

    /**
     * 
     * @param cond
     *            the precondition which is a type state condition
     * @param trigger
     *            the trigger event
     * @param output
     *            the output possible events
     * @param effect
     *            the effect of the rule
     * @param options
     *            the options of the rule
     */
    public Rule(TypeStateCondition cond,Event trigger,Collection<Event> output,RuleEffect effect,Map<String,String> options){
        // The default label is "R" followed by the generator's next value.
        this("R"+_generator.generate(),cond,trigger,output,effect,options);
    }

    /**
     * 
     * @param label
     *            the label of this rule
     * @param cond
     *            the precondition which is a type state condition
     * @param trigger
     *            the trigger event
     * @param output
     *            the output possible events
     * @param effect
     *            the effect of the rule
     * @param options
     *            the options of the rule
     */
    public Rule(String label,TypeStateCondition cond,Event trigger,Collection<Event> output,RuleEffect effect,Map<String,String> options){
        // The trigger must be on an input port. Each output must be on a distinct output port. The
        // trigger's port is never in set, because outputs must be output ports. cond, effect and
        // label are stored without checks.
        super(options);
        _precond = cond;
        _effect = effect;
        UnmodifiableSetConstructor<Event> out = new UnmodifiableSetConstructor<Event>();
        UnmodifiableMapConstructor<Port,Event> portEvents = new UnmodifiableMapConstructor<Port,Event>();
        Set<Port> set = new HashSet<Port>();
        Port p = trigger.getPort();
        Event e = trigger;
        if (!p.isInputPort()) throw new IllegalArgumentException("The event "+e.toString()+" cannot be an input event since its port "+p.toString()+" is an output port.");
        _trigger = e;
        portEvents.addMapping(p,e);
        for (Event e1 : output){
            Port p1 = e1.getPort();
            // The duplicate-port check runs before the direction check, so a repeated input port
            // reports the duplicate first.
            if (set.contains(p1)) throw new IllegalArgumentException("The port "+p1.toString()+" cannot receive two messages.");
            if (p1.isInputPort()) throw new IllegalArgumentException("The event "+e1.toString()+" cannot be an output event since its port "+p1.toString()+" is an istput port.");
            set.add(p1);
            out.add(e1);
            portEvents.addMapping(p1,e1);
        }
        _output = out.getSet();
        _portEvents = portEvents.getMap();
        _label = label;
    }

    @Override
    public final boolean equals(Object o){
        return this == o;
    }

    @Override
    public final int hashCode(){
        // Final, like equals, so subclasses cannot break identity semantics. Delegates to the
        // superclass hash.
        return super.hashCode();
    }

    /**
     * A textual description of this rule which is its label.
     * 
     * @post return.equals(_label)
     */
    @Override
    public String toString(){
        return _label;
    }

    /**
     * 
     * @return the type state condition which is the precondition.
     */
    public TypeStateCondition getPrecondition(){
        return _precond;
    }

    /**
     * 
     * @return the event labeled the triggering event.
     */
    public Event getTriggeringEvent(){
        return _trigger;
    }

    public UnmodifiableSet<Event> outputEvents(){
        return _output;
    }

    public Iterator<Event> outputEventIterator(){
        return _output.iterator();
    }

    public RuleEffect effect(){
        // Alias of getEffect.
        return getEffect();
    }

    /**
     * 
     * @return the effect of the considered rule
     */

    public RuleEffect getEffect(){
        return _effect;
    }

    /**
     * Checks if variable value map satisfies the precondition.
     * 
     * @param map the map that combines both a variable its value
     * @param nb the number of components that are really in the system
     * @return true if the map satisfies the precondition
     */
    public boolean satisfied(Map<Variable,Assignment> map,int nb){
        // nb is passed through to the precondition together with the map.
        return _precond.satisfiedVarVal(map,nb);
    }

    public boolean satisfied(TypeState ts){
        return _precond.satisfied(ts);
    }

    public Event getEvent(Port p){
        return _portEvents.get(p);
    }

    @Override
    public int compareTo(Object o1){
        if (o1 == this) return 0;
        Rule r = (Rule)o1;
        // Ordering is by hash difference. Distinct rules with equal hashes compare as 0.
        return this.hashCode()-r.hashCode();
    }

}
