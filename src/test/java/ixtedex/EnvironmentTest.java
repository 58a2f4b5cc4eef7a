/*
 * Checks that computeInconsistency names a minimal set of constraints on a closed model, and that
 * saveEnvironment stores the model, parameters and phases so loadEnvironment restores them in a
 * fresh solver. It also covers the errors raised when a file is missing or a model can't be saved.
 */
package ixtedex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Inconsistency, and saving and loading the environment. */
class EnvironmentTest {

    @Test
    void inconsistencyLeavesOutWhatCanHold() {
        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression x = model.boolVar();
            LSExpression y = model.boolVar();
            LSExpression z = model.boolVar();
            LSExpression sum = model.sum();
            sum.addOperand(x);
            sum.addOperand(y);
            // x, y and z must each be 1 while x + y is at most 1. Since z can hold alongside the
            // others it is left out, and the causes are x, y and atMostOne in declaration order.
            LSExpression atMostOne = model.leq(sum, 1);
            model.constraint(x);
            model.constraint(y);
            model.constraint(z);
            model.constraint(atMostOne);
            model.close();
            LSInconsistency iis = ls.computeInconsistency();
            assertEquals(3, iis.getNbCauses());
            assertEquals(x, iis.getCause(0));
            assertEquals(y, iis.getCause(1));
            assertEquals(atMostOne, iis.getCause(2));
            // Index 3 equals the number of causes, so it is out of range.
            assertThrows(LSException.class, () -> iis.getCause(3));
        }
    }

    @Test
    void feasibleModelHasNoCause() {
        try (IxteDex ls = new IxteDex()) {
            SolveTest.boundedSum(ls, 3, 1);
            // A model whose constraints can all hold yields zero causes.
            assertEquals(0, ls.computeInconsistency().getNbCauses());
        }
    }

    @Test
    void environmentRoundTrip(@TempDir Path dir) {
        String path = dir.resolve("env.bin").toString();
        String model;
        LSSolution first;
        try (IxteDex ls = new IxteDex()) {
            SolveTest.boundedSum(ls, 4, 2);
            ls.getParam().setSeed(7);
            ls.getParam().setIterationLimit(500);
            ls.createPhase().setOptimizedObjective(0);
            ls.getParam().setObjectiveThreshold(0, 2);
            // Saved before solving; the model string is taken at the same point for comparison
            // with the loaded copy.
            ls.saveEnvironment(path);
            model = ls.toString();
            ls.solve();
            first = ls.getSolution();
            try (IxteDex loaded = new IxteDex()) {
                loaded.loadEnvironment(path);
                assertEquals(7, loaded.getParam().getSeed());
                assertEquals(500, loaded.getParam().getIterationLimit());
                // The loaded solver reports two phases, with the created one at index 1.
                assertEquals(2, loaded.getNbPhases());
                assertEquals(0, loaded.getPhase(1).getOptimizedObjective());
                assertEquals(2, loaded.getParam().getObjectiveThreshold(0));
                assertEquals(ls.getParam().toString(), loaded.getParam().toString());
                assertEquals(model, loaded.toString());
                loaded.solve();
                LSSolution second = loaded.getSolution();
                assertEquals(first.getObjectiveBound(0), second.getObjectiveBound(0));
                assertEquals(first.getStatus(), second.getStatus());
                // With the same seed and limit the loaded solver reaches the same bound and
                // status. It is Feasible rather than Optimal because the sum is capped at 2 below
                // its bound of 4.
                assertEquals(LSSolutionStatus.Feasible, second.getStatus());
            }
        }
    }

    @Test
    void fileAndNativeFunctionErrors(@TempDir Path dir) {
        try (IxteDex ls = new IxteDex()) {
            LSException e = assertThrows(LSException.class,
                    () -> ls.loadEnvironment(dir.resolve("missing.bin").toString()));
            // The message starts with the error code's name, so "File" identifies a read failure.
            assertTrue(e.getMessage().startsWith("File"));
            ls.getModel().createNativeFunction(context -> 0);
            assertThrows(LSException.class, () -> ls.saveEnvironment(dir.resolve("env.bin").toString()));
        }
    }
}
