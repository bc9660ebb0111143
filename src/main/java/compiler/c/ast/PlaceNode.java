/*
 * Holds an address value for a tree position.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class PlaceNode extends Node {
	
	/**
	 * Kept boxed, so a null address passed to the constructor is stored and returned as null.
	 */
	private Integer address;
	
	public PlaceNode(ParserRuleContext ctx, Integer address) {
		super(ctx);
		this.address = address;
	}
	
	public Integer getAddress() {
		return address;
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitPlaceNode(this);
	}

}
