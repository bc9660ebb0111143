/*
 * Unary dereference node whose visit override dispatches to visitDereferenceNode; the operand is
 * held by the unary base class.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class DereferenceExpressionNode extends UnaryExpressionNode {

    public DereferenceExpressionNode(ParserRuleContext ctx, ExpressionNode operand) {
        super(ctx, operand);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitDereferenceNode(this);
    }
}
