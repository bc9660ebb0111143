/*
 * Holds a sizeof applied to an expression operand.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class SizeofExpressionNode extends UnaryExpressionNode {

	public SizeofExpressionNode(ParserRuleContext ctx, ExpressionNode operand) {
		super(ctx, operand);
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitSizeofNode(this);
	}
}
