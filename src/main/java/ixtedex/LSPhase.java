package ixtedex;

/**
 * Class representing a phase (or "block") of the local search.
 * <ul>
 * <li>{@link #setTimeLimit(int)}: limits the computing time of the phase</li>
 * <li>{@link #setIterationLimit(long)}: limits the number of iterations of the phase</li>
 * <li>{@link #setOptimizedObjective(int)}: specify the index of the objective function optimized by this phase</li>
 * <li>{@link #setEnabled(boolean)}: enables or disables the phase</li>
 * </ul>
 */
public class LSPhase {
	/**
	 * The local solver instance from which this phase was retrieved
	 */
    private final IxteDex ls;
    
    /**
     * The native pointer to the object holding this phase in IxteDex
     */
    private final long phasePtr;
    
    /**
     * The native pointer to the object holding this phase attribute in IxteDex
     */
    private final long attrsPtr;

    /**
     * A phase object is a view on a native phase, and its attribute pointer is read once here.
     * There is no checkEnv in this constructor; createPhase and getPhase check before building it.
     */
    LSPhase(IxteDex ls, long phasePtr) {
        this.ls = ls;
        this.phasePtr = phasePtr;
        this.attrsPtr = EntryPoint.phaseParams(this.phasePtr);
    }

    /**
     * Gets the local solver instance from which this phase was retrieved
     *
     * @return the local solver.
     */
    public IxteDex getIxteDex() {
        this.ls.checkEnv();
        return this.ls;
    }

    /**
     * Sets the time limit in seconds.
     *
     * @param timeLimit a time limit
     */
    public void setTimeLimit(int timeLimit) {
        this.ls.checkEnv();
        // Writes the same attribute that LSParam.setTimeLimit writes when this phase is phase 0.
        EntryPoint.attrsSetInt(this.attrsPtr, "timeLimit", timeLimit);
    }

    /**
     * Returns the time limit in seconds.
     *
     * @return a time limit
     */
    public int getTimeLimit() {
        this.ls.checkEnv();
        return EntryPoint.attrsGetInt(this.attrsPtr, "timeLimit");
    }

    /**
     * Sets the limit in iterations
     *
     * @param iterationLimit a limit in iterations
     */
    public void setIterationLimit(long iterationLimit) {
        this.ls.checkEnv();
        EntryPoint.attrsSetLong(this.attrsPtr, "iterationLimit", iterationLimit);
    }

    /**
     * Returns the limit in iterations.
     *
     * @return a limit in iterations
     */
    public long getIterationLimit() {
        this.ls.checkEnv();
        return EntryPoint.attrsGetLong(this.attrsPtr, "iterationLimit");
    }

    /**
     * Sets the index of the objective function optimized by this phase.
     *
     * @param index the index of the objective function
     */
    public void setOptimizedObjective(int index) {
        this.ls.checkEnv();
        EntryPoint.attrsSetInt(this.attrsPtr, "optimizedObjective", index);
    }

    /**
     * Returns the index of the objective function optimized by this phase.
     *
     * @return an objective index
     */
    public int getOptimizedObjective() {
        this.ls.checkEnv();
        return EntryPoint.attrsGetInt(this.attrsPtr, "optimizedObjective");
    }

    /**
     * Sets the enable status of the phase. Disabled phase will be ignored when solving the model.
     *
     * @param enabled status of the phase
     */
    public void setEnabled(boolean enabled) {
        this.ls.checkEnv();
        EntryPoint.attrsSetBool(this.attrsPtr, "enabled", enabled);
    }

    /**
     * Returns true if the phase is enabled and false otherwise.
     *
     * @return the enable status of the phase
     */
    public boolean isEnabled() {
        this.ls.checkEnv();
        return EntryPoint.attrsGetBool(this.attrsPtr, "enabled");
    }

    /**
     * Returns a string representation of the phase (helps debugging models).
     *
     * @return a string representation of the phase
     */
    @Override
    public String toString() {
        this.ls.checkEnv();
        return EntryPoint.phaseToString(this.phasePtr);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ls == null) ? 0 : ls.hashCode());
        // Folds the 64-bit pointer into an int by xoring its high and low halves; for a pointer
        // 0x100000002 that gives 1 ^ 2 = 3.
        result = prime * result + (int) (phasePtr ^ (phasePtr >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LSPhase other = (LSPhase) obj;
        if (ls == null) {
            if (other.ls != null)
                return false;
        } else if (!ls.equals(other.ls))
            return false;
        // Two wrappers are equal when they share the solver and the native phase pointer, so two
        // getPhase calls that yield the same pointer compare equal.
        if (phasePtr != other.phasePtr)
            return false;
        return true;
    }
}
