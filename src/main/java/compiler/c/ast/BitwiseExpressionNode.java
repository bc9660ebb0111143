/*
 * Binary node for shifts and bitwise and, or and xor; the operation is held as an enum and the
 * node dispatches to visitBitwiseNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class BitwiseExpressionNode extends BinaryExpressionNode {

    /**
     * These constant names also appear in the assignment kinds, but this is a separate enum, so
     * values cannot be used in place of each other.
     */
    public enum BitwiseOperation {
        SHIFT_LEFT, SHIFT_RIGHT, AND, OR, XOR
    }

    private BitwiseOperation oper;

    public BitwiseExpressionNode(ParserRuleContext ctx, ExpressionNode leftOperand, ExpressionNode rightOperand, BitwiseOperation oper) {
        super(ctx, leftOperand, rightOperand);
        this.oper = oper;
    }

    public BitwiseOperation getOper() {
        return oper;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitBitwiseNode(this);
    }
}
