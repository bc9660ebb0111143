/*
 * Compound statement split into a declaration sequence and an instruction sequence, which the
 * default walker visits in that order.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class BlockNode extends InstructionNode {

    private SequenceNode declarations, instructions;

    public BlockNode(ParserRuleContext ctx, SequenceNode declarations, SequenceNode instructions) {
        super(ctx);
        this.declarations = declarations;
        this.instructions = instructions;
    }

    public SequenceNode getInstructions() {
        return instructions;
    }

    /**
     * The element at index i is cast; if it is not an InstructionNode, a ClassCastException is
     * thrown.
     */
    public InstructionNode getInstruction(int i) {
        return (InstructionNode) instructions.get(i);
    }

    public SequenceNode getDeclarations() {
        return declarations;
    }

    /**
     * Same casting access as getInstruction, but for the declaration list.
     */
    public DeclarationNode getDeclaration(int i) {
        return (DeclarationNode) declarations.get(i);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitBlockNode(this);
    }
}
