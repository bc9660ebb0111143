/*
 * Expression tree node for a conditional choice: it holds a condition and two branch subtrees,
 * exposes each, and passes itself to a visitor.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class TernaryExpressionNode extends ExpressionNode {

    private ExpressionNode condition;

    private ExpressionNode ifTrue;

    private ExpressionNode ifFalse;

    public TernaryExpressionNode(ParserRuleContext ctx, ExpressionNode condition, ExpressionNode ifTrue,
            ExpressionNode ifFalse) {
        super(ctx);
        this.condition = condition;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
    }

    public ExpressionNode getCondition() {
        return condition;
    }

    public ExpressionNode getIfTrue() {
        return ifTrue;
    }

    public ExpressionNode getIfFalse() {
        return ifFalse;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        // Double dispatch: the visitor's ternary-specific method receives this node, so handling
        // of it and its subtrees belongs to that method.
        visitor.visitTernaryExpressionNode(this);
    }
}
