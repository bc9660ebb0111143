/*
 * Root of the tree, keeping the parse context for each node.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public abstract class Node {
	
	private ParserRuleContext ctx;
	
	public Node(ParserRuleContext ctx) {
		this.ctx = ctx;
	}

	public ParserRuleContext getCtx() {
		return ctx;
	}
	
	/**
	 * Every concrete subclass implements this by calling its own matching method on the visitor.
	 */
	public abstract void visit(ASTVisitor visitor);
}
