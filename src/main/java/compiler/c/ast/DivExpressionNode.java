/*
 * Binary division node; its visit override sends visitors to visitDivNode, and the left operand is
 * walked before the right.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class DivExpressionNode extends BinaryExpressionNode {

    public DivExpressionNode(ParserRuleContext ctx, ExpressionNode leftOperand, ExpressionNode rightOperand) {
        super(ctx, leftOperand, rightOperand);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitDivNode(this);
    }
}
