package edu.belvalin.csdl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RuleEffect extends ComponentStateModification{

    /** A map from variables to their value */
    private final Map<Variable,Value> _asses;

    public RuleEffect(Map<Variable,Value> assignements){
        super();
        // An unmodifiable view, not a copy. Later changes to the caller's map still show through.
        _asses = Collections.unmodifiableMap(assignements);
    }

    @Override
    public TypeState modify(TypeState s){
        TypeState s1 = s;
        // Each assignment is applied to the state produced by the previous one, in the map's key
        // order.
        for (Variable var : _asses.keySet()){
            s1 = s1.apply(var.getAssignement(_asses.get(var)));
        }
        return s1;
    }

    @Override
    public Map<Map<Variable,Value>,Map<Variable,Value>> assignments(){
        Map<Map<Variable,Value>,Map<Variable,Value>> res = new HashMap<Map<Variable,Value>,Map<Variable,Value>>();
        // Unconditional effect: a single entry maps an empty condition to all of this rule's
        // assignments.
        res.put(Collections.<Variable,Value>emptyMap(),_asses);
        return res;
    }

    /**
     * Gets the effect that apply on the given variable.
     * 
     * @param var
     *            a variable of the component
     * @return the value associated to var in this effect which may be null if
     *         this effect does not concern var.
     */
    public Value getEffect(Variable var){
        return _asses.get(var);
    }

}
