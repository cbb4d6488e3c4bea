package edu.belvalin.diag.sat.constraint;

import edu.belvalin.diag.sat.PathConstraint;
import edu.belvalin.util.sat.ClauseStream;

/**
 * Base for constraints over a time interval; begin() and end() are final so every subclass reads
 * the same bounds from _ti.
 */
public abstract class BoundedPathConstraint
    implements PathConstraint
{

    private final TimeInterval _ti;
    
    public BoundedPathConstraint(int begin, int end) {
        _ti = new TimeInterval(begin, end);
    }

    public BoundedPathConstraint(TimeInterval ti) {
        _ti = ti;
    }

    public final int begin() {
        return _ti.begin();
    }

    public final int end() {
        return _ti.end();
    }

    public final TimeInterval timeInterval() {
        return _ti;
    }

    /**
     * Makes the two occurrences equivalent. A missing variable (0) is an event that cannot occur;
     * if only one side is missing, the other side is forbidden so the two stay equal.
     */
    protected static void equivalentOccurrences(ClauseStream cs, int var1, int var2) {
        if(var1 == 0 && var2 == 0) {
            return;
        }
        if(var1 == 0) {
            cs.put(-var2);
        }
        else if(var2 == 0) {
            cs.put(-var1);
        }
        else {
            // Together these two clauses make the occurrences equivalent.
            cs.put(-var1, var2);
            cs.put(var1, -var2);
        }
    }
}
