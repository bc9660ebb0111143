/*
 * First pass over a Pepe8 parse tree that lays out addresses. A block restarts the assembler's
 * address counter at zero. Each instruction takes the current address and advances the counter by
 * one, and control directives take the current address with size zero. Labels are registered as
 * symbols at the current address, and a duplicate label is reported through the assembler's error
 * builder.
 */
package compiler.assembly.pepe8;

import compiler.CompiledProgram;
import compiler.assembly.pepe8.antlr4.Pepe8BaseVisitor;
import compiler.assembly.pepe8.antlr4.Pepe8Parser;

public class Pepe8InputVisitor extends Pepe8BaseVisitor<Boolean> {
	private Pepe8Assembler asm;

	public Pepe8InputVisitor(Pepe8Assembler assembler) {
		asm = assembler;
	}

	@Override
	public Boolean visitBlock(Pepe8Parser.BlockContext ctx) {
		asm.setCurrentAddress(0);
		asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
		return visitChildren(ctx);
	}

	@Override
	public Boolean visitLabel(Pepe8Parser.LabelContext ctx) {
		String symbol = ctx.IDENTIFIER().getText();
		int line = ctx.getStart().getLine();

		if (!asm.registerSymbol(symbol, asm.getCurrentAddress(), line,
				CompiledProgram.ProgramSymbolTypes.LABEL_SYMBOL)) {
			// registerSymbol returns false when the name is already taken, and the error cites the
			// line where that earlier symbol was defined.
			asm.getErrorMessageBuilder().putDuplicateDefinition(symbol, ctx,
					asm.getSymbol(symbol).getLine());
			return null;
		}

		return null;
	}

	// Labels are not allowed to stack
	@Override
	public Boolean visitDirective(Pepe8Parser.DirectiveContext ctx) {
		// Children are visited before the purge, so labels registered while visiting them are
		// covered by it.
		Boolean res = visitChildren(ctx);
		asm.purgeLatestLabels();
		return res;
	}

	@Override
	public Boolean visitControl_directive(Pepe8Parser.Control_directiveContext ctx) {
		asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
		asm.setParseTreeSize(ctx, 0);
		return null;
	}

	@Override
	public Boolean visitInstruction(Pepe8Parser.InstructionContext ctx) {
		asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
		// Each instruction occupies exactly one address unit. For example, the third instruction
		// of a block, with only zero-size directives before it, gets address 2.
		asm.incrementCurrentAddress(1);
		asm.setParseTreeSize(ctx, 1);
		return null;
	}
}
