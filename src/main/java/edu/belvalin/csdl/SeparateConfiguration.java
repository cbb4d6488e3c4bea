package edu.belvalin.csdl;

/**
 * Keeps the topology and the execution state apart. Applying a rule replaces only the state, and
 * the topology is shared with the new configuration.
 */
public class SeparateConfiguration extends AbstractConfiguration implements Configuration{

    private final SystemState _ss;

    private final Topology _top;

    public SeparateConfiguration(Topology topology,SystemState executionInformation){
        super();
        _top = topology;
        _ss = executionInformation;
    }

    @Override
    public Assignment getAssignement(Component comp,Variable var){
        return _ss.getAssignement(comp,var);
    }

    @Override
    public Configuration apply(final SubsystemRule sr){
        // Builds a new configuration around the resulting state, with the same topology. This
        // instance is not modified.
        SystemState info = _ss.apply(sr);
        return new SeparateConfiguration(_top,info);
    }

    /**
     * Apply a subsystem rule to configuration if the rule is applicable.
     * @param sr the subsystem rule
     * @return the new configuration after the application of the rule or null if it is not applicable
     */
    @Override
    public Configuration checkAndApply(SubsystemRule sr){
        SystemState info = _ss.checkAndApply(sr);
        // A null state from checkAndApply means the rule is not applicable, and that null is
        // passed on unwrapped.
        if (info == null) return null;
        return new SeparateConfiguration(_top,info);
    }

    /**
     * Checks the applicability of a rule.
     * 
     * @param sr
     *            the rule to check
     * @return true if the rule may be apply
     */
    @Override
    public boolean checkApplicability(SubsystemRule sr){
        return _ss.checkApplicability(sr);
    }

    @Override
    public Topology getTopology(){
        return _top;
    }

    @Override
    @Deprecated
    public TypeState getTypeState(Component c){
        return _ss.getTypeState(c);
    }

    @Override
    public SubsystemState getSubsystemState(){
        return _ss.getSubsystemState();
    }

}
