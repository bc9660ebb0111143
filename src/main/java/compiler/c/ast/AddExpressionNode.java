/*
 * Binary addition node; its visit override sends any visitor to visitAddNode, separating it from
 * the other binary operators.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class AddExpressionNode extends BinaryExpressionNode {

    public AddExpressionNode(ParserRuleContext ctx, ExpressionNode leftOperand, ExpressionNode rightOperand) {
        super(ctx, leftOperand, rightOperand);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitAddNode(this);
    }

}
