/*
 * Explicit cast. The target type goes straight into the inherited expression type at construction,
 * so getType on the cast gives the target type while the inner expression keeps its own.
 */
package compiler.c.ast;

import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

public class CastNode extends ExpressionNode {

    private ExpressionNode expr;

    public CastNode(ParserRuleContext ctx, ExpressionNode expr, Type type) {
        super(ctx);
        this.expr = expr;
        setType(type);
    }

    public ExpressionNode getExpression() {
        return expr;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitCastNode(this);
    }
}
