/*
 * Holds a ++ or -- applied to one operand, using two flags for which operator it is and on which
 * side it was written.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class IncrDecrExpressionNode extends UnaryExpressionNode {
	
	/**
	 * true for increment and false for decrement.
	 */
	private boolean incr;

	/**
	 * Separates x++ from ++x, so later passes can choose between the old and the new value.
	 */
	private boolean postfix;
	
	public IncrDecrExpressionNode(ParserRuleContext ctx, ExpressionNode operand, boolean incr, boolean postfix) {
		super(ctx, operand);
		this.incr = incr;
		this.postfix = postfix;
	}
	
	public boolean isIncr() { return this.incr; }
	
	public boolean isPostfix() { return postfix; }

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitIncrDecrNode(this);
	}
}
