package ixtedex;

/**
 * A function called by the solver at each event of the type it was added for.
 *
 * @see IxteDex#addCallback(LSCallbackType, LSCallback)
 */
public interface LSCallback {
    /**
     * Called at each event of the given type.
     *
     * @param solver the solver that raised the event
     * @param type   the type of the event
     */
    void callback(IxteDex solver, LSCallbackType type);
}
