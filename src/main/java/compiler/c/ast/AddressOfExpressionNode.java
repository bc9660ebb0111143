/*
 * Unary address-of node whose visit override dispatches to visitAddressOfNode; the operand is held
 * by the unary base class.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class AddressOfExpressionNode extends UnaryExpressionNode {

    public AddressOfExpressionNode(ParserRuleContext ctx, ExpressionNode operand) {
        super(ctx, operand);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitAddressOfNode(this);
    }
}
