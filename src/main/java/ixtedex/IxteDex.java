package ixtedex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * IxteDex is the main class of the API.
 * <p>
 * Once the modelling is finished, the {@link #solve()} method
 * starts local search for finding the best solution that
 * will remain accessible through {@link #getSolution()}. The
 * resolution can be stopped during the search process by using the
 * {@link #stop()} method.</p>
 * <p>
 * An {@link LSStatistics} object is accessible as well once the search is started.</p>
 * <p>
 * A model is always built from
 * {@link ixtedex.LSExpression} objects. See the {@link ixtedex.LSModel} class to
 * get more information about how to create a model.</p>
 * <p>
 * The search parameters are accessible through the {@link #getParam()}
 * method. See the {@link ixtedex.LSParam} section for more details.</p>
 * <table border="0">
 * <caption>Sample of use:</caption> <tbody>
 * <tr>
 * <td colspan="2">
 * <pre>
 * try (IxteDex ixtedex = <b>new IxteDex</b>()) {
 *
 *     LSModel model = ixtedex.<b>getModel</b>();
 *
 *     // Declare the decisions
 *     LSExpression x = model.<b>boolVar</b>();
 *     LSExpression y = model.<b>boolVar</b>();
 *
 *     // Declare the objective
 *     LSExpression profit = model.<b>sum</b>();
 *     profit.<b>addOperand</b>(x);
 *     profit.<b>addOperand</b>(y);
 *     model.<b>maximize</b>(profit);
 *
 *     // Close the model
 *     model.<b>close</b>();
 *
 *     // Solve
 *     ixtedex.<b>solve</b>();
 *
 * }
 * </pre>
 * </td>
 * </tr>
 * </tbody> </table>
 */
public class IxteDex implements AutoCloseable {
	
	/**
	 * A callback registered on this solver, with its event type and native hook
	 */
	private class LSCallbackInfos {
		/**
		 * Keeps the callback, its event type and its native hook together, so removeCallback can
		 * find the entry by identity and type and hand the matching hook to the native side.
		 */
		LSCallback callback;
		LSCallbackType type;
		long hook;
		
		public LSCallbackInfos(LSCallback callback,
				LSCallbackType type,
				long hook) {
			this.callback = callback;
			this.type = type;
			this.hook = hook;
		}
	}
	
	/**
	 * Stores one LSNativeContext instance for each of the thread calling 
	 * external functions.
	 */
	final ThreadLocal<LSNativeContext> threadContext = new ThreadLocal<>();
    
	/**
	 * The callbacks actually attached to this solver
	 */
    final List<LSCallbackInfos> callbacks = new ArrayList<>();
    
    /**
     * The hooks to delete after the solver is deleted
     */
    final List<Long> hooks = new ArrayList<>();
	
	/**
	 * Registers the exception handler used for exceptions thrown by external calls
	 */
	static {
		// Runs once when the class loads, before any solver is created, so a handler is in place
		// from the first native call on.
		EntryPoint.setExceptionCallback(EntryPoint.exceptionHandler(), 
				EntryPoint.createExceptionHook());
	}
    
	/**
     * The pointer to its native instance of IxteDex.
     * This solver pointer is 0 if the local solver has been deleted.
     */
    volatile long solverPtr = 0;

	/**
	 * Throws if the native solver has already been deleted
	 */
    void checkEnv() {
    	// Zero marks a deleted solver. solverPtr is volatile, so a delete on another thread is
    	// seen here without holding the lock.
    	if (this.solverPtr == 0) {
    		throw new LSException(LSErrorCode.Api.ordinal(), "IxteDex", "checkEnv", 
    				"Cannot call this method on a deleted environment", -1);
    	}
    }	

    /**
     * Builds a IxteDex object.
     * It creates the associated native instance of IxteDex.
     * <p>
     * We advise to create a IxteDex instance within a try-with-resources
     * statement so that it is closed explicitly.
     * </p>
     * <pre>
     * try(IxteDex local_solver = new IxteDex()) {
     *   ...
     * }
     * </pre>
     */
    public IxteDex() {
        this.solverPtr = EntryPoint.createSolver();
    }

    /**
     * Closes the native instance of IxteDex if it is needed
     */
    @Override
    protected void finalize() throws Throwable {
    	// If close was already called, this has no further effect, since delete returns at once
    	// when solverPtr is 0.
    	this.delete();
        super.finalize();
    }
    
    /**
     * Closes the native instance of IxteDex if it is needed
     */
    public synchronized void delete() {
    	// Synchronized together with this zero check, so two concurrent deletes free the native
    	// solver and the hooks only once.
    	if (this.solverPtr == 0) return; // Already deleted
    	EntryPoint.deleteSolver(this.solverPtr);
        // Hooks are freed only after the native solver is gone, as the hooks field requires. The
        // callbacks list is left untouched.
        for (Long hook: hooks) {
            EntryPoint.deleteHook(hook);
        }
        hooks.clear();
        // The pointer is zeroed last, after every native free.
        this.solverPtr = 0;
    }

    /**
     * Delete the native solver if it was not already deleted.
     * This method is meant to facilitate the use of IxteDex
     * with a try-with-resources statement.
     * 
     * <pre>
     * try(IxteDex local_solver = new IxteDex()) {
     *   ...
     * }
     * </pre>
     */
    @Override
    public void close() {
    	this.delete();
    }

    public LSState getState() {
        checkEnv();
        int state = EntryPoint.state(this.solverPtr);
        // The native state code indexes LSState.values(), so the enum order must match; a code out
        // of range throws ArrayIndexOutOfBoundsException.
        return LSState.values()[state];
    }

    /**
     * Returns the model object used for modeling the problem. You can get
     * access to it after instantiating your IxteDex object.
     *
     * @return a model
     */
    public LSModel getModel() {
        checkEnv();
        return new LSModel(this);
    }

    /**
     * Returns a structure managing the parameters of the solver.
     *
     * @return the parameters
     */
    public LSParam getParam() {
        checkEnv();
        return new LSParam(this);
    }

    /**
     * Starts the local search. The solution found can be retrieved by using
     * {@link #getSolution()}.
     */
    public void solve() {
        checkEnv();
        EntryPoint.solve(this.solverPtr);
    }

    /**
     * Compute a minimal inconsistent subset of constraints.
     */
    public LSInconsistency computeInconsistency() {
        checkEnv();
        EntryPoint.computeIIS(this.solverPtr);
        // Wraps a fresh model view taken after computeIIS has run.
        return new LSInconsistency(this.getModel());
    }
        
    /**
     * Stops the optimization
     */
    public void stop() {
        checkEnv();
        EntryPoint.stop(this.solverPtr);
    }


    /**
     * Starts a new empty phase. You can add several phases
     * to define your own optimization scheme (hierarchical, linear scalarization of the objective
     * functions, ...).
     *
     * @return a new empty Phase
     * @see LSPhase
     */
    public LSPhase createPhase() {
        checkEnv();
        // The new phase is appended, so its index is the phase count before the call.
        return new LSPhase(this, EntryPoint.addPhase(this.solverPtr));
    }

    /**
     * Returns a phase
     *
     * @param index the index of the phase
     * @return a phase
     * @see LSPhase
     */
    public LSPhase getPhase(int index) {
        checkEnv();
        return new LSPhase(this, EntryPoint.phase(this.solverPtr, index));
    }

    /**
     * Returns the number of phases
     *
     * @return a number of phases
     */
    public int getNbPhases() {
        checkEnv();
        return EntryPoint.nbPhases(this.solverPtr);
    }

    /**
     * Returns the best solution found by IxteDex.
     * See {@link ixtedex.LSSolution} to manage the solutions.
     *
     * @return the solution
     */
    public LSSolution getSolution() {
        checkEnv();
        return new LSSolution(this, EntryPoint.bestSolution(this.solverPtr));
    }

    /**
     * Return statistics about the current local search
     *
     * @return the statistics
     */
    public LSStatistics getStatistics() {
        checkEnv();
        return new LSStatistics(this);
    }

    /**
     * Returns a string representation of the solver.
     *
     * @return a string representation of the solver
     */
    @Override
    public String toString() {
        checkEnv();
        return EntryPoint.toString(this.solverPtr);
    }

    /**
     * Exports the environment
     * 
     * @param path output path
     * 
     */
    public void saveEnvironment(String path) {
        checkEnv();
        EntryPoint.saveEnvironment(this.solverPtr, path);
    }

    /**
     * Load the environment.
     * 
     * @param path input path
     */
    public void loadEnvironment(String path) {
        checkEnv();
        EntryPoint.loadEnvironment(this.solverPtr, path);
    }
    
    /**
     * Add a callback which will be called at each event of the given type
     */
    public void addCallback(LSCallbackType type, LSCallback callback) {
        checkEnv();
        long userdata = EntryPoint.callbackHandler();
        // Each registration gets its own hook. Adding the same callback twice gives two entries,
        // and removeCallback removes both together.
        long hook = EntryPoint.createCallbackHook(this, type, callback);
        EntryPoint.addCallback(this.solverPtr, type.ordinal(), userdata, hook);
        // The hook goes into both lists. removeCallback drops it from callbacks only, so the hook
        // lives until delete.
        callbacks.add(new LSCallbackInfos(callback, type, hook));
        // Keep hooks for deletion after IxteDex deletion
        hooks.add(hook);
    }
    
    /**
     * Remove every registration of the given callback for the given event type
     *
     * @return true if at least one callback was removed
     */
    public boolean removeCallback(LSCallbackType type, LSCallback callback) {
        checkEnv();
    	int nremoved = 0;
        long userdata = EntryPoint.callbackHandler();
        Iterator<LSCallbackInfos> iter = callbacks.iterator();
        while (iter.hasNext()) {
        	LSCallbackInfos info = iter.next();
        	// Matches by reference, not equals: an equal but distinct callback object is not
        	// removed.
        	if (info.callback == callback && info.type == type) {
        		iter.remove();
        		EntryPoint.removeCallback(this.solverPtr, 
        								  type.ordinal(), 
        								  userdata, 
        								  info.hook);
        		nremoved += 1;
        	}
        }
        // hooks are not deleted
        return nremoved > 0;
    }

    @Override
    public int hashCode() {
        final int prime = 89;
        // Depends on solverPtr, which delete sets to 0, so a solver's hash changes when it is
        // deleted. For pointer 0x100000002: 89 * 3 + (1 ^ 2) = 267 + 3 = 270.
        return prime * 3 + (int) (this.solverPtr ^ (this.solverPtr >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof IxteDex)) {
            return false;
        }
        // Equality is decided by the native pointer alone.
        return (((IxteDex) object).solverPtr == this.solverPtr);
    }
    

	/** Used by the extern callbacks */
    double nativeFunctionHook(long bufferPtr, LSNativeFunction f) {
		// Initialize thread LSNativeContext
		if (this.threadContext.get() == null) {
			// One context per calling thread, made on first use. The ThreadLocal belongs to this
			// solver, so each solver keeps its own contexts.
			this.threadContext.set(new LSNativeContext(this));
		}
		// Call the function
		LSNativeContext nativeContext = this.threadContext.get();
		// bufferPtr is overwritten on every call, so the context only describes the call in
		// progress on this thread.
		nativeContext.bufferPtr = bufferPtr;
		return f.call(nativeContext);
    }
}
