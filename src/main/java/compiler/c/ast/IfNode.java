/*
 * Holds an if statement as a condition and two branch instructions. The constructor keeps exactly
 * the nodes it is given, and visit hands the node to the visitor's if method, which decides how
 * the branches are walked.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class IfNode extends InstructionNode {

	private ExpressionNode condition;

	private InstructionNode ifTrue;

	/**
	 * Whatever the caller passed for the else branch is returned unchanged by getIfFalse.
	 */
	private InstructionNode ifFalse;

	public IfNode(ParserRuleContext ctx, ExpressionNode condition, InstructionNode ifTrue, InstructionNode ifFalse) {
		super(ctx);
		this.condition = condition;
		this.ifFalse = ifFalse;
		this.ifTrue = ifTrue;
	}

	public ExpressionNode getCondition() {
		return condition;
	}

	public InstructionNode getIfTrue() {
		return ifTrue;
	}

	public InstructionNode getIfFalse() {
		return ifFalse;
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitIfNode(this);
	}

}
