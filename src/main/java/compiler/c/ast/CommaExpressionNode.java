/*
 * Comma operator node; the default walk visits the left side, then the right side, through
 * visitCommaNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class CommaExpressionNode extends BinaryExpressionNode {

    public CommaExpressionNode(ParserRuleContext ctx, ExpressionNode leftOperand, ExpressionNode rightOperand) {
        super(ctx, leftOperand, rightOperand);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitCommaNode(this);
    }
}
