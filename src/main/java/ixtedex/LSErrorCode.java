package ixtedex;

/**
 * Error codes of the {@link LSException}.
 */
public enum LSErrorCode {
    /** Wrong use of the API: deleted solver, unknown attribute or wrong type, index out of range,
     * wrong state or wrong expression type */
    Api,
    /** A file can't be read or written */
    File
}
