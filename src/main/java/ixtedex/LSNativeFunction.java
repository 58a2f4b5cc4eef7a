package ixtedex;

/**
 * A function written in Java, called by the search to compute the value of a call expression.
 *
 * @see LSModel#createNativeFunction(LSNativeFunction)
 */
public interface LSNativeFunction {
    /**
     * Computes the value of the function. A NaN result makes the call undefined.
     *
     * @param context the arguments of the call
     * @return the value of the function
     */
    double call(LSNativeContext context);
}
