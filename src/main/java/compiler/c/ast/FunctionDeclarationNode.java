/*
 * Stores one function definition for the tree, with its parameter list, its body block and an
 * optional interrupt number. A function counts as an interrupt handler only after setInterrupt has
 * been called, so isInterrupt should be checked before getInterrupt. visit hands the node to the
 * visitor's function-declaration method.
 */
package compiler.c.ast;

import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

public class FunctionDeclarationNode extends DeclarationNode {
	
	private BlockNode body;
	
	private SequenceNode arguments;

	/**
	 * Stays null for ordinary functions, and isInterrupt relies on that null.
	 */
	private Integer interrupt;
	
	public FunctionDeclarationNode(ParserRuleContext ctx, String identifier, Type type,
			SequenceNode arguments, BlockNode body) {
		super(ctx, identifier, type);
		this.body = body;
		this.arguments = arguments;
	}

	/**
	 * Takes the identifier and type from an already built declaration, so the new node repeats
	 * decl's name and type.
	 */
	public FunctionDeclarationNode(ParserRuleContext ctx, DeclarationNode decl, SequenceNode arguments,
			BlockNode body) {
		this(ctx, decl.getIdentifier(), decl.getType(), arguments, body);
	}

	public BlockNode getBody() {
		return body;
	}
	
	public SequenceNode getArguments() {
		return arguments;
	}
	
	/**
	 * Casts the x-th element of arguments, so it throws ClassCastException if that element is any
	 * other kind of node.
	 */
	public VariableDeclarationNode getArgument(int x) {
		return (VariableDeclarationNode) arguments.get(x);
	}
	
	public boolean isInterrupt() {
		return interrupt != null;
	}
	
	/**
	 * Unboxes the stored Integer, so it throws NullPointerException unless setInterrupt was called
	 * first.
	 */
	public int getInterrupt() {
		return interrupt;
	}
	
	public void setInterrupt(int val) {
		interrupt = val;
	}
	
	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitFunctionDeclarationNode(this);
	}
}
