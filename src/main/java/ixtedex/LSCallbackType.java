package ixtedex;

/**
 * Types of the events for which a {@link LSCallback} can be added.
 */
public enum LSCallbackType {
    /** A phase starts */
    PhaseStarted,
    /** A phase ends */
    PhaseEnded,
    /** A display line was written */
    Displayed,
    /** Every timeBetweenTicks seconds of the search */
    TimeTicked,
    /** Every iterationBetweenTicks iterations of the search */
    IterationTicked
}
