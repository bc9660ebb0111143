/*
 * Holds a subscript expression, made of the expression being indexed and the index expression.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class IndexNode extends ExpressionNode {
	
	/**
	 * These fields are public, so other code can replace base or index directly without going
	 * through the getters.
	 */
	public ExpressionNode base;
	
	public ExpressionNode index;
	
	public IndexNode(ParserRuleContext ctx, ExpressionNode base, ExpressionNode index) {
		super(ctx);
		this.base = base;
		this.index = index;
	}
	
	public ExpressionNode getBase() { return base; }
	
	public ExpressionNode getIndex() { return index; }

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitIndexNode(this);
	}
}
