package ixtedex;

/**
 * States of a IxteDex instance.
 */
public enum LSState {
    /** The model is being built */
    Modeling,
    /** The search is running */
    Running,
    /** The model is closed and the search is not running */
    Stopped
}
