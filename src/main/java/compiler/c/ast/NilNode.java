/*
 * Holds a nil expression, which is typed as void when it is built.
 */
package compiler.c.ast;

import compiler.c.types.VoidType;

import org.antlr.v4.runtime.ParserRuleContext;

public class NilNode extends ExpressionNode {
	
	public NilNode(ParserRuleContext ctx) {
		super(ctx);
		setType(new VoidType());
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitNilNode(this);
	}
}
