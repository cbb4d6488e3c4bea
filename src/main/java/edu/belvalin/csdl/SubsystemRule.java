package edu.belvalin.csdl;

import java.util.Collection;

/**
 * 
 * The aim of this interface is to represent a collection of rules
 * to be applied simultaneously.
 */
public interface SubsystemRule{

    Subsystem getSubsystem();

    ComponentRule getComponentRule(Component c);

    Rule getRule(Component c);

    /**
     * Restricts this rule to the components of s1.
     */
    SubsystemRule project(Subsystem s1);

    SubsystemRule merge(SubsystemRule r);

    SubsystemRule merge(Subsystem s,SubsystemRule r);

    Subsystem getAffectedComponents();

    /**
     * Adds the affected components into col.
     */
    void copyAffectedComponents(Collection<Component> col);

    boolean isAffected(Component c);

    boolean isNull();

    /**
     * Redeclared only. Object's equals and hashCode already satisfy these, so the compiler does
     * not force implementations to override them.
     */
    @Override
    int hashCode();

    @Override
    boolean equals(Object o);

}
