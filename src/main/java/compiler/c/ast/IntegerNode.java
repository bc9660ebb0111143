/*
 * Holds an integer literal, already typed as int when it is built.
 */
package compiler.c.ast;

import compiler.c.types.PrimitiveType;

import org.antlr.v4.runtime.ParserRuleContext;

public class IntegerNode extends LiteralExpressionNode<Integer> {
	
	public IntegerNode(ParserRuleContext ctx, Integer value) {
		// Each literal gets its own new PrimitiveType instance rather than a shared one.
		super(ctx, value, new PrimitiveType(2, "int"));
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitIntegerNode(this);
	}
}
