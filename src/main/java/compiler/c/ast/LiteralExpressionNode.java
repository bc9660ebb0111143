/*
 * Generic base type for literal expressions, holding the constant value of type T.
 */
package compiler.c.ast;

import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

public abstract class LiteralExpressionNode<T> extends ExpressionNode {
	
	private T value;
	
	public LiteralExpressionNode(ParserRuleContext ctx, T value, Type type) {
		super(ctx);
		this.value = value;
		// Sets the expression type at construction, so a literal already has its type before any
		// later pass sees it.
		setType(type);
	}
	
	public T getValue() {
		return value;
	}
}
