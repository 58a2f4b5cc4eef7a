/*
 * Acts as a handle on a model expression by its integer id and holds no native state of its own.
 * Every operation goes through the model's solver pointer, and two handles are equal when they
 * carry the same id in equal solvers.
 */
package ixtedex;

/**
 * An expression of the model: a decision, an operator, a constraint or an objective.
 *
 * @see LSModel
 */
public class LSExpression {
    /** The model this expression belongs to */
    final LSModel model;

    /** The id of this expression in its model */
    final int exprId;

    /**
     * Builds an expression wrapping the given native expression.
     */
    LSExpression(LSModel model, int exprId) {
        this.model = model;
        this.exprId = exprId;
    }

    /**
     * Adds an operand to this expression (a sum, an array or a call).
     *
     * @param operand an expression of the same model
     */
    public void addOperand(LSExpression operand) {
        this.model.ls.checkEnv();
        // The sum, array or call gains this operand at the end, so call arguments reach the native
        // function in the order they were added.
        EntryPoint.exprAddOperand(this.model.ls.solverPtr, this.exprId, operand.exprId);
    }

    @Override
    public int hashCode() {
        // Built from the same solver and id that equals compares, so equal handles always hash
        // alike.
        return 31 * this.model.ls.hashCode() + this.exprId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LSExpression)) {
            return false;
        }
        LSExpression other = (LSExpression) obj;
        // The same expression of the same solver
        return other.model.ls.equals(this.model.ls) && other.exprId == this.exprId;
    }
}
