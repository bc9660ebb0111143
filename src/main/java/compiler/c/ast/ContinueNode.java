/*
 * Continue statement node with no children; it dispatches to visitContinueNode.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class ContinueNode extends InstructionNode {

    public ContinueNode(ParserRuleContext ctx) {
        super(ctx);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitContinueNode(this);
    }
}
