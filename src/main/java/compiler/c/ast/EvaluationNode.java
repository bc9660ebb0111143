/*
 * Expression statement: it wraps an expression used as an instruction, and visitEvaluationNode
 * walks only that expression.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class EvaluationNode extends InstructionNode {

    private ExpressionNode expr;

    public EvaluationNode(ParserRuleContext ctx, ExpressionNode expr) {
        super(ctx);
        this.expr = expr;
    }

    public ExpressionNode getExpression() {
        return expr;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitEvaluationNode(this);
    }
}
