/*
 * One node class covers several one-operand operators. They are told apart by the stored enum
 * value, and the node dispatches to visitArithmeticUnaryNode, where a pass branches on getOper.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class ArithmeticUnaryExpressionNode extends UnaryExpressionNode {

    public enum UnaryOper {PLUS, MINUS, NOT, NEG}

    private UnaryOper oper;

    public ArithmeticUnaryExpressionNode(ParserRuleContext ctx, ExpressionNode operand, UnaryOper oper) {
        super(ctx, operand);
        this.oper = oper;
    }

    public UnaryOper getOper() {
        return oper;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitArithmeticUnaryNode(this);
    }
}
