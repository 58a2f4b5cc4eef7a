/*
 * Stand-in for the native engine of IxteDex, which is not to be had here. Plain Java: it keeps
 * the model, computes values and interval bounds, and runs a seeded descent on one thread. Every
 * native pointer is a handle (a long, never 0) to a Java object of this class, and every engine
 * error reaches the caller through the exception hook as an LSException.
 */
package ixtedex;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class EntryPoint {

    private EntryPoint() {
    }

    /** What the engine calls back, with the arguments of an event. */
    interface Hook {
        Object call(Object... args);
    }

    /** A handler: calls a hook with the arguments of an event. */
    interface Handler {
        Object handle(Hook hook, Object... args);
    }

    // ---- Handles ----

    private static final Map<Long, Object> objects = new HashMap<>();
    private static final Map<Object, Long> handles = new IdentityHashMap<>();
    private static long lastHandle = 0;

    /** The handle of o, made on its first use; the owner, if any, drops it when deleted. */
    private static synchronized long ptr(Solver owner, Object o) {
        Long h = handles.get(o);
        if (h == null) {
            h = ++lastHandle;
            objects.put(h, o);
            handles.put(o, h);
            if (owner != null) owner.handles.add(h);
        }
        return h;
    }

    private static synchronized void drop(long h) {
        handles.remove(objects.remove(h));
    }

    private static synchronized <T> T get(long h, Class<T> type) {
        Object o = objects.get(h);
        if (!type.isInstance(o)) throw fail(LSErrorCode.Api, "No " + type.getSimpleName() + " at pointer " + h);
        return type.cast(o);
    }

    private static int checkIndex(long index, int size) {
        if (index < 0 || index >= size) throw fail(LSErrorCode.Api, "Index " + index + " out of range [0, " + size + ")");
        return (int) index;
    }

    // ---- Hooks and errors ----

    /** The one handler of the engine, for exceptions, callbacks and native functions */
    private static final long DISPATCHER = ptr(null, (Handler) (hook, args) -> hook.call(args));
    private static long exceptionHandler;
    private static long exceptionHook;

    static long exceptionHandler() {
        return DISPATCHER;
    }

    static long callbackHandler() {
        return DISPATCHER;
    }

    static long createExceptionHook() {
        return ptr(null, (Hook) args -> {
            throw new LSException((Integer) args[0], "EntryPoint", (String) args[1], (String) args[2], -1);
        });
    }

    static void setExceptionCallback(long handler, long hook) {
        exceptionHandler = handler;
        exceptionHook = hook;
    }

    private static Object call(long handler, long hook, Object... args) {
        return get(handler, Handler.class).handle(get(hook, Hook.class), args);
    }

    /** Raises an error through the exception hook; what it returns is thrown only when no hook is set. */
    private static RuntimeException fail(LSErrorCode code, String explanation) {
        String method = new Throwable().getStackTrace()[1].getMethodName();
        if (exceptionHook != 0) call(exceptionHandler, exceptionHook, code.ordinal(), method, explanation);
        return new IllegalStateException(explanation);
    }

    static void deleteHook(long hook) {
        drop(hook);
    }

    // ---- Attributes ----

    /** Typed values by name: Integer, Long, Double, Boolean or String. */
    private static final class Attrs extends LinkedHashMap<String, Object> {
        Attrs(Object... namesAndValues) {
            for (int i = 0; i < namesAndValues.length; i += 2) put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    private static <T> T attr(long attrsPtr, String name, Class<T> type) {
        Object value = get(attrsPtr, Attrs.class).get(name);
        if (!type.isInstance(value)) throw fail(LSErrorCode.Api, "Unknown attribute or wrong type: " + name);
        return type.cast(value);
    }

    private static void setAttr(long attrsPtr, String name, Object value) {
        attr(attrsPtr, name, value.getClass());
        get(attrsPtr, Attrs.class).put(name, value);
    }

    static int attrsGetInt(long attrsPtr, String name) {
        return attr(attrsPtr, name, Integer.class);
    }

    static long attrsGetLong(long attrsPtr, String name) {
        return attr(attrsPtr, name, Long.class);
    }

    static double attrsGetDouble(long attrsPtr, String name) {
        return attr(attrsPtr, name, Double.class);
    }

    static boolean attrsGetBool(long attrsPtr, String name) {
        return attr(attrsPtr, name, Boolean.class);
    }

    static String attrsGetString(long attrsPtr, String name) {
        return attr(attrsPtr, name, String.class);
    }

    static void attrsSetInt(long attrsPtr, String name, int value) {
        setAttr(attrsPtr, name, value);
    }

    static void attrsSetLong(long attrsPtr, String name, long value) {
        setAttr(attrsPtr, name, value);
    }

    static void attrsSetDouble(long attrsPtr, String name, double value) {
        setAttr(attrsPtr, name, value);
    }

    static void attrsSetBool(long attrsPtr, String name, boolean value) {
        setAttr(attrsPtr, name, value);
    }

    static void attrsSetString(long attrsPtr, String name, String value) {
        setAttr(attrsPtr, name, value);
    }

    static boolean attrsIsDefined(long attrsPtr, String name) {
        return get(attrsPtr, Attrs.class).containsKey(name);
    }

    static String attrsToString(long attrsPtr) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Object> e : get(attrsPtr, Attrs.class).entrySet()) {
            b.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
        }
        return b.toString();
    }

    // ---- Version ----

    private static final Attrs GLOBALS = new Attrs("majorVersion", 1, "minorVersion", 0, "buildDate", 20260801,
            "platform", System.getProperty("os.name") + "-" + System.getProperty("os.arch"),
            "version", "1.0.20260801", "copyright", "Copyright (c) IxteDex developers",
            "info", "Stand-in engine in plain Java (stubs/ixtedex/EntryPoint.java), not the native engine",
            "licensePath", "", "licenseContent", "");

    static long globals() {
        return ptr(null, GLOBALS);
    }

    static int versionCode() {
        return 100 * (Integer) GLOBALS.get("majorVersion") + (Integer) GLOBALS.get("minorVersion");
    }

    // ---- Solver ----

    private static final class Solver {
        final List<Long> handles = new ArrayList<>();
        final Attrs params = new Attrs("seed", 0, "nbThreads", 0, "annealingLevel", 1, "verbosity", 1,
                "timeBetweenDisplays", 1, "timeBetweenTicks", 1, "iterationBetweenTicks", 10000L, "logFile", "");
        final Attrs stats = new Attrs();
        List<Attrs> phases = new ArrayList<>();
        HashMap<Integer, Number> thresholds = new HashMap<>();
        Model model = new Model();
        final Solution best = new Solution(this);
        /** The callbacks: {type, handler, hook} */
        final List<long[]> callbacks = new ArrayList<>();
        List<Integer> inconsistency = new ArrayList<>();
        volatile boolean running;
        volatile boolean stop;

        Solver() {
            publish(this, new long[6], System.nanoTime());
        }
    }

    private static Solver solver(long solverPtr) {
        return get(solverPtr, Solver.class);
    }

    static long createSolver() {
        Solver s = new Solver();
        return ptr(s, s);
    }

    static synchronized void deleteSolver(long solverPtr) {
        for (long h : solver(solverPtr).handles) drop(h);
    }

    static int state(long solverPtr) {
        Solver s = solver(solverPtr);
        return s.running ? LSState.Running.ordinal() : s.model.closed ? LSState.Stopped.ordinal() : LSState.Modeling.ordinal();
    }

    static void stop(long solverPtr) {
        solver(solverPtr).stop = true;
    }

    static String toString(long solverPtr) {
        Model m = solver(solverPtr).model;
        StringBuilder b = new StringBuilder(String.format("Model: %d expressions, %d constraints, %d objectives%s%n",
                m.exprs.size(), m.constraints.size(), m.objectives.size(), m.closed ? ", closed" : ""));
        for (int i = 0; i < m.exprs.size(); i++) {
            Expr e = m.exprs.get(i);
            b.append('e').append(i).append(" = ").append(e.type).append('(');
            for (int j = 0; j < e.ops.size(); j++) b.append(j == 0 ? "e" : ", e").append(e.ops.get(j));
            b.append(')').append(e.type.equals("leq") ? " <= " + e.hi
                    : e.type.equals("float") || e.type.equals("set") ? " in [" + e.lo + ", " + e.hi + "]" : "").append('\n');
        }
        for (int c : m.constraints) b.append("constraint e").append(c).append('\n');
        for (int o : m.objectives) b.append("maximize e").append(o).append('\n');
        return b.toString();
    }

    static long params(long solverPtr) {
        Solver s = solver(solverPtr);
        return ptr(s, s.params);
    }

    static long stats(long solverPtr) {
        Solver s = solver(solverPtr);
        return ptr(s, s.stats);
    }

    private static final String[] COUNTS = {"nbIterations", "nbMoves", "nbAcceptedMoves", "nbImprovingMoves",
        "nbRejectedMoves", "nbInfeasibleMoves"};
    private static final int ACCEPTED = 2;
    private static final int IMPROVING = 3;
    private static final int REJECTED = 4;
    private static final int INFEASIBLE = 5;

    /** Writes the counts of the search, indexed as COUNTS, into the statistics. */
    private static void publish(Solver s, long[] counts, long start) {
        s.stats.put("runningTime", (int) ((System.nanoTime() - start) / 1_000_000_000L));
        for (int i = 0; i < COUNTS.length; i++) s.stats.put(COUNTS[i], counts[i]);
        for (int i = ACCEPTED; i < COUNTS.length; i++) {
            s.stats.put("percent" + COUNTS[i].substring(2), counts[1] == 0 ? 0.0 : 100.0 * counts[i] / counts[1]);
        }
    }

    // ---- Phases and thresholds ----

    private static Attrs newPhase() {
        return new Attrs("timeLimit", Integer.MAX_VALUE, "iterationLimit", Long.MAX_VALUE, "optimizedObjective", -1,
                "enabled", true);
    }

    static long addPhase(long solverPtr) {
        Solver s = solver(solverPtr);
        Attrs phase = newPhase();
        s.phases.add(phase);
        return ptr(s, phase);
    }

    static long phase(long solverPtr, int index) {
        Solver s = solver(solverPtr);
        return ptr(s, s.phases.get(checkIndex(index, s.phases.size())));
    }

    static int nbPhases(long solverPtr) {
        return solver(solverPtr).phases.size();
    }

    /** A phase is its attributes. */
    static long phaseParams(long phasePtr) {
        get(phasePtr, Attrs.class);
        return phasePtr;
    }

    static String phaseToString(long phasePtr) {
        return attrsToString(phasePtr);
    }

    private static void setThreshold(long solverPtr, int index, Number value) {
        Solver s = solver(solverPtr);
        s.thresholds.put(checkIndex(index, s.model.objectives.size()), value);
    }

    private static Number threshold(long solverPtr, int index) {
        Solver s = solver(solverPtr);
        return s.thresholds.getOrDefault(checkIndex(index, s.model.objectives.size()), Double.POSITIVE_INFINITY);
    }

    static void setIntObjectiveThreshold(long solverPtr, int index, long value) {
        setThreshold(solverPtr, index, value);
    }

    static void setDoubleObjectiveThreshold(long solverPtr, int index, double value) {
        setThreshold(solverPtr, index, value);
    }

    static long intObjectiveThreshold(long solverPtr, int index) {
        return threshold(solverPtr, index).longValue();
    }

    static double doubleObjectiveThreshold(long solverPtr, int index) {
        return threshold(solverPtr, index).doubleValue();
    }

    // ---- Model ----

    /** An expression: its type, its operands, and lo and hi (the range of a decision, the bound of a leq). */
    private static final class Expr implements Serializable {
        final String type;
        final double lo;
        final double hi;
        /** The hook of a native function */
        final long hook;
        final List<Integer> ops = new ArrayList<>();

        Expr(String type, double lo, double hi, long hook) {
            this.type = type;
            this.lo = lo;
            this.hi = hi;
            this.hook = hook;
        }
    }

    private static final class Model implements Serializable {
        final List<Expr> exprs = new ArrayList<>();
        final List<Integer> constraints = new ArrayList<>();
        final List<Integer> objectives = new ArrayList<>();
        boolean closed;
    }

    private static Model modeling(long solverPtr) {
        Model m = solver(solverPtr).model;
        if (m.closed) throw fail(LSErrorCode.Api, "The model is closed");
        return m;
    }

    private static Expr expr(Model m, int exprId) {
        return m.exprs.get(checkIndex(exprId, m.exprs.size()));
    }

    private static int create(long solverPtr, String type, double lo, double hi, long hook, int... ops) {
        Model m = modeling(solverPtr);
        Expr e = new Expr(type, lo, hi, hook);
        for (int op : ops) e.ops.add(checkIndex(op, m.exprs.size()));
        m.exprs.add(e);
        return m.exprs.size() - 1;
    }

    static int modelBoolVar(long solverPtr) {
        return create(solverPtr, "bool", 0, 1, 0);
    }

    static int modelFloatVar(long solverPtr, double min, double max) {
        return create(solverPtr, "float", min, max, 0);
    }

    static int modelSetVar(long solverPtr, int n) {
        return create(solverPtr, "set", 0, n, 0);
    }

    static int modelSum(long solverPtr) {
        return create(solverPtr, "sum", 0, 0, 0);
    }

    static int modelArray(long solverPtr) {
        return create(solverPtr, "array", 0, 0, 0);
    }

    static int modelCall(long solverPtr, int function) {
        return create(solverPtr, "call", 0, 0, 0, function);
    }

    static int modelCount(long solverPtr, int set) {
        return create(solverPtr, "count", 0, 0, 0, set);
    }

    static int modelLeq(long solverPtr, int e, long bound) {
        return create(solverPtr, "leq", 0, bound, 0, e);
    }

    static int modelNativeFunction(long solverPtr, long hook) {
        return create(solverPtr, "function", 0, 0, hook);
    }

    static long createNativeFunctionHook(IxteDex ls, LSNativeFunction function) {
        return ptr(null, (Hook) args -> ls.nativeFunctionHook((Long) args[0], function));
    }

    static void exprAddOperand(long solverPtr, int exprId, int operand) {
        Model m = modeling(solverPtr);
        expr(m, exprId).ops.add(checkIndex(operand, m.exprs.size()));
    }

    static void modelConstraint(long solverPtr, int exprId) {
        Model m = modeling(solverPtr);
        m.constraints.add(checkIndex(exprId, m.exprs.size()));
    }

    static void modelMaximize(long solverPtr, int exprId) {
        Model m = modeling(solverPtr);
        m.objectives.add(checkIndex(exprId, m.exprs.size()));
    }

    static void modelClose(long solverPtr) {
        modeling(solverPtr).closed = true;
    }

    /** The interval of the values an expression can take. */
    private static double[] bounds(Model m, int exprId) {
        Expr e = m.exprs.get(exprId);
        switch (e.type) {
            case "bool": case "float": case "set":
                return new double[] {e.lo, e.hi};
            case "count":
                return bounds(m, e.ops.get(0));
            case "sum":
                double[] sum = {0, 0};
                for (int op : e.ops) {
                    double[] b = bounds(m, op);
                    sum[0] += b[0];
                    sum[1] += b[1];
                }
                return sum;
            case "leq":
                double[] b = bounds(m, e.ops.get(0));
                return new double[] {b[1] <= e.hi ? 1 : 0, b[0] <= e.hi ? 1 : 0};
            case "call":
                return new double[] {Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY};
            default:
                return new double[] {0, 0};
        }
    }

    private static boolean violated(double value) {
        return !(value >= 1);
    }

    // ---- Solutions ----

    private static final class Solution {
        final Solver s;
        /** The values of the decisions: a Double, or the list of a set */
        final Map<Integer, Object> values = new HashMap<>();

        Solution(Solver s) {
            this.s = s;
        }

        /** The value of a decision, its lower end or an empty set unless it was set. */
        Object get(int exprId) {
            Expr e = this.s.model.exprs.get(exprId);
            return values.computeIfAbsent(exprId, k -> e.type.equals("set") ? new ArrayList<Integer>() : (Object) e.lo);
        }
    }

    /** Every expression's value, computed from the decisions of the solution. */
    private static double[] eval(Solution sol) {
        double[] v = new double[sol.s.model.exprs.size()];
        boolean[] done = new boolean[v.length];
        for (int i = 0; i < v.length; i++) value(sol, i, v, done);
        return v;
    }

    private static double value(Solution sol, int exprId, double[] v, boolean[] done) {
        if (done[exprId]) return v[exprId];
        Expr e = sol.s.model.exprs.get(exprId);
        double[] ops = new double[e.ops.size()];
        for (int i = 0; i < ops.length; i++) ops[i] = value(sol, e.ops.get(i), v, done);
        double r = 0;
        switch (e.type) {
            case "bool": case "float":
                r = (Double) sol.get(exprId);
                break;
            case "set":
                r = ((List<?>) sol.get(exprId)).size();
                break;
            case "count":
                r = ops[0];
                break;
            case "sum":
                for (double op : ops) r += op;
                break;
            case "leq":
                r = Double.isNaN(ops[0]) ? Double.NaN : ops[0] <= e.hi ? 1 : 0;
                break;
            case "call":
                List<Double> args = new ArrayList<>();
                for (int i = 1; i < ops.length; i++) args.add(ops[i]);
                long buffer = ptr(null, args);
                try {
                    r = (Double) call(DISPATCHER, sol.s.model.exprs.get(e.ops.get(0)).hook, buffer);
                } finally {
                    drop(buffer);
                }
                break;
            default:
                break;
        }
        done[exprId] = true;
        return v[exprId] = r;
    }

    static long bestSolution(long solverPtr) {
        Solver s = solver(solverPtr);
        return ptr(s, s.best);
    }

    private static void setValue(long solutionPtr, int exprId, double value) {
        Solution sol = get(solutionPtr, Solution.class);
        Expr e = expr(sol.s.model, exprId);
        if (!e.type.equals("bool") && !e.type.equals("float")) throw fail(LSErrorCode.Api, "Not a bool or float decision");
        if (!(value >= e.lo && value <= e.hi) || (e.type.equals("bool") && value != Math.rint(value))) {
            throw fail(LSErrorCode.Api, "Value " + value + " out of the decision's range");
        }
        sol.values.put(exprId, value);
    }

    static void solutionSetIntValue(long solutionPtr, int exprId, long value) {
        setValue(solutionPtr, exprId, value);
    }

    static void solutionSetDoubleValue(long solutionPtr, int exprId, double value) {
        setValue(solutionPtr, exprId, value);
    }

    static double solutionDoubleValue(long solutionPtr, int exprId) {
        Solution sol = get(solutionPtr, Solution.class);
        return eval(sol)[checkIndex(exprId, sol.s.model.exprs.size())];
    }

    static long solutionIntValue(long solutionPtr, int exprId) {
        return (long) solutionDoubleValue(solutionPtr, exprId);
    }

    static boolean solutionIsViolated(long solutionPtr, int exprId) {
        return violated(solutionDoubleValue(solutionPtr, exprId));
    }

    static boolean solutionIsUndefined(long solutionPtr, int exprId) {
        return Double.isNaN(solutionDoubleValue(solutionPtr, exprId));
    }

    static int solutionStatus(long solutionPtr) {
        Solution sol = get(solutionPtr, Solution.class);
        Model m = sol.s.model;
        double[] v = eval(sol);
        for (int c : m.constraints) if (violated(bounds(m, c)[1])) return LSSolutionStatus.Inconsistent.ordinal();
        for (int c : m.constraints) if (violated(v[c])) return LSSolutionStatus.Infeasible.ordinal();
        for (int o : m.objectives) if (!(v[o] >= bounds(m, o)[1])) return LSSolutionStatus.Feasible.ordinal();
        return LSSolutionStatus.Optimal.ordinal();
    }

    static double solutionDoubleObjectiveBound(long solutionPtr, int index) {
        Model m = get(solutionPtr, Solution.class).s.model;
        return bounds(m, m.objectives.get(checkIndex(index, m.objectives.size())))[1];
    }

    static long solutionIntObjectiveBound(long solutionPtr, int index) {
        return (long) solutionDoubleObjectiveBound(solutionPtr, index);
    }

    static void solutionClear(long solutionPtr) {
        Solution sol = get(solutionPtr, Solution.class);
        // The lists of the sets stay, as collections may be reading them
        sol.values.values().removeIf(value -> !(value instanceof List));
        for (Object set : sol.values.values()) ((List<?>) set).clear();
    }

    static void checkExprType(long solverPtr, int exprId, int type) {
        // The codes that the API passes: 8 for an array, 16 for a set
        String expected = type == 16 ? "set" : type == 8 ? "array" : "";
        if (!expr(solver(solverPtr).model, exprId).type.equals(expected)) {
            throw fail(LSErrorCode.Api, "Expression e" + exprId + " is not of type " + expected);
        }
    }

    /** The elements of a set (the list itself), or a copy of the values of an array's operands. */
    static long solutionBufferValue(long solutionPtr, int exprId) {
        Solution sol = get(solutionPtr, Solution.class);
        Expr e = expr(sol.s.model, exprId);
        if (e.type.equals("set")) return ptr(sol.s, sol.get(exprId));
        double[] v = eval(sol);
        List<Double> values = new ArrayList<>();
        for (int op : e.ops) values.add(v[op]);
        return ptr(sol.s, values);
    }

    @SuppressWarnings("unchecked")
    static void solutionCollectionAdd(long solutionPtr, int exprId, long value) {
        Solution sol = get(solutionPtr, Solution.class);
        List<Integer> set = (List<Integer>) sol.get(exprId);
        int element = checkIndex(value, (int) expr(sol.s.model, exprId).hi);
        if (!set.contains(element)) set.add(element);
    }

    static void solutionCollectionClear(long solutionPtr, int exprId) {
        ((List<?>) get(solutionPtr, Solution.class).get(exprId)).clear();
    }

    static int bufferCount(long bufferPtr) {
        return get(bufferPtr, List.class).size();
    }

    static double bufferDoubleValue(long bufferPtr, int index) {
        List<?> values = get(bufferPtr, List.class);
        return ((Number) values.get(checkIndex(index, values.size()))).doubleValue();
    }

    static long bufferIntValue(long bufferPtr, int index) {
        return (long) bufferDoubleValue(bufferPtr, index);
    }

    // ---- Callbacks ----

    static long createCallbackHook(IxteDex ls, LSCallbackType type, LSCallback callback) {
        return ptr(null, (Hook) args -> {
            callback.callback(ls, type);
            return null;
        });
    }

    static void addCallback(long solverPtr, int type, long handler, long hook) {
        solver(solverPtr).callbacks.add(new long[] {type, handler, hook});
    }

    static void removeCallback(long solverPtr, int type, long handler, long hook) {
        solver(solverPtr).callbacks.removeIf(c -> c[0] == type && c[1] == handler && c[2] == hook);
    }

    private static void event(Solver s, long[] counts, long start, LSCallbackType type) {
        publish(s, counts, start);
        for (long[] c : new ArrayList<>(s.callbacks)) {
            if (c[0] == type.ordinal()) call(c[1], c[2]);
        }
    }

    // ---- Search ----

    /** A descent: fewer violated constraints first, then objectives 0..k, lexicographically. */
    private static final class Search {
        final Solution sol;
        final List<Integer> constraints;
        final int k;
        final Random rng;
        final List<Integer> decisions = new ArrayList<>();
        final double[] bound;
        final double[] threshold;
        double[] current;

        Search(Solution sol, List<Integer> constraints, int k, Random rng) {
            Model m = sol.s.model;
            this.sol = sol;
            this.constraints = constraints;
            this.k = k;
            this.rng = rng;
            this.bound = new double[k + 1];
            this.threshold = new double[k + 1];
            for (int i = 0; i <= k; i++) {
                bound[i] = bounds(m, m.objectives.get(i))[1];
                threshold[i] = sol.s.thresholds.getOrDefault(i, Double.POSITIVE_INFINITY).doubleValue();
            }
            for (int i = 0; i < m.exprs.size(); i++) {
                Expr e = m.exprs.get(i);
                boolean decision = e.type.equals("bool") || e.type.equals("float") || e.type.equals("set");
                if (decision && e.hi > e.lo) decisions.add(i);
            }
            current = score();
        }

        double[] score() {
            double[] v = eval(sol);
            double[] score = new double[k + 2];
            for (int c : constraints) if (violated(v[c])) score[0]++;
            for (int i = 0; i <= k; i++) {
                double o = v[sol.s.model.objectives.get(i)];
                score[i + 1] = Double.isNaN(o) ? Double.NEGATIVE_INFINITY : o;
            }
            return score;
        }

        /** Feasible, and every objective reaches its threshold or every one its bound; or nothing can move. */
        boolean done() {
            if (decisions.isEmpty()) return true;
            if (current[0] > 0) return false;
            boolean thresholds = true;
            boolean bounds = true;
            for (int i = 0; i <= k; i++) {
                thresholds &= current[i + 1] >= threshold[i];
                bounds &= current[i + 1] >= bound[i];
            }
            return thresholds || bounds;
        }

        /** Changes one random decision, keeps the move when no worse, else undoes it; returns its count. */
        @SuppressWarnings("unchecked")
        int step() {
            int d = decisions.get(rng.nextInt(decisions.size()));
            Expr e = sol.s.model.exprs.get(d);
            Object old = sol.get(d);
            Integer element = null;
            if (old instanceof List) {
                element = rng.nextInt((int) e.hi);
                toggle((List<Integer>) old, element);
            } else {
                sol.values.put(d, e.type.equals("bool") ? 1 - (Double) old : e.lo + rng.nextDouble() * (e.hi - e.lo));
            }
            double[] next = score();
            int c = compare(next, current);
            if (c >= 0) {
                current = next;
                return c > 0 ? IMPROVING : ACCEPTED;
            }
            if (element != null) toggle((List<Integer>) old, element);
            else sol.values.put(d, old);
            return next[0] > current[0] ? INFEASIBLE : REJECTED;
        }
    }

    private static void toggle(List<Integer> set, Integer element) {
        if (!set.remove(element)) set.add(element);
    }

    private static int compare(double[] a, double[] b) {
        if (a[0] != b[0]) return a[0] < b[0] ? 1 : -1;
        for (int i = 1; i < a.length; i++) {
            if (a[i] != b[i]) return a[i] > b[i] ? 1 : -1;
        }
        return 0;
    }

    private static long seconds(int seconds) {
        return seconds * 1_000_000_000L;
    }

    static void solve(long solverPtr) {
        Solver s = solver(solverPtr);
        if (!s.model.closed || s.running) throw fail(LSErrorCode.Api, "Only a closed model that is not running can be solved");
        s.running = true;
        s.stop = false;
        long start = System.nanoTime();
        long[] counts = new long[COUNTS.length];
        try {
            Random rng = new Random((Integer) s.params.get("seed"));
            long ticks = (Long) s.params.get("iterationBetweenTicks");
            long tickTime = seconds((Integer) s.params.get("timeBetweenTicks"));
            long displayTime = seconds((Integer) s.params.get("timeBetweenDisplays"));
            List<Attrs> phases = new ArrayList<>();
            for (Attrs p : s.phases) if ((Boolean) p.get("enabled")) phases.add(p);
            if (s.phases.isEmpty()) phases.add(newPhase());
            int nbObjectives = s.model.objectives.size();
            for (Attrs p : phases) {
                int k = (Integer) p.get("optimizedObjective");
                Search search = new Search(s.best, s.model.constraints, k < 0 ? nbObjectives - 1 : checkIndex(k, nbObjectives), rng);
                long limit = (Long) p.get("iterationLimit");
                long timeLimit = seconds((Integer) p.get("timeLimit"));
                long phaseStart = System.nanoTime();
                long lastTick = phaseStart;
                long lastDisplay = phaseStart;
                event(s, counts, start, LSCallbackType.PhaseStarted);
                display(s, counts, start);
                for (long i = 0; i < limit && !s.stop && !search.done() && System.nanoTime() - phaseStart < timeLimit; i++) {
                    int r = search.step();
                    counts[0]++;
                    counts[1]++;
                    counts[r]++;
                    if (r == IMPROVING) counts[ACCEPTED]++;
                    if (ticks > 0 && counts[0] % ticks == 0) event(s, counts, start, LSCallbackType.IterationTicked);
                    long now = System.nanoTime();
                    if (now - lastTick >= tickTime) {
                        lastTick = now;
                        event(s, counts, start, LSCallbackType.TimeTicked);
                    }
                    if (now - lastDisplay >= displayTime) {
                        lastDisplay = now;
                        display(s, counts, start);
                    }
                }
                display(s, counts, start);
                event(s, counts, start, LSCallbackType.PhaseEnded);
            }
        } finally {
            publish(s, counts, start);
            s.running = false;
        }
    }

    /** With verbosity above 0: prints a line, appends it to the log file if one is set, raises Displayed. */
    private static void display(Solver s, long[] counts, long start) {
        publish(s, counts, start);
        if ((Integer) s.params.get("verbosity") <= 0) return;
        Model m = s.model;
        double[] v = eval(s.best);
        int violations = 0;
        for (int c : m.constraints) if (violated(v[c])) violations++;
        double[] objectives = new double[m.objectives.size()];
        for (int i = 0; i < objectives.length; i++) objectives[i] = v[m.objectives.get(i)];
        String line = String.format("%5ds %12d itr : %d violated, objectives %s", s.stats.get("runningTime"),
                counts[0], violations, Arrays.toString(objectives));
        System.out.println(line);
        String logFile = (String) s.params.get("logFile");
        if (!logFile.isEmpty()) {
            try {
                Files.write(Paths.get(logFile), (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException ex) {
                throw fail(LSErrorCode.File, "Cannot write " + logFile + ": " + ex);
            }
        }
        event(s, counts, start, LSCallbackType.Displayed);
    }

    // ---- Inconsistency ----

    private static final int FEASIBILITY_ITERATIONS = 10000;

    /** Whether a bounded search from the lower ends makes these constraints hold together. */
    private static boolean feasible(Solver s, List<Integer> constraints) {
        Search search = new Search(new Solution(s), constraints, -1, new Random((Integer) s.params.get("seed")));
        for (int i = 0; i < FEASIBILITY_ITERATIONS && !search.done(); i++) search.step();
        return search.current[0] == 0;
    }

    /** Deletion filter: drops each constraint in turn when the others stay infeasible. */
    static void computeIIS(long solverPtr) {
        Solver s = solver(solverPtr);
        if (!s.model.closed || s.running) throw fail(LSErrorCode.Api, "The model must be closed and not running");
        List<Integer> causes = new ArrayList<>(s.model.constraints);
        if (feasible(s, causes)) causes.clear();
        for (Integer c : new ArrayList<>(causes)) {
            List<Integer> others = new ArrayList<>(causes);
            others.remove(c);
            if (!feasible(s, others)) causes = others;
        }
        s.inconsistency = causes;
    }

    static int inconsistencyNbCauses(long solverPtr) {
        return solver(solverPtr).inconsistency.size();
    }

    static int inconsistencyCause(long solverPtr, int index) {
        List<Integer> causes = solver(solverPtr).inconsistency;
        return causes.get(checkIndex(index, causes.size()));
    }

    // ---- Environment ----

    static void saveEnvironment(long solverPtr, String path) {
        Solver s = solver(solverPtr);
        for (Expr e : s.model.exprs) {
            if (e.type.equals("function")) throw fail(LSErrorCode.Api, "A model holding a native function can't be saved");
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(new Object[] {s.model, s.params, s.phases, s.thresholds});
        } catch (IOException ex) {
            throw fail(LSErrorCode.File, "Cannot write " + path + ": " + ex);
        }
    }

    @SuppressWarnings("unchecked")
    static void loadEnvironment(long solverPtr, String path) {
        Solver s = solver(solverPtr);
        if (s.running) throw fail(LSErrorCode.Api, "The solver is running");
        Object[] env;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            env = (Object[]) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException ex) {
            throw fail(LSErrorCode.File, "Cannot read " + path + ": " + ex);
        }
        s.model = (Model) env[0];
        s.params.clear();
        s.params.putAll((Attrs) env[1]);
        s.phases = (List<Attrs>) env[2];
        s.thresholds = (HashMap<Integer, Number>) env[3];
        s.best.values.clear();
        s.inconsistency = new ArrayList<>();
    }
}
