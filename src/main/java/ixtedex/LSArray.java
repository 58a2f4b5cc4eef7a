/*
 * Reads the values of an array expression from a native buffer. Each read first passes the owning
 * solver's checkEnv, then asks EntryPoint for the count or for the value at an index, so no read
 * reaches the buffer without that check.
 */
package ixtedex;

/**
 * The value of an array expression: a copy of its operands' values.
 *
 * @see LSSolution#getArrayValue(LSExpression)
 */
public class LSArray {
    /** The local solver from which this array was retrieved */
    private final IxteDex ls;

    /** The native pointer to the values */
    private final long bufferPtr;

    /**
     * Builds an array wrapping the given native values.
     */
    LSArray(IxteDex ls, long bufferPtr) {
        this.ls = ls;
        this.bufferPtr = bufferPtr;
    }

    /**
     * Returns the number of values.
     *
     * @return a number of values
     */
    public int count() {
        this.ls.checkEnv();
        return EntryPoint.bufferCount(this.bufferPtr);
    }

    /**
     * Returns a value as an integer.
     *
     * @param index the index of the value
     * @return a value
     */
    public long getIntValue(int index) {
        this.ls.checkEnv();
        return EntryPoint.bufferIntValue(this.bufferPtr, index);
    }

    /**
     * Returns a value as a double.
     *
     * @param index the index of the value
     * @return a value
     */
    public double getDoubleValue(int index) {
        // ExpressionTest reads bool operands with getIntValue and a float operand with this
        // method, getting 1.5 at index 2.
        this.ls.checkEnv();
        return EntryPoint.bufferDoubleValue(this.bufferPtr, index);
    }
}
