/*
 * Holds a while loop, made of a condition and the instruction that runs while that condition
 * holds.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class WhileNode extends InstructionNode {

	private ExpressionNode condition;

	private InstructionNode whileTrue;

	public WhileNode(ParserRuleContext ctx, ExpressionNode condition, InstructionNode whileTrue) {
		super(ctx);
		this.condition = condition;
		this.whileTrue = whileTrue;
	}

	public ExpressionNode getCondition() {
		return condition;
	}

	/**
	 * Returns the loop body that is stored in whileTrue, even though the getter has a different
	 * name from the field.
	 */
	public InstructionNode getInstruction() {
		return whileTrue;
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitWhileNode(this);
	}

}
