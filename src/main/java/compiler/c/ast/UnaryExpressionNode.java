/*
 * Abstract base type for expressions that have one operand.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public abstract class UnaryExpressionNode extends ExpressionNode {

    /**
     * Package-private, so subclasses and other classes in the package can reach it directly.
     */
    ExpressionNode operand;

    public UnaryExpressionNode(ParserRuleContext ctx, ExpressionNode operand) {
        super(ctx);
        this.operand = operand;
    }

    public ExpressionNode getOperand() {
        return operand;
    }
}
