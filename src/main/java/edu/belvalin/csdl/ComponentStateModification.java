/*
 * Declares a TypeState-to-TypeState transformation, its description as a map between
 * variable-value maps, and three int mode codes.
 */
package edu.belvalin.csdl;

import java.util.Map;

public abstract class ComponentStateModification {

    public static final int ALL_VARIABLE_ASSIGNED = 0;
    public static final int LEAVE_UNASSIGNED = 1;
    public static final int ASSIGN_ALL = 2;
    
    public abstract TypeState modify(TypeState state);
    public abstract Map<Map<Variable, Value>, Map<Variable, Value>> assignments();
}
