/*
 * Holds a variable declaration together with its optional initializer.
 */
package compiler.c.ast;

import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

public class VariableDeclarationNode extends DeclarationNode {
	
	/**
	 * Typed as Node rather than ExpressionNode, so an initializer can be any kind of node, not
	 * only an expression.
	 */
	private Node initializer;
	
	public VariableDeclarationNode(ParserRuleContext ctx, String identifier, Type type, Node initializer) {
		super(ctx, identifier, type);
		this.initializer = initializer;
	}
	
	/**
	 * Copies the identifier and type from an existing declaration, so the new node takes on decl's
	 * name and type.
	 */
	public VariableDeclarationNode(ParserRuleContext ctx, DeclarationNode decl, Node initializer) {
		this(ctx, decl.getIdentifier(), decl.getType(), initializer);
	}
	
	public Node getInitializer() {
		return initializer;
	}

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitVariableDeclarationNode(this);
    }
}
