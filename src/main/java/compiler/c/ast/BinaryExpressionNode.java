/*
 * Abstract base for expression tree nodes with two operand subtrees; it stores both operands as
 * given and exposes them, leaving the operator and visiting to subclasses.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public abstract class BinaryExpressionNode extends ExpressionNode {

    private ExpressionNode leftOperand;

    private ExpressionNode rightOperand;

    public BinaryExpressionNode(ParserRuleContext ctx, ExpressionNode leftOperand, ExpressionNode rightOperand) {
        super(ctx);
        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
    }

    public ExpressionNode getLeftOperand() {
        return leftOperand;
    }

    public ExpressionNode getRightOperand() {
        return rightOperand;
    }
}
