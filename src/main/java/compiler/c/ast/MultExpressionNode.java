/*
 * Holds a multiplication of two operands.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class MultExpressionNode extends BinaryExpressionNode {
	
	public MultExpressionNode(ParserRuleContext ctx, ExpressionNode leftOperand,
			ExpressionNode rightOperand) {
		// No operator field is stored, so each instance stands for the same operation.
		super(ctx, leftOperand, rightOperand);
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitMultNode(this);
	}
}
