/*
 * Wraps a single instruction together with the label placed in front of it.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class LabeledNode extends InstructionNode {

	private InstructionNode instruction;
	
	private String label;

	/**
	 * lbl is stored as the label that goto targets can match by name.
	 */
	public LabeledNode(ParserRuleContext ctx, String lbl, InstructionNode instruction) {
		super(ctx);
		this.label = lbl;
		this.instruction = instruction;
	}

	/**
	 * Returns the raw label string, which is the same kind of string that GotoNode stores.
	 */
	public String getLabel() {
		return this.label;
	}
	
	public InstructionNode getInstruction() {
		return this.instruction;
	}

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitLabeledNode(this);
    }

}
