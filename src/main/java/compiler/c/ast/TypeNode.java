/*
 * Wraps a Type so that a type can appear as a node in the tree.
 */
package compiler.c.ast;

import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

public class TypeNode extends Node {
    Type type;

    public TypeNode(ParserRuleContext ctx, Type type) {
        super(ctx);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitTypeNode(this);
    }
}
