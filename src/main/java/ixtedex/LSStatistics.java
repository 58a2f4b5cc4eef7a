package ixtedex;

/**
 * Statistics about the local search run.
 * <p>
 * Methods are available to get information about the local search, such as the number of iterations,
 * the number of improving moves and the number of rejected moves.</p>
 */
public class LSStatistics {
    
    /** The local solver from which these statistics were retrieved */
    private final IxteDex ls;
    
    /** The pointer to the statistics data in IxteDex */
    private final long attrsPtr;

    /**
     * Builds a new statistics object.
     */
    LSStatistics(IxteDex ls) {
        this.ls = ls;
        // The attribute pointer is taken once, and no values are kept on the Java side; each
        // getter reads the native attributes at call time.
        this.attrsPtr = EntryPoint.stats(this.ls.solverPtr);
    }

    /**
     * Gets the local solver from which this statistics object was retrieved
     *
     * @return a ixtedex instance.
     */
    public IxteDex getIxteDex() {
        this.ls.checkEnv();
        return this.ls;
    }

    /**
     * Returns the elapsed running time in seconds.
     *
     * @return an elapsed running time
     */
    public int getRunningTime() {
        // As in the other wrappers, checkEnv comes first so the cached pointer is never read after
        // the solver is deleted.
        ls.checkEnv();
        // Elapsed time comes back as whole seconds in an int.
        return EntryPoint.attrsGetInt(this.attrsPtr, "runningTime");
    }

    /**
     * Returns the number of iterations.
     *
     * @return a number of iterations
     */
    public long getNbIterations() {
        ls.checkEnv();
        return EntryPoint.attrsGetLong(this.attrsPtr, "nbIterations");
    }

    /**
     * Returns the number of moves.
     *
     * @return a number of moves
     */
    public long getNbMoves() {
        ls.checkEnv();
        return EntryPoint.attrsGetLong(this.attrsPtr, "nbMoves");
    }

    /**
     * Returns the number of accepted moves.
     *
     * @return a number of accepted moves
     */
    public long getNbAcceptedMoves() {
        ls.checkEnv();
        return EntryPoint.attrsGetLong(this.attrsPtr, "nbAcceptedMoves");
    }

    /**
     * Returns the number of improving moves.
     *
     * @return a number of improving moves
     */
    public long getNbImprovingMoves() {
        ls.checkEnv();
        return EntryPoint.attrsGetLong(this.attrsPtr, "nbImprovingMoves");
    }

    /**
     * Returns the number of rejected moves.
     *
     * @return a number of rejected moves
     */
    public long getNbRejectedMoves() {
        ls.checkEnv();
        return EntryPoint.attrsGetLong(this.attrsPtr, "nbRejectedMoves");
    }

    /**
     * Returns the number of infeasible moves.
     *
     * @return a number of infeasible moves
     */
    public long getNbInfeasibleMoves() {
        ls.checkEnv();
        return EntryPoint.attrsGetLong(this.attrsPtr, "nbInfeasibleMoves");
    }

    /**
     * Returns the percentage of accepted moves.
     *
     * @return a percentage of accepted moves
     */
    public double getPercentAcceptedMoves() {
        ls.checkEnv();
        return EntryPoint.attrsGetDouble(this.attrsPtr, "percentAcceptedMoves");
    }

    /**
     * Returns the percentage of improving moves.
     *
     * @return a percentage of improving moves
     */
    public double getPercentImprovingMoves() {
        ls.checkEnv();
        return EntryPoint.attrsGetDouble(this.attrsPtr, "percentImprovingMoves");
    }

    /**
     * Returns the percentage of rejected moves.
     *
     * @return a percentage of rejected moves
     */
    public double getPercentRejectedMoves() {
        ls.checkEnv();
        return EntryPoint.attrsGetDouble(this.attrsPtr, "percentRejectedMoves");
    }

    /**
     * Returns the percentage of infeasible moves.
     *
     * @return a percentage of infeasible moves
     */
    public double getPercentInfeasibleMoves() {
        ls.checkEnv();
        return EntryPoint.attrsGetDouble(this.attrsPtr, "percentInfeasibleMoves");
    }


    /**
     * Returns a string representation of the statistics.
     * <p>
     * The string contains useful statistics information.</p>
     *
     * @return a string representation of the statistics
     */
    @Override
    public String toString() {
        ls.checkEnv();
        // Uses the same attribute dump as LSParam.toString.
        return EntryPoint.attrsToString(this.attrsPtr);
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Hashes only the solver, matching equals; every LSStatistics from one solver shares a
        // hash and compares equal.
        hash = 59 * hash + (this.ls != null ? this.ls.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof LSStatistics)) {
            return false;
        }
        return ((LSStatistics) object).ls.equals(ls);
    }
}
