/*
 * Shared abstract base type for statement nodes.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public abstract class InstructionNode extends Node {
	
	public  InstructionNode(ParserRuleContext ctx) {
		super(ctx);
	}
	
}
