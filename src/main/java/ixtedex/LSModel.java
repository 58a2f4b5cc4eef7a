/*
 * Builds the model of one solver: each factory checks the solver, asks EntryPoint for a native
 * expression and wraps the returned id in an LSExpression tied to this model. Operators such as
 * sum, array and call start empty and take their operands later through addOperand, so an operator
 * can be created before its operands, as SolveTest.boundedSum does. Constraints and objectives are
 * declared next, then close moves the solver to Stopped. After that, creating expressions,
 * declaring constraints or closing again throws LSException, and solving before close also throws.
 */
package ixtedex;

/**
 * The model of a IxteDex instance: its decisions, expressions, constraints and objectives.
 * <p>
 * Decisions are created by {@link #boolVar()}, {@link #floatVar(double, double)} and
 * {@link #setVar(int)}; operators by {@link #sum()}, {@link #array()}, {@link #call(LSExpression)},
 * {@link #count(LSExpression)} and {@link #leq(LSExpression, long)}. Once the constraints and
 * objectives are declared, the model is closed by {@link #close()} and can be solved.</p>
 */
public class LSModel {
    /** The local solver this model belongs to */
    final IxteDex ls;

    /**
     * Builds the model of the given solver.
     */
    LSModel(IxteDex ls) {
        this.ls = ls;
    }

    /**
     * Creates a boolean decision, of value 0 or 1.
     *
     * @return a decision
     */
    public LSExpression boolVar() {
        this.ls.checkEnv();
        // An unset bool reads 0 in a fresh solution, so a constraint on it starts violated.
        return new LSExpression(this, EntryPoint.modelBoolVar(this.ls.solverPtr));
    }

    /**
     * Creates a float decision, of value between min and max.
     *
     * @param min the lower bound
     * @param max the upper bound
     * @return a decision
     */
    public LSExpression floatVar(double min, double max) {
        this.ls.checkEnv();
        // setValue refuses values outside min..max: SolveTest sets 11.0 on floatVar(0, 10) and
        // gets LSException.
        return new LSExpression(this, EntryPoint.modelFloatVar(this.ls.solverPtr, min, max));
    }

    /**
     * Creates a set decision, of value a subset of 0..n-1.
     *
     * @param n the number of elements that the set can hold
     * @return a decision
     */
    public LSExpression setVar(int n) {
        this.ls.checkEnv();
        // The set's elements are the integers 0..n-1. With n = 6, adding 6 to its collection
        // throws.
        return new LSExpression(this, EntryPoint.modelSetVar(this.ls.solverPtr, n));
    }

    /**
     * Creates a sum of the operands added by {@link LSExpression#addOperand(LSExpression)}.
     *
     * @return an expression
     */
    public LSExpression sum() {
        this.ls.checkEnv();
        // Operands are added as numbers, so a bool of 1 plus a float of 2.5 gives 3.5.
        return new LSExpression(this, EntryPoint.modelSum(this.ls.solverPtr));
    }

    /**
     * Creates an array of the operands added by {@link LSExpression#addOperand(LSExpression)}.
     *
     * @return an expression
     */
    public LSExpression array() {
        this.ls.checkEnv();
        return new LSExpression(this, EntryPoint.modelArray(this.ls.solverPtr));
    }

    /**
     * Creates a call of a native function, whose arguments are the operands added by
     * {@link LSExpression#addOperand(LSExpression)}.
     *
     * @param function a native function expression
     * @return an expression
     * @see #createNativeFunction(LSNativeFunction)
     */
    public LSExpression call(LSExpression function) {
        this.ls.checkEnv();
        // function must come from createNativeFunction. Each operand added to the call becomes one
        // argument in LSNativeContext, and a NaN result leaves the call undefined and violated.
        return new LSExpression(this, EntryPoint.modelCall(this.ls.solverPtr, function.exprId));
    }

    /**
     * Creates the number of elements of a set.
     *
     * @param set a set decision
     * @return an expression
     */
    public LSExpression count(LSExpression set) {
        this.ls.checkEnv();
        // Gives the current number of elements, so for setVar(6) under leq(count, 3) it ranges
        // from 0 to 3.
        return new LSExpression(this, EntryPoint.modelCount(this.ls.solverPtr, set.exprId));
    }

    /**
     * Creates a comparison: 1 if e is lower than or equal to the bound, else 0.
     *
     * @param e     an expression
     * @param bound a bound
     * @return an expression
     */
    public LSExpression leq(LSExpression e, long bound) {
        this.ls.checkEnv();
        // The result is 0 or 1, so it can serve as a constraint or as a boolean operand. On a bool
        // x, leq(x, 0) is 1 only when x is 0, and leq(x, -1) can never hold, which makes the
        // status Inconsistent.
        return new LSExpression(this, EntryPoint.modelLeq(this.ls.solverPtr, e.exprId, bound));
    }

    /**
     * Creates a native function expression, to be called by {@link #call(LSExpression)}.
     *
     * @param function a function written in Java
     * @return a native function expression
     */
    public LSExpression createNativeFunction(LSNativeFunction function) {
        this.ls.checkEnv();
        long hook = EntryPoint.createNativeFunctionHook(this.ls, function);
        // Keep hooks for deletion after IxteDex deletion
        this.ls.hooks.add(hook);
        // The native expression refers to the hook, so the hook is created and recorded first.
        // Once a model holds a native function, EnvironmentTest shows that saveEnvironment throws.
        return new LSExpression(this, EntryPoint.modelNativeFunction(this.ls.solverPtr, hook));
    }

    /**
     * Declares a constraint: the expression must be 1.
     *
     * @param e an expression
     */
    public void constraint(LSExpression e) {
        this.ls.checkEnv();
        // A bool left at 0 under this constraint is reported as violated, and the solution is
        // Infeasible until it is set to 1.
        EntryPoint.modelConstraint(this.ls.solverPtr, e.exprId);
    }

    /**
     * Declares an objective to maximize. Objectives are optimized in the order they are declared.
     *
     * @param e an expression
     */
    public void maximize(LSExpression e) {
        this.ls.checkEnv();
        // Declaration order gives the objective index used by getObjectiveBound,
        // setObjectiveThreshold and setOptimizedObjective; the first maximize is index 0.
        EntryPoint.modelMaximize(this.ls.solverPtr, e.exprId);
    }

    /**
     * Closes the model. It can't be changed any more, and it can be solved.
     */
    public void close() {
        this.ls.checkEnv();
        // Afterwards the state is Stopped, and a second close throws with a message containing
        // "closed".
        EntryPoint.modelClose(this.ls.solverPtr);
    }
}
