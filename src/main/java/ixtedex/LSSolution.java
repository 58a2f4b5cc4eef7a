package ixtedex;

/**
 * Solution of a IxteDex instance.
 * <p>
 * Once a search has been run, the values of the expressions composing the solution can be read.
 * This class can also be used to set the values of decisions, using
 * {@link #setValue(LSExpression, long)} or {@link #setValue(LSExpression, double)},
 * and to clear the values with {@link #clear()}.</p>
 */
public class LSSolution {
	/**
	 * The local solver from which this solution was retrieved
	 */
    private final IxteDex ls;
    
    /**
     * The native pointer to the object holding this solution in IxteDex
     */
    private final long solutionPtr;

    /**
     * Builds a solution wrapping the given native solution.
     */
    LSSolution(IxteDex ls, long solutionPtr) {
        // No checkEnv here; getSolution checks before wrapping the pointer it gets from
        // bestSolution.
        this.ls = ls;
        this.solutionPtr = solutionPtr;
    }

    /**
     * Rejects an expression built on another IxteDex by comparing native solver pointers. A
     * null expression passes, and the caller's read of e.exprId then throws NullPointerException
     * rather than LSException. Callers run checkEnv first, so a deleted solver fails there before
     * its zeroed pointer is compared.
     */
    void checkSameModel(LSExpression e) {
    	if (e == null) return;
    	if (this.ls.solverPtr != e.model.ls.solverPtr) {
        	throw new LSException(LSErrorCode.Api.ordinal(), "LSSolution", "checkSameModel",
        			"The given element does not belong to the same IxteDex instance", -1);    		
    	}
    }	

    /**
     * Gets the local solver from which this solution was retrieved
     *
     * @return a ixtedex instance.
     */
    public IxteDex getIxteDex() {
        this.ls.checkEnv();
        return this.ls;
    }

    
    /**
     * Sets the value of an objective, a constraint or a decision. Works only with decisions of type bool, float or int.
     * <p>
     * This method is an alias of {@link #setIntValue(LSExpression, long)}.</p>
     * 
     * @param e a bool, float or int decision
     * @param value a value
     */
    public void setValue(LSExpression e, long value) {
        this.ls.checkEnv();
    	checkSameModel(e);
        // An int argument widens to long and picks this overload over the double one.
        EntryPoint.solutionSetIntValue(this.solutionPtr, e.exprId, value);
    }

    /**
     * Sets the value of an objective, a constraint or a decision. Works only with decisions of type bool, float or int.
     * <p>
     * This method is an alias of {@link #setDoubleValue(LSExpression, double)}.</p>
     * 
     * @param e a bool, float or int decision
     * @param value a value
     */
    public void setValue(LSExpression e, double value) {
        this.ls.checkEnv();
    	checkSameModel(e);
        EntryPoint.solutionSetDoubleValue(this.solutionPtr, e.exprId, value);
    }
    
    /**
     * Sets the value of an objective, a constraint or a decision. Works only with decisions of type bool, float or int.
     *
     * @param e     a bool, float or int decision
     * @param value a value
     */
    public void setIntValue(LSExpression e, long value) {
        this.ls.checkEnv();
    	checkSameModel(e);
        EntryPoint.solutionSetIntValue(this.solutionPtr, e.exprId, value);
    }

    /**
     * Sets the value of an objective, a constraint or a decision. Works only with decisions of type bool, float or int.
     *
     * @param e     a bool, float or int decision
     * @param value a value
     */
    public void setDoubleValue(LSExpression e, double value) {
        this.ls.checkEnv();
    	checkSameModel(e);
        EntryPoint.solutionSetDoubleValue(this.solutionPtr, e.exprId, value);
    }

    /**
     * Returns the value of an expression. Helps to get the solution values.
     * <p>
     * This method is an alias of {@link #getIntValue(LSExpression)}.</p>
     *
     * @param e a bool, float int or string expression
     * @return a value
     */
    public long getValue(LSExpression e) {
        this.ls.checkEnv();
    	checkSameModel(e);
        // Same native read as getIntValue.
        return EntryPoint.solutionIntValue(this.solutionPtr, e.exprId);
    }
    
    /**
     * Returns the value of an expression. Helps to get the solution values.
     *
     * @param e a bool, float int or string expression
     * @return a value
     */
    public double getDoubleValue(LSExpression e) {
        this.ls.checkEnv();
    	checkSameModel(e);
        return EntryPoint.solutionDoubleValue(this.solutionPtr, e.exprId);
    }

    /**
     * Returns the value of an expression. Helps to get the solution values.
     *
     * @param e a bool, float int or string expression
     * @return a value
     */
    public long getIntValue(LSExpression e) {
        this.ls.checkEnv();
    	checkSameModel(e);
        return EntryPoint.solutionIntValue(this.solutionPtr, e.exprId);
    }

    /**
     * Returns the value of a decision of type Set as a modifiable collection
     * of integers.
     *
     * @param decisionSet a set decision (kSet)
     * @return the value of the decision
     */
    public LSCollection getCollectionValue(LSExpression decisionSet) {
        this.ls.checkEnv();
    	checkSameModel(decisionSet);
    	// The expression type is checked before the buffer is fetched. The collection also
    	// receives the solution pointer and expression id, whereas getArrayValue passes only the
    	// buffer.
    	EntryPoint.checkExprType(ls.solverPtr, decisionSet.exprId, 16);
        return new LSCollection(this.ls, EntryPoint.solutionBufferValue(this.solutionPtr, decisionSet.exprId), this.solutionPtr, decisionSet.exprId);
    }

    /**
     * Returns the value of a decision of type Array as a copy array of double or integers.
     *
     * @param decisionArray an array decision
     * @return the value of the decision
     */
    public LSArray getArrayValue(LSExpression decisionArray) {
        this.ls.checkEnv();
    	checkSameModel(decisionArray);
    	EntryPoint.checkExprType(ls.solverPtr, decisionArray.exprId, 8);
        return new LSArray(this.ls, EntryPoint.solutionBufferValue(this.solutionPtr, decisionArray.exprId));
    }

    /**
     * Returns true if the constraint is violated in this solution and false otherwise.
     *
     * @param c a constraint expression
     * @return true if the constraint is violated in this solution and false otherwise.
     */
    public boolean isViolated(LSExpression c) {
        this.ls.checkEnv();
    	checkSameModel(c);
        return EntryPoint.solutionIsViolated(this.solutionPtr, c.exprId);
    }
    
    /**
     * Returns true if the expression is undefined in this solution.
     * 
     * @param e a constraint or objective expression
     * @return true if the expression is undefined and false otherwise.
     */
    public boolean isUndefined(LSExpression e) {
        this.ls.checkEnv();
    	checkSameModel(e);
        return EntryPoint.solutionIsUndefined(this.solutionPtr, e.exprId);
    }

    /**
     * Returns the status of the solution.
     *
     * @return the status of the solution
     */
    public LSSolutionStatus getStatus() {
        this.ls.checkEnv();
        int status = EntryPoint.solutionStatus(this.solutionPtr);
        // The native status code indexes LSSolutionStatus.values(), so the enum's declaration
        // order must match the native codes; a code out of range throws
        // ArrayIndexOutOfBoundsException.
        return LSSolutionStatus.values()[status];
    }

    /**
     * Returns the lower (respectively, upper) bound on the optimal objective 
     * value of the minimized (respectively maximized) objective 
     * function whose index is given as argument, in case the solution status is optimal.
     * <p>
     * This method is an alias of {@link #getIntObjectiveBound(int)}.
     * </p>
     *
     * @return the objective bound
     */
    public long getObjectiveBound(int index) {
    	this.ls.checkEnv();
        // Takes an objective index rather than an expression, so there is no checkSameModel call.
        return EntryPoint.solutionIntObjectiveBound(this.solutionPtr, index);
    }
    
    /**
     * Returns the lower (respectively, upper) bound on the optimal objective 
     * value of the minimized (respectively maximized) objective 
     * function whose index is given as argument, in case the solution status is optimal.
     *
     * @return the objective bound
     */
    public long getIntObjectiveBound(int index) {
    	this.ls.checkEnv();
        return EntryPoint.solutionIntObjectiveBound(this.solutionPtr, index);
    }
    
    /**
     * Returns the lower (respectively, upper) bound on the optimal objective 
     * value of the minimized (respectively maximized) objective 
     * function whose index is given as argument, in case the solution status is optimal.
     *
     * @return the objective bound
     */
    public double getDoubleObjectiveBound(int index) {
    	this.ls.checkEnv();
        return EntryPoint.solutionDoubleObjectiveBound(this.solutionPtr, index);
    }

    /**
     * Clears the solution values
     */
    public void clear() {
        this.ls.checkEnv();
        EntryPoint.solutionClear(this.solutionPtr);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ls == null) ? 0 : ls.hashCode());
        // Same 64-bit fold as LSPhase: pointer 0x100000002 contributes 3 here.
        result = prime * result + (int) (solutionPtr ^ (solutionPtr >>> 32));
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
        LSSolution other = (LSSolution) obj;
        if (ls == null) {
            if (other.ls != null)
                return false;
        } else if (!ls.equals(other.ls))
            return false;
        // Equal only for the same solver and the same native solution pointer.
        if (solutionPtr != other.solutionPtr)
            return false;
        return true;
    }
}
