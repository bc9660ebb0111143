/*
 * Holds a return statement and its value expression.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class ReturnNode extends InstructionNode {

    /**
     * Package-private, so other classes in compiler.c.ast can read or replace it directly.
     */
    ExpressionNode returnValue;

    public ReturnNode(ParserRuleContext ctx, ExpressionNode returnValue) {
        super(ctx);
        this.returnValue = returnValue;
    }

    public ExpressionNode getReturnValue() {
        return returnValue;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitReturnNode(this);
    }

}
