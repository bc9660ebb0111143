/*
 * Brace initializer list, held as an expression with its element expressions in order.
 */
package compiler.c.ast;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

public class ArrayInitializerNode extends ExpressionNode {

    private List<ExpressionNode> initializers;

    public ArrayInitializerNode(ParserRuleContext ctx, List<ExpressionNode> initializers) {
        super(ctx);
        // The list reference is stored as given, not copied, so later changes made through it show
        // up in the node.
        this.initializers = initializers;
    }

    public List<ExpressionNode> getInitializers() {
        return initializers;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitArrayInitializerNode(this);
    }
}
