/*
 * Exercises callbacks, display lines and the log file on the four-bool model of
 * SolveTest.boundedSum, whose sum is capped at 2. Each test sets parameters or phases, then
 * registers callbacks that record into local lists or one-element arrays, since lambdas can only
 * capture effectively final variables. It then solves and compares the recorded counts with the
 * limits it set.
 */
package ixtedex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Callbacks, display and log file during the search. */
class CallbackTest {

    @Test
    void iterationTicksAndPhaseEventsReachTheCallbacks() {
        try (IxteDex ls = new IxteDex()) {
            SolveTest.boundedSum(ls, 4, 2);
            // With a tick every 100 iterations, the enabled phases of 600 and 400 iterations give
            // 1000 iterations in all, hence 10 ticks with the last at 1000.
            ls.getParam().setIterationBetweenTicks(100);
            ls.createPhase().setIterationLimit(600);
            ls.createPhase().setIterationLimit(400);
            LSPhase disabled = ls.createPhase();
            disabled.setIterationLimit(100);
            // The disabled phase adds neither iterations nor events, so only two phases start and
            // end, giving 4 events.
            disabled.setEnabled(false);
            List<Long> iterations = new ArrayList<>();
            List<LSCallbackType> events = new ArrayList<>();
            ls.addCallback(LSCallbackType.IterationTicked, (solver, type) -> {
                assertSame(ls, solver);
                assertEquals(LSCallbackType.IterationTicked, type);
                // Callbacks run during the search, so the solver reports Running from inside them.
                assertEquals(LSState.Running, solver.getState());
                iterations.add(solver.getStatistics().getNbIterations());
            });
            LSCallback phases = (solver, type) -> events.add(type);
            ls.addCallback(LSCallbackType.PhaseStarted, phases);
            ls.addCallback(LSCallbackType.PhaseEnded, phases);
            ls.solve();
            assertEquals(10, iterations.size());
            assertEquals(1000L, (long) iterations.get(9));
            for (int i = 1; i < 10; i++) assertTrue(iterations.get(i) > iterations.get(i - 1));
            assertEquals(4, events.size());
            assertEquals(LSCallbackType.PhaseStarted, events.get(0));
            assertEquals(LSCallbackType.PhaseEnded, events.get(3));
        }
    }

    @Test
    void timeTicksUntilTheTimeLimit() {
        try (IxteDex ls = new IxteDex()) {
            SolveTest.boundedSum(ls, 4, 2);
            ls.getParam().setVerbosity(0);
            // The test accepts a wall time of 2 to 5 seconds and one or two ticks, while the
            // running time statistic must read exactly 2.
            ls.getParam().setTimeLimit(2);
            int[] ticks = {0};
            ls.addCallback(LSCallbackType.TimeTicked, (solver, type) -> ticks[0]++);
            long start = System.nanoTime();
            ls.solve();
            double seconds = (System.nanoTime() - start) / 1e9;
            assertTrue(seconds >= 2 && seconds < 5, "searched " + seconds + " s");
            assertTrue(ticks[0] >= 1 && ticks[0] <= 2, ticks[0] + " ticks");
            assertEquals(2, ls.getStatistics().getRunningTime());
        }
    }

    @Test
    void removedCallbackIsNoLongerCalled() {
        try (IxteDex ls = new IxteDex()) {
            SolveTest.boundedSum(ls, 4, 2);
            ls.getParam().setIterationLimit(50);
            int[] calls = {0};
            LSCallback counter = (solver, type) -> calls[0]++;
            ls.addCallback(LSCallbackType.PhaseStarted, counter);
            // Registering the same callback twice makes it run twice per event: 2 calls after one
            // solve.
            ls.addCallback(LSCallbackType.PhaseStarted, counter);
            ls.solve();
            assertEquals(2, calls[0]);
            assertFalse(ls.removeCallback(LSCallbackType.PhaseEnded, counter));
            // A new lambda is a different object, so it matches no registration and removal
            // returns false.
            assertFalse(ls.removeCallback(LSCallbackType.PhaseStarted, (solver, type) -> { }));
            assertTrue(ls.removeCallback(LSCallbackType.PhaseStarted, counter));
            // The count stays at 2 through this solve, so the one successful removal left counter
            // with no remaining PhaseStarted call.
            ls.solve();
            assertEquals(2, calls[0]);
        }
    }

    @Test
    void callbackCanStopTheSearch() {
        try (IxteDex ls = new IxteDex()) {
            SolveTest.boundedSum(ls, 4, 2);
            ls.getParam().setIterationBetweenTicks(10);
            ls.getParam().setIterationLimit(1000);
            // Stopping from the first tick, after 10 iterations, ends the search long before the
            // limit of 1000.
            ls.addCallback(LSCallbackType.IterationTicked, (solver, type) -> solver.stop());
            ls.solve();
            assertEquals(10, ls.getStatistics().getNbIterations());
        }
    }

    @Test
    void displayLinesGoToTheLogFile(@TempDir Path dir) throws Exception {
        Path log = dir.resolve("search.log");
        try (IxteDex ls = new IxteDex()) {
            SolveTest.boundedSum(ls, 4, 2);
            ls.getParam().setIterationLimit(20);
            ls.getParam().setLogFile(log.toString());
            int[] displayed = {0};
            ls.addCallback(LSCallbackType.Displayed, (solver, type) -> displayed[0]++);
            ls.solve();
            List<String> lines = Files.readAllLines(log, StandardCharsets.UTF_8);
            // A 20-iteration search writes 2 lines, and each line raises one Displayed event; the
            // second line carries the final summary.
            assertEquals(2, lines.size());
            assertEquals(2, displayed[0]);
            assertTrue(lines.get(1).contains("20 itr : 0 violated, objectives [2.0]"), lines.get(1));
            // At verbosity 0 the next solve appends nothing and raises no Displayed event, so both
            // counts stay at 2.
            ls.getParam().setVerbosity(0);
            ls.solve();
            assertEquals(2, Files.readAllLines(log, StandardCharsets.UTF_8).size());
            assertEquals(2, displayed[0]);
        }
    }
}
