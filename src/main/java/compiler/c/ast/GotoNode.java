/*
 * Holds the target label name of a goto statement and passes itself to the visitor's goto method.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class GotoNode extends InstructionNode {

	private String label;
	
	public GotoNode(ParserRuleContext ctx, String label) {
		super(ctx);
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitGotoNode(this);
    }

}
