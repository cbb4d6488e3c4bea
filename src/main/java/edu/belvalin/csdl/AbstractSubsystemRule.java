/*
 * Supplies the shared behaviour of a subsystem rule, which assigns rules to some components of a
 * subsystem. It builds on getSubsystem, getRule and isAffected. The affected components are found
 * by filtering the subsystem through isAffected, either into a caller's collection or into a new
 * ExplicitSubsystem. That affected set then drives hashing, equality, printing and isNull.
 * Equality requires equal subsystems, equal affected sets and, for each affected component, the
 * very same Rule object on both sides.
 */
package edu.belvalin.csdl;

import edu.belvalin.util.UnmodifiableSetConstructor;

import java.util.Collection;
import java.util.Iterator;

public abstract class AbstractSubsystemRule implements SubsystemRule
{
    public ComponentRule getComponentRule(Component component)
    {
        return component.getComponentRule(getRule(component));
    }

    /*
     * Add all affected components to the given collection
     */
    public void copyAffectedComponents(Collection<Component> affectedComponents)
    {
        for (
            Iterator<Component> iterator = getSubsystem().iterator();
            iterator.hasNext();
        ) {
            Component component = iterator.next();

            if (isAffected(component)) {
                affectedComponents.add(component);
            }
        }
    }

    public Subsystem getAffectedComponents()
    {
        // A new set is built on every call, so each call rescans the whole subsystem.
        UnmodifiableSetConstructor<Component> affectedComponentBuilder =
            new UnmodifiableSetConstructor<Component>();

        for (
            Iterator<Component> iterator = getSubsystem().iterator();
            iterator.hasNext();
        ) {
            Component component = iterator.next();

            if (isAffected(component)) {
                affectedComponentBuilder.add(component);
            }
        }

        return
            new ExplicitSubsystem(
                affectedComponentBuilder.getSet()
            );
    }

    public static int hashCode(SubsystemRule subsystemRule)
    {
        // Starts from the subsystem's hash and adds each affected component's rule hash; a
        // component whose ComponentRule is null adds nothing, and addition keeps the result
        // independent of order.
        int hashCode = subsystemRule.getSubsystem().hashCode();

        for (
            Iterator iterator = subsystemRule.getAffectedComponents().iterator();
            iterator.hasNext();
        ) {
            Component component = (Component)iterator.next();
            ComponentRule componentRule = subsystemRule.getComponentRule(component);

            if (componentRule != null) {
                hashCode += componentRule.hashCode();
            }
        }

        return hashCode;
    }

    @Override
    public int hashCode()
    {
        return hashCode(this);
    }

    public static boolean equals(SubsystemRule o1, SubsystemRule o2)
    {
        if (o1 == o2) {
            return true;
        } else if ((o1 == null) || (o2 == null)) {
            return false;
        } else {
            if (!o1.getSubsystem().equals(o2.getSubsystem())) {
                return false;
            }

            // Checking that the affected sets are equal first means the loop below only needs to
            // walk one side's components.
            Subsystem subsystem = o1.getAffectedComponents();

            if (!subsystem.equals(o2.getAffectedComponents())) {
                return false;
            }

            for (
                Iterator iterator = subsystem.iterator();
                iterator.hasNext();
            ) {
                Component component = (Component)iterator.next();

                // Rules are compared by reference, so two distinct Rule objects that would compare
                // equal still make the subsystem rules unequal.
                if (o1.getRule(component) != o2.getRule(component)) {
                    return false;
                }
            }

            return true;
        }
    }

    @Override
    public boolean equals(Object object)
    {
        if (object instanceof SubsystemRule) {
            return equals(
                this,
                (SubsystemRule)object
            );
        }

        return false;
    }

    @Override
    public String toString()
    {
        StringBuffer str = new StringBuffer();

        for (
            Iterator iterator = this.getAffectedComponents().iterator();
            iterator.hasNext();
        ) {
            Component component = (Component)iterator.next();
            ComponentRule componentRule = this.getComponentRule(component);

            // For affected components A and B with rules r1 and r2, this yields "A -> r1;B -> r2;"
            // in the affected set's iteration order.
            str.
                append(component.getName()).
                append(" -> ").
                append(componentRule.getRule().toString()).
                append(";");
        }

        return str.toString();
    }

    public boolean isNull()
    {
        // A rule that affects no component counts as null, whatever subsystem it is defined over.
        return this.getAffectedComponents().isEmpty();
    }
}
