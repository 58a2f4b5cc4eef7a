/*
 * Reads the constraints found by the solver's last computeInconsistency. It keeps only the model
 * and sends each query through the model's solver pointer.
 */
package ixtedex;

/**
 * A minimal set of constraints that cannot all hold, computed by
 * {@link IxteDex#computeInconsistency()}.
 */
public class LSInconsistency {
    /** The model of the constraints */
    private final LSModel model;

    /**
     * Builds the inconsistency last computed for the model's solver.
     */
    LSInconsistency(LSModel model) {
        this.model = model;
    }

    /**
     * Returns the number of constraints in the inconsistency, 0 if the constraints can all hold.
     *
     * @return a number of constraints
     */
    public int getNbCauses() {
        this.model.ls.checkEnv();
        return EntryPoint.inconsistencyNbCauses(this.model.ls.solverPtr);
    }

    /**
     * Returns a constraint of the inconsistency.
     *
     * @param index the index of the constraint
     * @return a constraint
     */
    public LSExpression getCause(int index) {
        this.model.ls.checkEnv();
        // Each call builds a new handle. Because equals compares solver and id, EnvironmentTest
        // can match it against the expressions it declared. An index equal to the number of causes
        // raises LSException.
        return new LSExpression(this.model, EntryPoint.inconsistencyCause(this.model.ls.solverPtr, index));
    }
}
