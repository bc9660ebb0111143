/*
 * Holds an ordering comparison between two operands.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class RelationalExpressionNode extends BinaryExpressionNode {
	
	/**
	 * Only four ordering comparisons are listed here, and equality tests are not among them.
	 */
	public enum RelationalType {
		LESSER_THAN,
		GREATER_THAN,
		LESSER_EQUAL,
		GREATER_EQUAL,
	}

	/**
	 * Holds which comparison this is, which is a separate thing from the expression Type set
	 * through setType.
	 */
	private RelationalType type;
	
	public RelationalExpressionNode(ParserRuleContext ctx, ExpressionNode leftOperand,
			ExpressionNode rightOperand, RelationalType type) {
		super(ctx, leftOperand, rightOperand);
		this.type = type;
	}
	
	public RelationalType getRelationalType() {
		return type;
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitRelationalNode(this);
	}
}
