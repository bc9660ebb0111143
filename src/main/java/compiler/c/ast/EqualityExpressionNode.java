/*
 * Equality comparison node. A boolean flag, read through isEqual, tells the two equality operators
 * apart, and the node dispatches to visitEqualityNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class EqualityExpressionNode extends BinaryExpressionNode {

    private boolean equal;

    public EqualityExpressionNode(ParserRuleContext ctx, ExpressionNode leftOperand, ExpressionNode rightOperand, boolean equal) {
        super(ctx, leftOperand, rightOperand);
        this.equal = equal;
    }

    public boolean isEqual() {
        return equal;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitEqualityNode(this);
    }
}
