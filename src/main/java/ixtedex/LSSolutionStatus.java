package ixtedex;

/**
 * Status of a solution.
 */
public enum LSSolutionStatus {
    /** A constraint can never hold */
    Inconsistent,
    /** A constraint is violated */
    Infeasible,
    /** Every constraint holds */
    Feasible,
    /** Every constraint holds and every objective reaches its bound */
    Optimal
}
