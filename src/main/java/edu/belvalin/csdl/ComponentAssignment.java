/*
 * Pairs one Component with one type-level Assignment. Component builds one per assignment of its
 * variables, so lookups return a shared instance and equality can be identity.
 */
package edu.belvalin.csdl;

public class ComponentAssignment implements Comparable<ComponentAssignment> {
    private final Component _comp;
    private final Assignment _ass;
    
    ComponentAssignment(Component comp, Assignment ass) {
        _comp = comp;
        _ass = ass;
    }
    
    /**
     * Orders by component first, then by assignment, so all of one component's assignments sort
     * next to each other.
     */
    public int compareTo(ComponentAssignment comp) {
        int retval =  _comp.compareTo(comp._comp);
        if (retval == 0) {
            retval =  _ass.compareTo(comp._ass);
        }
        return retval;
    }
    
    public Component getComponent() {
        return _comp;
    }
    
    public Assignment getAssignement() {
        return _ass;
    }
    
    public int hashCode() {
        return super.hashCode();
    }
    
    public boolean equals(Object o) {
        return this==o;
    }
    
    public String toString() {
        return _ass.toString() + "[" + _comp.toString() + "]";
    }
}
