/*
 * Decides whether a subsystem rule may fire by asking the topology about each affected component.
 * checkApplicability walks the rule's affected components and fetches each one's rule. It then
 * calls canBeTriggered, which first asks the topology to judge the whole rule. It then rechecks
 * the triggering event and every output event through the topology's event test.
 */
package edu.belvalin.csdl;

import java.util.Iterator;

public abstract class AbstractConfiguration extends AbstractSystemState implements Configuration
{
    @Override
	public abstract Assignment getAssignement(Component component, Variable variable);

    @Deprecated
    public boolean canBeTriggered(Component component, Event event)
    {
        return getTopology().canBeTriggered(component, event);
    }

    @Deprecated
    public boolean canBeTriggered(Component component, Rule rule)
    {
        if (!getTopology().canBeTriggered(component, rule)) {
            return false;
        }

        if (!canBeTriggered(component, rule.getTriggeringEvent())) {
            return false;
        }

        for (
            Iterator iterator = rule.outputEventIterator();
            iterator.hasNext();
        ) {
            if (!canBeTriggered(component, (Event)iterator.next())) {
                return false;
            }
        }

        return true;
    }

    public boolean checkApplicability(SubsystemRule rule)
    {
        for (
            Iterator iterator = rule.getAffectedComponents().iterator();
            iterator.hasNext();
        ) {
            Component component = (Component)iterator.next();
            Rule componentRule = rule.getRule(component);

            assert componentRule != null;

            // The first component whose rule fails stops the scan with false; a rule affecting no
            // components is applicable.
            boolean result = canBeTriggered(component, componentRule);

            if (!result) {
                return false;
            }
        }

        return true;
    }
}
