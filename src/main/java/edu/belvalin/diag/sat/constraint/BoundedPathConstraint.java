package edu.belvalin.diag.sat.constraint;

import edu.belvalin.diag.sat.PathConstraint;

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
}
