/*
 * Exposes the arguments of a native function call through a buffer pointer. The pointer is a
 * mutable package-visible field that the constructor leaves unset, so one context can be aimed at
 * the arguments of each call. Every read first checks the solver and then uses the pointer current
 * at that moment.
 */
package ixtedex;

/**
 * The arguments of the native function call in progress.
 */
public class LSNativeContext {
    /** The local solver calling the function */
    private final IxteDex ls;

    /** The native pointer to the arguments of the call in progress */
    long bufferPtr;

    /**
     * Builds the context of the calls made by one thread.
     */
    LSNativeContext(IxteDex ls) {
        this.ls = ls;
    }

    /**
     * Returns the number of arguments.
     *
     * @return a number of arguments
     */
    public int count() {
        this.ls.checkEnv();
        return EntryPoint.bufferCount(this.bufferPtr);
    }

    /**
     * Returns the value of an argument as an integer.
     *
     * @param index the index of the argument
     * @return a value
     */
    public long getIntValue(int index) {
        this.ls.checkEnv();
        // ExpressionTest reads a bool argument with this method and a float argument with
        // getDoubleValue.
        return EntryPoint.bufferIntValue(this.bufferPtr, index);
    }

    /**
     * Returns the value of an argument as a double.
     *
     * @param index the index of the argument
     * @return a value
     */
    public double getDoubleValue(int index) {
        this.ls.checkEnv();
        return EntryPoint.bufferDoubleValue(this.bufferPtr, index);
    }
}
