/*
 * Case label inside a switch: it pairs an integer constant with the instruction it prefixes, and
 * it can carry a label name.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class CaseNode extends InstructionNode {

    private IntegerNode value;
    private InstructionNode content;
    /**
     * Not set by the constructor; it stays null until setLabel is called and is not part of the
     * default walk.
     */
    private String label;

    public CaseNode(ParserRuleContext ctx, IntegerNode value, InstructionNode content) {
        super(ctx);
        this.content = content;
        this.value = value;
    }

    public IntegerNode getValue() {
        return value;
    }

    public InstructionNode getContent() {
        return content;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitCaseNode(this);
    }
}
