/*
 * Holds a subtraction of two operands.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class SubExpressionNode extends BinaryExpressionNode {
	
	public SubExpressionNode(ParserRuleContext ctx, ExpressionNode leftOperand,
			ExpressionNode rightOperand) {
		// No operator field is kept, so each instance is a subtraction.
		super(ctx, leftOperand, rightOperand);
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitSubNode(this);
	}
}
