/*
 * Holds a name used in an expression, along with the Symbol that a later pass attaches to it
 * through setSymbol.
 */
package compiler.c.ast;

import compiler.c.Symbol;

import org.antlr.v4.runtime.ParserRuleContext;

public class IdentifierNode extends ExpressionNode {
	
	private String identifier;
	
	/**
	 * Stays null until setSymbol is called, so getSymbol returns null before that pass runs.
	 */
	private Symbol symbol;
	
	public IdentifierNode(ParserRuleContext ctx, String identifier) {
		super(ctx);
		this.identifier = identifier;
	}
	
	public String getIdentifier() {
		return identifier;
	}
	
	public void setSymbol(Symbol sym) {
		this.symbol = sym;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitIdentifierNode(this);
	}
}
