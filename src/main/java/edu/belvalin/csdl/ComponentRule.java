/*
 * Pairs a type-level Rule with one Component. Component creates one per rule of its type, and each
 * instance is equal only to itself.
 */
package edu.belvalin.csdl;

public class ComponentRule implements Comparable<ComponentRule> {
    private final Component _comp;
    private final Rule _rule;
    
    ComponentRule(Component comp, Rule rule) {
        _comp = comp;
        _rule = rule;
    }
    
    public Component getComponent() {
        return _comp;
    }
        
    public Rule getRule() {
        return _rule;
    }

    /**
     * Orders by component first and falls back to rule order when the components compare as 0.
     */
    public int compareTo(ComponentRule rule) {
        int retval =  _comp.compareTo(rule._comp);
        if (retval == 0) {
            retval =  _rule.compareTo(rule._rule);
        }
        return retval;
    }
    
    public int hashCode() {
        return super.hashCode();
    }
    
    public boolean equals(Object o) {
        return this==o;
    }
    
    public String toString() {
        return _rule.toString() + "[" + _comp.toString() + "]";
    }
}
