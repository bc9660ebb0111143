/*
 * Holds a switch statement as a condition, a body instruction and a list of CaseNode entries. The
 * constructor does not fill the cases, so getCases returns null until setCases is called. The list
 * is kept by reference, which means later changes made through it are visible here.
 */
package compiler.c.ast;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

public class SwitchNode extends InstructionNode {

	private ExpressionNode condition;
	
	private InstructionNode instruction;

	private List<CaseNode> cases;
	
	/**
	 * The body instruction is stored as it is given, while the cases are attached separately
	 * afterwards.
	 */
	public SwitchNode(ParserRuleContext ctx, ExpressionNode condition, InstructionNode instruction) {
		super(ctx);
		this.condition = condition;
		this.instruction = instruction;
	}
	
	public void setCases(List<CaseNode> cases) {
	    this.cases = cases;
    }
	
	public List<CaseNode> getCases() {
	    return this.cases;
    }

	public ExpressionNode getCondition() {
		return condition;
	}

	public InstructionNode getInstruction() {
		return instruction;
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitSwitchNode(this);
	}
}
