/*
 * Wraps the value of a set decision. Reads go to a native buffer of elements, while add and clear
 * write to the set inside the solution through the solution pointer and the decision id, so edits
 * change the solution itself. ExpressionTest reads its edits back through a new collection and
 * through a count expression.
 */
package ixtedex;

/**
 * The value of a set decision in a solution, as a modifiable collection of integers.
 *
 * @see LSSolution#getCollectionValue(LSExpression)
 */
public class LSCollection {
    /** The local solver from which this collection was retrieved */
    private final IxteDex ls;

    /** The native pointer to the elements */
    private final long bufferPtr;

    /** The native pointer to the solution holding the set */
    private final long solutionPtr;

    /** The set decision */
    private final int exprId;

    /**
     * Builds a collection wrapping the value of a set decision in a solution.
     */
    LSCollection(IxteDex ls, long bufferPtr, long solutionPtr, int exprId) {
        this.ls = ls;
        this.bufferPtr = bufferPtr;
        this.solutionPtr = solutionPtr;
        this.exprId = exprId;
    }

    /**
     * Returns the number of elements.
     *
     * @return a number of elements
     */
    public int count() {
        this.ls.checkEnv();
        return EntryPoint.bufferCount(this.bufferPtr);
    }

    /**
     * Returns an element.
     *
     * @param index the index of the element
     * @return an element
     */
    public long get(int index) {
        this.ls.checkEnv();
        return EntryPoint.bufferIntValue(this.bufferPtr, index);
    }

    /**
     * Adds an element to the set in its solution.
     *
     * @param value an element, from 0 to the size of the set decision minus one
     */
    public void add(long value) {
        this.ls.checkEnv();
        // A value already in the set is kept once: ExpressionTest adds 4 twice and count reads 1.
        // A value outside 0..n-1, such as 6 for setVar(6), raises LSException.
        EntryPoint.solutionCollectionAdd(this.solutionPtr, this.exprId, value);
    }

    /**
     * Removes every element of the set in its solution.
     */
    public void clear() {
        this.ls.checkEnv();
        // After clearing, a count of the set reads 0 until elements are added again.
        EntryPoint.solutionCollectionClear(this.solutionPtr, this.exprId);
    }
}
