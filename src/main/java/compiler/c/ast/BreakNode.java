/*
 * Break statement node with no children; it dispatches to visitBreakNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class BreakNode extends InstructionNode {

    public BreakNode(ParserRuleContext ctx) {
        super(ctx);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitBreakNode(this);
    }
}
