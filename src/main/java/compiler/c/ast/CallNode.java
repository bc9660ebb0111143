/*
 * Function call node: it holds the called expression and a sequence of argument expressions, which
 * the default walker visits callee first.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class CallNode extends ExpressionNode {

    /**
     * Both fields are public as well as exposed through getters, so code can reassign them
     * directly.
     */
    public ExpressionNode called;
    public SequenceNode arguments;

    public CallNode(ParserRuleContext ctx, ExpressionNode called, SequenceNode arguments) {
        super(ctx);
        this.called = called;
        this.arguments = arguments;
    }

    public ExpressionNode getCalled() {
        return called;
    }

    public SequenceNode getArguments() {
        return arguments;
    }

    /**
     * The i-th argument is cast to ExpressionNode; a non-expression element throws
     * ClassCastException.
     */
    public ExpressionNode getArgument(int i) {
        return (ExpressionNode) arguments.get(i);
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitCallNode(this);
    }
}
