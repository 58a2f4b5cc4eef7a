/*
 * Covers set decisions and edits to their LSCollection, array values read through LSArray, native
 * functions fed through LSNativeContext, NaN results, and the LSException raised when a value is
 * read as the wrong kind.
 */
package ixtedex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Set and array decisions, and native functions. */
class ExpressionTest {

    @Test
    void setDecisionIsSearchedAndEdited() {
        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression s = model.setVar(6);
            LSExpression size = model.count(s);
            // The set can hold 0..5 but its size is capped at 3, and maximizing the size drives it
            // to exactly 3 distinct elements.
            model.constraint(model.leq(size, 3));
            model.maximize(size);
            model.close();
            ls.getParam().setIterationLimit(500);
            ls.solve();
            LSSolution solution = ls.getSolution();
            LSCollection c = solution.getCollectionValue(s);
            assertEquals(3, c.count());
            Set<Long> elements = new HashSet<>();
            for (int i = 0; i < c.count(); i++) elements.add(c.get(i));
            assertEquals(3, elements.size());
            for (long e : elements) assertTrue(e >= 0 && e < 6);
            // Clearing and then adding 4 twice leaves a single element, which the count expression
            // reads as 1.
            c.clear();
            c.add(4);
            c.add(4);
            assertEquals(1, solution.getValue(size));
            assertEquals(4, solution.getCollectionValue(s).get(0));
            assertThrows(LSException.class, () -> c.add(6));
            // After the edit only index 0 exists, so index 1 is out of range.
            assertThrows(LSException.class, () -> c.get(1));
        }
    }

    @Test
    void arrayValueCopiesItsOperands() {
        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression a = model.boolVar();
            LSExpression b = model.boolVar();
            LSExpression f = model.floatVar(1, 2);
            LSExpression array = model.array();
            array.addOperand(a);
            array.addOperand(b);
            array.addOperand(f);
            model.close();
            // Without a solve, getSolution gives the starting solution: a stays 0 and only b and f
            // are set here.
            LSSolution s = ls.getSolution();
            s.setValue(b, 1);
            s.setValue(f, 1.5);
            LSArray values = s.getArrayValue(array);
            assertEquals(3, values.count());
            assertEquals(0, values.getIntValue(0));
            assertEquals(1, values.getIntValue(1));
            assertEquals(1.5, values.getDoubleValue(2));
        }
    }

    @Test
    void nativeFunctionIsCalledByTheSearch() {
        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression a = model.floatVar(0, 10);
            int[] calls = {0};
            // The function returns -(v - 3)^2, which peaks at v = 3. It gets one argument because
            // the call has one operand.
            LSExpression f = model.createNativeFunction(context -> {
                assertEquals(1, context.count());
                calls[0]++;
                double d = context.getDoubleValue(0) - 3;
                return -d * d;
            });
            LSExpression call = model.call(f);
            call.addOperand(a);
            model.maximize(call);
            model.close();
            ls.getParam().setIterationLimit(1000);
            ls.solve();
            assertEquals(3, ls.getSolution().getDoubleValue(a), 0.1);
            // More than 1000 calls over 1000 iterations means the function runs more than once per
            // iteration on average.
            assertTrue(calls[0] > 1000);
            assertFalse(ls.getSolution().isUndefined(call));
        }
    }

    @Test
    void nanResultMakesTheCallUndefined() {
        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression x = model.boolVar();
            LSExpression call = model.call(model.createNativeFunction(
                    context -> context.getIntValue(0) == 0 ? Double.NaN : 1));
            call.addOperand(x);
            model.close();
            LSSolution s = ls.getSolution();
            assertTrue(s.isUndefined(call));
            assertTrue(s.isViolated(call));
            s.setValue(x, 1);
            assertFalse(s.isUndefined(call));
        }
    }

    @Test
    void wrongExpressionTypeIsRefused() {
        try (IxteDex ls = new IxteDex()) {
            LSModel model = ls.getModel();
            LSExpression set = model.setVar(3);
            LSExpression x = model.boolVar();
            model.close();
            LSSolution s = ls.getSolution();
            // Reading a set as an array, a bool as a collection or a bool as an array is refused.
            assertThrows(LSException.class, () -> s.getArrayValue(set));
            assertThrows(LSException.class, () -> s.getCollectionValue(x));
            assertThrows(LSException.class, () -> s.getArrayValue(x));
        }
    }
}
