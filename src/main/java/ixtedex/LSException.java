/*
 * Turns an error reported as a numeric code plus its location into an unchecked exception, so API
 * methods need not declare it.
 */
package ixtedex;

/**
 * Exception thrown when IxteDex meets an error, in the API or in the engine.
 * <p>
 * Its message gives the {@link LSErrorCode}, the class and method where the error was raised,
 * and the explanation.</p>
 */
public class LSException extends RuntimeException {

    /**
     * Builds an exception.
     *
     * @param errorCode   the ordinal of the {@link LSErrorCode} of the error
     * @param className   the class where the error was raised
     * @param methodName  the method where the error was raised
     * @param explanation the explanation of the error
     * @param line        the line where the error was raised, or -1 if it is not known
     */
    public LSException(int errorCode, String className, String methodName, String explanation, int line) {
        super(LSErrorCode.values()[errorCode] + " error in " + className + "." + methodName
                + (line < 0 ? "" : " line " + line) + ": " + explanation);
    }
}
