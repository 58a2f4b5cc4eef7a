/*
 * Builds a model of two boolean decisions, maximizes their sum, closes the model, solves it and
 * prints each value with the solution status. Every call goes through the model and solution of
 * one solver, which the try block closes at the end.
 */
import ixtedex.IxteDex;
import ixtedex.LSExpression;
import ixtedex.LSModel;
import ixtedex.LSSolution;

/**
 * The sample of use of the IxteDex class, made runnable: two boolean decisions whose sum is
 * maximized.
 */
public class Sample {
    public static void main(String[] args) {
        try (IxteDex ixtedex = new IxteDex()) {

            LSModel model = ixtedex.getModel();

            // Declare the decisions
            LSExpression x = model.boolVar();
            LSExpression y = model.boolVar();

            // Declare the objective
            LSExpression profit = model.sum();
            profit.addOperand(x);
            profit.addOperand(y);
            model.maximize(profit);

            // Close the model
            model.close();

            // Solve
            ixtedex.solve();

            LSSolution solution = ixtedex.getSolution();
            System.out.println("x = " + solution.getValue(x) + ", y = " + solution.getValue(y)
                    + ", objective " + solution.getValue(profit) + ", status " + solution.getStatus());
        }
    }
}
