package edu.belvalin.diag.sat.constraint;

/**
 * The time steps from begin to end; each constraint says which ends it includes.
 */
public class TimeInterval {
    private final int _begin;
    private final int _end;

    public TimeInterval(int begin, int end) {
        _begin = begin;
        _end = end;
    }

    /**
     * The single step t, [t, t].
     */
    public TimeInterval(int t) {
        this(t, t);
    }

    public int begin() {
        return _begin;
    }

    public int end() {
        return _end;
    }
}
