package edu.belvalin.csdl;

/**
 * A configuration is an instance of a composite system state, which is a set of
 * local states for each component of the composite system.
 */
public interface Configuration extends SystemState {

    /**
     * Tests if by applying the rule simulating the service, as a single step of
     * a reconfiguration Hyperedge, to the component given as parameter of this
     * configuration we will obtain a new valid Configuration. Returns true if
     * the service's rule is enabled on the given component.
     * 
     * @param component the component to test.
     * @param triggeringEvent the trigger of the Hyperedge.  
     * @return true if the Hyperedge is enabled on the given component.
     */
    public boolean canBeTriggered(
            final Component component, final Event triggeringEvent);
    /**
     * Returns true if and only if the rule given as parameter is applied in the
     * initial configuration of the subsystem covered by the rule. 
     * If we apply this rule, there exists a successor configuration of this one.
     * 
     * @param rule the rule to apply.
     * @return true if the rule can be applied (see the description).
     */
    public boolean canBeTriggered(
            final Component component, final Rule rule);

    /**
     * Applies the global rule of a reconfiguration pattern to a configuration.
     * This function does not check that all conditions (triggers of the rule)
     * are satisfied. This function should be used only if canBeTriggered(rule)
     * returns true.
     * 
     * @param rule the rule to apply.
     * @return the new configuration, or, if all the components are not
     * necessarily activated, the previous configuration with changes only on 
     * the activated components. 
     */
    public Configuration apply(final SubsystemRule rule);

    /**
     * Applies the global rule of a reconfiguration pattern to a configuration.
     *
     * @param r the rule to apply.
     * @return the new configuration, or, if all the components are not
     * necessarily activated, the previous configuration with changes only on 
     * the activated components. If the rule cannot be applied, returns null.
     */
    public Configuration checkAndApply(final SubsystemRule r);

}
