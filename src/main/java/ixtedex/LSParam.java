package ixtedex;

/**
 * Class representing the parameters of a IxteDex instance.
 */
public class LSParam {
	/**
	 * The local solver from which this parameters object was retrieved
	 */
	private final IxteDex ls;
	/**
	 * The native pointer to the object holding the parameters in IxteDex
	 */
    private final long attrsPtr;

	/**
     * Structure used to set solver's parameters.
     */
    LSParam(IxteDex ls) {
        // The solver is stored first because the native parameter pointer is read from its
        // solverPtr. The pointer is taken once here without checkEnv; IxteDex.getParam checks
        // the environment before calling this constructor.
        this.ls = ls;
        this.attrsPtr = EntryPoint.params(this.ls.solverPtr);
    }
    
    /**
     * Gets the local solver from which this parameters object was retrieved
     *
     * @return a ixtedex instance.
     */
    public IxteDex getIxteDex() {
        // Every public method starts with checkEnv, so any use after the solver is deleted throws
        // LSException instead of passing the cached native pointer on.
        this.ls.checkEnv();
        return this.ls;
    }

    /**
     * Sets the seed used by the random generator.
     *
     * @param seed the seed
     */
    public void setSeed(int seed) {
        this.ls.checkEnv();
        EntryPoint.attrsSetInt(this.attrsPtr, "seed", seed);
    }

    /**
     * Returns the seed used by the random generator.
     *
     * @return the seed
     */
    public int getSeed() {
        this.ls.checkEnv();
        return EntryPoint.attrsGetInt(this.attrsPtr, "seed");
    }

    /**
     * Sets the number of threads used by IxteDex.
     *
     * @param nbThreads a number of threads
     */
    public void setNbThreads(int nbThreads) {
        this.ls.checkEnv();
        EntryPoint.attrsSetInt(this.attrsPtr, "nbThreads", nbThreads);
    }

    /**
     * Returns the number of threads used by IxteDex.
     *
     * @return a number of threads
     */
    public int getNbThreads() {
        this.ls.checkEnv();
        return EntryPoint.attrsGetInt(this.attrsPtr, "nbThreads");
    }

    /**
     * Sets the time limit in seconds.
     * <p>
     * The time limit of the first phase will be set to the given one,
     * creating that phase if none exists yet.
     *
     * @param timeLimit a time limit
     */
    public void setTimeLimit(int timeLimit) {
        this.ls.checkEnv();
        // Phase-level limits always go to phase 0. When no phase exists, one is created, so this
        // call alone turns getNbPhases from 0 to 1, and a later createPhase adds phase 1 next to
        // it.
        long phasePtr = EntryPoint.nbPhases(this.ls.solverPtr) == 0 ? EntryPoint.addPhase(this.ls.solverPtr) : EntryPoint.phase(this.ls.solverPtr, 0);
        long phaseAttrs = EntryPoint.phaseParams(phasePtr);
        EntryPoint.attrsSetInt(phaseAttrs, "timeLimit", timeLimit);
    }

    /**
     * Returns the time limit in seconds (2^31 - 1 if no phase exists).
     *
     * @return a time limit
     */
    public int getTimeLimit() {
        this.ls.checkEnv();
        // With no phase this answers Integer.MAX_VALUE without creating one, so reading the limit
        // never changes the phase count.
        if (EntryPoint.nbPhases(this.ls.solverPtr) == 0) {
            return Integer.MAX_VALUE;
        } else {
            long phaseAttrs = EntryPoint.phaseParams(EntryPoint.phase(this.ls.solverPtr, 0));
            return EntryPoint.attrsGetInt(phaseAttrs, "timeLimit");
        }
    }

    /**
     * Sets the limit in iterations.
     * <p>
     * The iteration limit of the first phase will be set to the given one,
     * creating that phase if none exists yet.
     *
     * @param iterationLimit a limit in iterations
     */
    public void setIterationLimit(long iterationLimit) {
        this.ls.checkEnv();
        // Shares phase 0 with setTimeLimit: calling both setters creates a single phase, because
        // the second call finds nbPhases equal to 1.
        long phasePtr = EntryPoint.nbPhases(this.ls.solverPtr) == 0 ? EntryPoint.addPhase(this.ls.solverPtr) : EntryPoint.phase(this.ls.solverPtr, 0);
        long phaseAttrs = EntryPoint.phaseParams(phasePtr);
        EntryPoint.attrsSetLong(phaseAttrs, "iterationLimit", iterationLimit);
    }

    /**
     * Returns the limit in iterations (2^63 - 1 if no phase exists).
     *
     * @return a limit in iterations
     */
    public long getIterationLimit() {
        this.ls.checkEnv();
        if (EntryPoint.nbPhases(this.ls.solverPtr) == 0) {
            // Returns Long.MAX_VALUE and creates nothing when no phase exists.
            return Long.MAX_VALUE;
        } else {
            long phaseAttrs = EntryPoint.phaseParams(EntryPoint.phase(this.ls.solverPtr, 0));
            return EntryPoint.attrsGetLong(phaseAttrs, "iterationLimit");
        }
    }

    /**
     * Sets the annealing level: 0 (none), 1 (aspiration), 2 (moderate) or 3 (high).
     *
     * @param annealingLevel an annealing level
     */
    @Deprecated
    public void setAnnealingLevel(int annealingLevel) {
        this.ls.checkEnv();
        EntryPoint.attrsSetInt(this.attrsPtr, "annealingLevel", annealingLevel);
    }

    /**
     * Returns the annealing level.
     *
     * @return an annealing level
     */
    @Deprecated
    public int getAnnealingLevel() {
        this.ls.checkEnv();
        return EntryPoint.attrsGetInt(this.attrsPtr, "annealingLevel");
    }

    /**
     * Sets the verbosity of the output messages: 0 (none), 1 (normal) or 2 (debug).
     *
     * @param verbosity level of output messages
     */
    public void setVerbosity(int verbosity) {
        this.ls.checkEnv();
        EntryPoint.attrsSetInt(this.attrsPtr, "verbosity", verbosity);
    }

    /**
     * Returns the verbosity of the output messages.
     *
     * @return level of output messages
     */
    public int getVerbosity() {
        this.ls.checkEnv();
        return EntryPoint.attrsGetInt(this.attrsPtr, "verbosity");
    }

    /**
     * Time interval in seconds for display information printing
     *
     * @param timeBetweenDisplays a time interval in seconds
     */
    public void setTimeBetweenDisplays(int timeBetweenDisplays) {
        this.ls.checkEnv();
        EntryPoint.attrsSetInt(this.attrsPtr, "timeBetweenDisplays", timeBetweenDisplays);
    }

    /**
     * Returns the time interval in seconds for display information printing
     *
     * @return a time interval in seconds
     */
    public int getTimeBetweenDisplays() {
        this.ls.checkEnv();
        return EntryPoint.attrsGetInt(this.attrsPtr, "timeBetweenDisplays");
    }

    /**
     * Time interval in seconds between two callback calls
     *
     * @param timeBetweenTicks a time interval in seconds
     */
    public void setTimeBetweenTicks(int timeBetweenTicks) {
        this.ls.checkEnv();
        EntryPoint.attrsSetInt(this.attrsPtr, "timeBetweenTicks", timeBetweenTicks);
    }

    /**
     * Returns the time interval in seconds between two callback calls.
     *
     * @return a time interval in seconds
     */
    public int getTimeBetweenTicks() {
        this.ls.checkEnv();
        return EntryPoint.attrsGetInt(this.attrsPtr, "timeBetweenTicks");
    }

    /**
     * Time interval in iterations between two callback calls
     *
     * @param iterationBetweenTicks a time interval in iterations
     */
    public void setIterationBetweenTicks(long iterationBetweenTicks) {
        this.ls.checkEnv();
        EntryPoint.attrsSetLong(this.attrsPtr, "iterationBetweenTicks", iterationBetweenTicks);
    }

    /**
     * Returns the interval in iterations between two callback calls.
     *
     * @return a time interval in iterations
     */
    public long getIterationBetweenTicks() {
        this.ls.checkEnv();
        return EntryPoint.attrsGetLong(this.attrsPtr, "iterationBetweenTicks");
    }

    /**
     * File where all messages are logged.
     *
     * @param logfile a log filename
     */
    public void setLogFile(String logfile) {
        this.ls.checkEnv();
        EntryPoint.attrsSetString(this.attrsPtr, "logFile", logfile);
    }

    /**
     * Returns the log filename.
     *
     * @return a log filename
     */
    public String getLogFile() {
        this.ls.checkEnv();
        return EntryPoint.attrsGetString(this.attrsPtr, "logFile");
    }

    /**
     * Sets an optimization threshold for the specified objective function.
     * <p>
     * This method is an alias of {@link #setIntObjectiveThreshold(int, long)}.
     *
     * @param objectiveIndex the index of the objective function, starting from 0
     * @param thresholdValue the objective's threshold
     */
    public void setObjectiveThreshold(int objectiveIndex, long thresholdValue) {
    	// Same native call as setIntObjectiveThreshold. Java picks the overload from the static
    	// type: setObjectiveThreshold(0, 10) widens the int to long and lands here, while
    	// setObjectiveThreshold(0, 10.0) goes to the double version.
    	this.ls.checkEnv();
    	EntryPoint.setIntObjectiveThreshold(this.ls.solverPtr, objectiveIndex, thresholdValue);
    }
    
    /**
     * Sets an optimization threshold for the specified objective function.
     *
     * @param objectiveIndex the index of the objective function, starting from 0
     * @param thresholdValue the objective's threshold
     */
    public void setObjectiveThreshold(int objectiveIndex, double thresholdValue) {
        this.ls.checkEnv();
        EntryPoint.setDoubleObjectiveThreshold(this.ls.solverPtr, objectiveIndex, thresholdValue);
    }
    
    /**
     * Sets an optimization threshold for the specified objective function.
     *
     * @param objectiveIndex the index of the objective function, starting from 0
     * @param thresholdValue the objective's threshold
     */
    public void setIntObjectiveThreshold(int objectiveIndex, long thresholdValue) {
        this.ls.checkEnv();
        EntryPoint.setIntObjectiveThreshold(this.ls.solverPtr, objectiveIndex, thresholdValue);
    }

    /**
     * Sets an optimization threshold for the specified objective function.
     *
     * @param objectiveIndex the index of the objective function, starting from 0
     * @param thresholdValue the objective's threshold
     */
    public void setDoubleObjectiveThreshold(int objectiveIndex, double thresholdValue) {
        this.ls.checkEnv();
        EntryPoint.setDoubleObjectiveThreshold(this.ls.solverPtr, objectiveIndex, thresholdValue);
    }

    /**
     * Returns the optimization threshold for the specified objective function.
     * <p>
     * This method is an alias of {@link #getIntObjectiveThreshold(int)}.
     *
     * @param objectiveIndex the index of the objective function, starting from 0
     */
    public long getObjectiveThreshold(int objectiveIndex) {
    	// Always reads the threshold as an integer; a threshold set with a double is read through
    	// getDoubleObjectiveThreshold.
    	this.ls.checkEnv();
    	return EntryPoint.intObjectiveThreshold(this.ls.solverPtr, objectiveIndex);
    }
    
    /**
     * Returns the optimization threshold for the specified objective function.
     *
     * @param objectiveIndex the index of the objective function, starting from 0
     */
    public long getIntObjectiveThreshold(int objectiveIndex) {
        this.ls.checkEnv();
        return EntryPoint.intObjectiveThreshold(this.ls.solverPtr, objectiveIndex);
    }

    /**
     * Returns the optimization threshold for the specified objective function.
     *
     * @param objectiveIndex the index of the objective function, starting from 0
     */
    public double getDoubleObjectiveThreshold(int objectiveIndex) {
        this.ls.checkEnv();
        return EntryPoint.doubleObjectiveThreshold(this.ls.solverPtr, objectiveIndex);
    }

    /**
     * Sets an internal parameter by name, as described in the output of the toString() method.
     * <p>
     * Nothing is done if the parameter does not exists for this version.
     * Only advanced clients should consider calling this method.
     *
     * @param key   the name of the internal parameter
     * @param value the value of this parameter
     */
    public void setAdvancedParam(String key, int value) {
        this.ls.checkEnv();
        // An unknown key is skipped without error, so a misspelt name leaves every parameter
        // unchanged and gives no signal.
        if (!EntryPoint.attrsIsDefined(this.attrsPtr, key)) return;
        EntryPoint.attrsSetInt(this.attrsPtr, key, value);
    }

    /**
     * Retrieves an internal parameter as an integer, by name. See the output of the toString() method to list the available names.
     * Only advanced clients should consider calling this method.
     *
     * @param key the name of the internal parameter
     * @return the value of this parameter
     */
    public int getAdvancedParam(String key) {
        this.ls.checkEnv();
        // Returns 0 for an unknown key, which cannot be told apart from a defined key whose value
        // is 0; the overload taking a default value can tell them apart.
        if (!EntryPoint.attrsIsDefined(this.attrsPtr, key)) return 0;
        return EntryPoint.attrsGetInt(this.attrsPtr, key);
    }

    /**
     * Retrieves an internal parameter as an integer by a given name, with a default value if it is not defined.
     * Only advanced clients should consider calling this method.
     *
     * @param key          the name of the internal parameter
     * @param defaultValue the default value for this parameter
     * @return the value of this parameter
     */
    public int getAdvancedParam(String key, int defaultValue) {
        this.ls.checkEnv();
        // The static type of defaultValue picks the read: getAdvancedParam(key, 0) reads an int,
        // getAdvancedParam(key, 0.0) reads a double, getAdvancedParam(key, "none") reads a String.
        if (!EntryPoint.attrsIsDefined(this.attrsPtr, key)) return defaultValue;
        return EntryPoint.attrsGetInt(this.attrsPtr, key);
    }

    /**
     * Sets an internal parameter by name, as described in the output of the toString() method
     * <p>
     * Nothing is done if the parameter does not exists for this version
     * Only advanced clients should consider calling this method.
     *
     * @param key   the name of the internal parameter
     * @param value the value of this parameter
     */
    public void setAdvancedParam(String key, double value) {
        this.ls.checkEnv();
        // Same rule as the int overload: an undefined key returns without writing anything.
        if (!EntryPoint.attrsIsDefined(this.attrsPtr, key)) return;
        EntryPoint.attrsSetDouble(this.attrsPtr, key, value);
    }

    /**
     * Retrieves an internal parameter as a double, by name. See the output of the toString() method to list the available names.
     * Only advanced clients should consider calling this method.
     *
     * @param key          the name of the internal parameter
     * @param defaultValue the default value for this parameter
     * @return the value of this parameter
     */
    public double getAdvancedParam(String key, double defaultValue) {
        this.ls.checkEnv();
        if (!EntryPoint.attrsIsDefined(this.attrsPtr, key)) return defaultValue;
        return EntryPoint.attrsGetDouble(this.attrsPtr, key);
    }

    /**
     * Sets an internal parameter by name, as described in the output of the toString() method
     * <p>
     * Nothing is done if the parameter does not exists for this version.
     * Only advanced clients should consider calling this method.
     *
     * @param key   the name of the internal parameter
     * @param value the value of this parameter
     */
    public void setAdvancedParam(String key, String value) {
        this.ls.checkEnv();
        if (!EntryPoint.attrsIsDefined(this.attrsPtr, key)) return;
        EntryPoint.attrsSetString(this.attrsPtr, key, value);
    }

    /**
     * Retrieves an internal parameter as a String, by name. See the output of the toString() method to list the available names.
     * Only advanced clients should consider calling this method.
     *
     * @param key          the name of the internal parameter
     * @param defaultValue the default value for this parameter
     * @return the value of this parameter
     */
    public String getAdvancedParam(String key, String defaultValue) {
        this.ls.checkEnv();
        if (!EntryPoint.attrsIsDefined(this.attrsPtr, key)) return defaultValue;
        return EntryPoint.attrsGetString(this.attrsPtr, key);
    }

    @Override
    public String toString() {
        this.ls.checkEnv();
        // The names listed here are the keys the advanced parameter methods accept.
        return EntryPoint.attrsToString(this.attrsPtr);
    }

    @Override
    public int hashCode() {
        // Hashes only the solver, matching equals, so every LSParam taken from one solver has the
        // same hash.
        int hash = 7;
        hash = 53 * hash + (this.ls != null ? this.ls.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof LSParam)) {
            return false;
        }
        // Equal when the solvers are equal, which IxteDex.equals decides by solverPtr; each
        // getParam call returns a new object that still compares equal to the others.
        return ((LSParam) object).ls.equals(ls);
    }
}
