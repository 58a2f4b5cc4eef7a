/*
 * Covers building, solving and reading solutions, along with the rules on solver state. Most tests
 * start from boundedSum, which returns a closed model ready to configure and solve. Other tests
 * cover phases, thresholds, statistics, stopping from another thread, start values set before
 * solve, solution status, and the errors raised for out-of-range values, non-decisions and
 * expressions from another solver.
 */
package ixtedex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Modeling, solving, the solution, and the state rules. */
class SolveTest {

    /** n bools whose sum is maximized under the constraint sum <= bound; returns the decisions and the sum. */
    static LSExpression[] boundedSum(IxteDex ls, int n, long bound) {
        LSModel model = ls.getModel();
        // Slots 0..n-1 hold the bools and slot n holds their sum. For n = 4 and bound 2 the sum's
        // optimum is 2 while its objective bound is 4.
        LSExpression[] e = new LSExpression[n + 1];
        // The sum exists before its operands, and each bool is added to it as soon as it is
        // created.
        e[n] = model.sum();
        for (int i = 0; i < n; i++) {
            e[i] = model.boolVar();
            e[n].addOperand(e[i]);
        }
        model.constraint(model.leq(e[n], bound));
        model.maximize(e[n]);
        // Closing here leaves callers only parameters, phases and callbacks to set before solving.
        model.close();
        return e;
    }

    @Test
    void sampleOfTheDocumentationIsOptimal() {
        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression x = model.boolVar();
            LSExpression y = model.boolVar();
            LSExpression profit = model.sum();
            profit.addOperand(x);
            profit.addOperand(y);
            model.maximize(profit);
            model.close();
            ls.solve();
            LSSolution s = ls.getSolution();
            assertEquals(1, s.getValue(x));
            assertEquals(1, s.getIntValue(y));
            assertEquals(2.0, s.getDoubleValue(profit));
            // With no constraint, x and y both reach 1, and the sum of 2 meets its bound of 2,
            // hence Optimal.
            assertEquals(LSSolutionStatus.Optimal, s.getStatus());
            assertEquals(2, s.getObjectiveBound(0));
            assertEquals(2.0, s.getDoubleObjectiveBound(0));
        }
    }

    @Test
    void constrainedSearchIsFeasibleAndRepeatable() {
        long[][] values = new long[2][4];
        for (int run = 0; run < 2; run++) {
            try (IxteDex ls = new IxteDex()) {
                LSExpression[] e = boundedSum(ls, 4, 2);
                // The same seed and iteration limit in two separate solvers must give the same
                // decision values.
                ls.getParam().setSeed(5);
                ls.getParam().setIterationLimit(200);
                ls.solve();
                LSSolution s = ls.getSolution();
                assertEquals(2, s.getValue(e[4]));
                assertEquals(LSSolutionStatus.Feasible, s.getStatus());
                // The bound counts all four bools, so the capped sum of 2 can only be Feasible.
                assertEquals(4, s.getIntObjectiveBound(0));
                for (int i = 0; i < 4; i++) values[run][i] = s.getValue(e[i]);
                assertTrue(ls.getStatistics().getNbIterations() <= 200);
            }
        }
        assertArrayEquals(values[0], values[1]);
    }

    @Test
    void statisticsCountTheSearch() {
        try (IxteDex ls = new IxteDex()) {
            boundedSum(ls, 4, 2);
            ls.getParam().setIterationLimit(300);
            ls.solve();
            LSStatistics st = ls.getStatistics();
            assertEquals(300, st.getNbIterations());
            assertEquals(300, st.getNbMoves());
            // Each move is accepted, rejected or infeasible, so the three counts add up to the 300
            // moves, and the percentages add up to 100.
            assertEquals(st.getNbMoves(), st.getNbAcceptedMoves() + st.getNbRejectedMoves() + st.getNbInfeasibleMoves());
            assertTrue(st.getNbImprovingMoves() >= 2 && st.getNbImprovingMoves() <= st.getNbAcceptedMoves());
            // Moves that push the sum past 2 violate the constraint, so some moves are infeasible.
            assertTrue(st.getNbInfeasibleMoves() > 0);
            assertEquals(100.0, st.getPercentAcceptedMoves() + st.getPercentRejectedMoves() + st.getPercentInfeasibleMoves(), 1e-9);
            assertTrue(st.getPercentImprovingMoves() > 0);
        }
    }

    @Test
    void stopEndsAnUnlimitedSearch() throws Exception {
        try (IxteDex ls = new IxteDex()) {
            boundedSum(ls, 4, 2);
            // With no limit, solve runs until stopped, so it runs on another thread. This thread
            // waits for Running before calling stop, then allows up to 10 seconds for the search
            // to end.
            Thread search = new Thread(ls::solve);
            search.start();
            while (ls.getState() != LSState.Running) Thread.sleep(1);
            ls.stop();
            search.join(10000);
            assertFalse(search.isAlive());
            assertEquals(LSState.Stopped, ls.getState());
        }
    }

    @Test
    void phasesOptimizeObjectivesInTurn() {
        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression x = model.boolVar();
            LSExpression y = model.boolVar();
            // Objective 1 is better when x is 0, so phase 1 must not undo phase 0
            LSExpression notX = model.leq(x, 0);
            LSExpression second = model.sum();
            second.addOperand(notX);
            second.addOperand(y);
            // Objective 0 is x and objective 1 is notX + y. Phase 0 sets x to 1, and phase 1 can
            // then only raise y, giving x = 1 and y = 1 instead of x = 0, y = 1.
            model.maximize(x);
            model.maximize(second);
            model.close();
            ls.getParam().setSeed(3);
            ls.createPhase().setOptimizedObjective(0);
            LSPhase phase1 = ls.createPhase();
            phase1.setOptimizedObjective(1);
            phase1.setIterationLimit(100);
            ls.solve();
            LSSolution s = ls.getSolution();
            assertEquals(1, s.getValue(x));
            assertEquals(1, s.getValue(y));
        }
    }

    @Test
    void thresholdEndsThePhase() {
        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression f = model.floatVar(0, 10);
            model.maximize(f);
            model.close();
            // Both the integer and the double getters read the threshold of 5. Reaching f >= 5
            // ends the search well before 100000 iterations.
            ls.getParam().setObjectiveThreshold(0, 5);
            assertEquals(5, ls.getParam().getObjectiveThreshold(0));
            assertEquals(5.0, ls.getParam().getDoubleObjectiveThreshold(0));
            ls.getParam().setIterationLimit(100000);
            ls.solve();
            assertTrue(ls.getStatistics().getNbIterations() < 100000);
            assertTrue(ls.getSolution().getDoubleValue(f) >= 5);
            // There is only objective 0, so index 1 is refused.
            assertThrows(LSException.class, () -> ls.getParam().setIntObjectiveThreshold(1, 5));
        }
    }

    @Test
    void valuesSetBeforeSolveAreTheStart() {
        try (IxteDex ls = new IxteDex(); IxteDex other = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression b = model.boolVar();
            LSExpression f = model.floatVar(0, 10);
            LSExpression total = model.sum();
            total.addOperand(b);
            total.addOperand(f);
            model.maximize(total);
            model.close();
            LSSolution s = ls.getSolution();
            s.setValue(b, 1);
            s.setDoubleValue(f, 2.5);
            // A limit of 0 keeps the start values: total is 1 + 2.5 = 3.5, and getValue reads 2
            // for the float 2.5.
            ls.getParam().setIterationLimit(0);
            ls.solve();
            assertEquals(1, s.getIntValue(b));
            assertEquals(2.5, s.getDoubleValue(f));
            assertEquals(3.5, s.getDoubleValue(total));
            assertEquals(2, s.getValue(f));
            // After clear the sum of the decisions reads 0.0.
            s.clear();
            assertEquals(0.0, s.getDoubleValue(total));
            // Out of range, not a decision, another solver's expression
            assertThrows(LSException.class, () -> s.setValue(f, 11.0));
            assertThrows(LSException.class, () -> s.setIntValue(b, 2));
            assertThrows(LSException.class, () -> s.setValue(total, 1));
            LSExpression foreign = other.getModel().boolVar();
            // A handle from another solver is refused even though its id may exist in this model.
            assertThrows(LSException.class, () -> s.getValue(foreign));
        }
    }

    @Test
    void statusTellsViolationAndInconsistency() {
        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression x = model.boolVar();
            model.constraint(x);
            model.close();
            LSSolution s = ls.getSolution();
            // The unset bool under a constraint starts violated, so the status is Infeasible; with
            // x set to 1 and no objective declared, the status is Optimal.
            assertTrue(s.isViolated(x));
            assertEquals(LSSolutionStatus.Infeasible, s.getStatus());
            s.setValue(x, 1);
            assertFalse(s.isViolated(x));
            assertEquals(LSSolutionStatus.Optimal, s.getStatus());
        }
        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression x = model.boolVar();
            model.constraint(model.leq(x, -1));
            model.close();
            // leq(x, -1) can never hold for a bool, so the status is Inconsistent even before any
            // solve.
            assertEquals(LSSolutionStatus.Inconsistent, ls.getSolution().getStatus());
        }
    }

    @Test
    void stateRulesGuardModelAndSolve() {
        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression x = model.boolVar();
            // Solving before close is refused, and once the model is closed it can't be changed or
            // closed again.
            assertThrows(LSException.class, ls::solve);
            model.maximize(x);
            model.close();
            assertEquals(LSState.Stopped, ls.getState());
            assertThrows(LSException.class, model::boolVar);
            assertThrows(LSException.class, () -> model.constraint(x));
            LSException e = assertThrows(LSException.class, model::close);
            assertTrue(e.getMessage().contains("closed"));
        }
    }
}
