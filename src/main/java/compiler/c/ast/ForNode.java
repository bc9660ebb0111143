/*
 * for loop node holding the initial clause, condition, step and body. Each part is reachable both
 * as a public field and through a getter, and the default walker visits all four unconditionally.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class ForNode extends InstructionNode {

    /**
     * Public fields let code replace parts in place, but the default walker visits every part
     * without a null check, so none may be null during a walk.
     */
    public ExpressionNode clause;
    public ExpressionNode condition;
    public ExpressionNode step;
    public InstructionNode instruction;

    public ForNode(ParserRuleContext ctx, ExpressionNode clause, ExpressionNode condition, ExpressionNode step, InstructionNode instruction) {
        super(ctx);
        this.clause = clause;
        this.condition = condition;
        this.step = step;
        this.instruction = instruction;
    }

    public ExpressionNode getClause() {
        return clause;
    }

    public ExpressionNode getCondition() {
        return condition;
    }

    public ExpressionNode getStep() {
        return step;
    }

    public InstructionNode getInstruction() {
        return instruction;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitForNode(this);
    }
}
