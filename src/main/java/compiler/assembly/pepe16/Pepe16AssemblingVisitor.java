package compiler.assembly.pepe16;

import compiler.CompiledProgram;
import compiler.ProgramBlock;
import compiler.assembly.pepe16.antlr4.Pepe16BaseVisitor;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;
import compiler.assembly.pepe16.antlr4.Pepe16Parser.BlockBodyContext;
import compiler.assembly.pepe16.antlr4.Pepe16Parser.DirectiveContext;
import compiler.assembly.pepe16.antlr4.Pepe16Parser.InstructionContext;
import compiler.assembly.pepe16.antlr4.Pepe16Parser.LabelContext;
import compiler.assembly.pepe16.antlr4.Pepe16Parser.LiteralContext;
import compiler.assembly.pepe16.antlr4.Pepe16Parser.StringContext;

import core.AbstractGui;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Pepe assembling phase visitor
 */
public class Pepe16AssemblingVisitor extends Pepe16BaseVisitor<Void> {

	private Pepe16Assembler asm;
	private int currentAddress=0;
	/**
	 * Starts at -1 so that no place address matches it until a block body or place statement sets
	 * it.
	 */
	private int endOfLastBlock=-1;
	
	private CompiledProgram compProgram;
	private ProgramBlock currentBlock;

	/**
	 * Constructor for Pepe assembler visitor
	 * @param assembler The assembling phase assembler
	 * @param compiled The compiled program object
	 */
	public Pepe16AssemblingVisitor(Pepe16Assembler assembler, CompiledProgram compiled) {
		asm=assembler;
		compProgram=compiled;
	}
		
	/**
	 * Expressions and non-integer literals become SYMBOL_REFERENCE, and expressions are registered
	 * here first. Callers pass getType before getIndex in the same argument list, and Java
	 * evaluates arguments left to right, so the symbol exists before getIndex looks it up. An
	 * integer in a base other than 2, 10 or 16 yields null.
	 */
	private ProgramBlock.CommandArgumentTypes getType(LiteralContext ctx) {
		if(ctx.expr || !ctx.isInt) {
			registerExpression(ctx);
			return compiler.ProgramBlock.CommandArgumentTypes.SYMBOL_REFERENCE;
		}
		else {
			switch(ctx.base) {
			case 2: return compiler.ProgramBlock.CommandArgumentTypes.BINARY_LITERAL;
			case 10: return compiler.ProgramBlock.CommandArgumentTypes.DECIMAL_LITERAL;
			case 16: return compiler.ProgramBlock.CommandArgumentTypes.HEXADECIMAL_LITERAL;
			default: return null;
		}
		}
	}
	
	/**
	 * Returns the symbol table index for symbolic operands, but the literal's own value for plain
	 * integers.
	 */
	private int getIndex(LiteralContext ctx) {
		if(ctx.expr || !ctx.isInt) {
			return asm.getSymbol(ctx.getText()).getIndex();
		}
		else return asm.visit(ctx);
	}
	
	private void registerExpression(LiteralContext ctx) {
		// Registers an expression only once per distinct text, so repeated uses share one symbol.
		if(ctx.expr && !asm.isSymbolRegistered(ctx.getText())) {
			asm.registerSymbol(ctx.getText(), asm.visit(ctx), ctx.getStart().getLine(), compiler.CompiledProgram.ProgramSymbolTypes.EXPRESSION_SYMBOL);
		}
	}
	
	
	
	/**
	 * Visits startBlock context. 
	 * The method creates the first program block at address 0 and adds a PLACE_COMMAND command with 0 address to it.
	 */
	@Override 
	public Void visitStartBlock(Pepe16Parser.StartBlockContext ctx) { 
		System.out.println("Assembling start block at : "+AbstractGui.toHexString(0)+"H");
		
		currentBlock=compProgram.getNewProgramBlock(0);
		
		// The start block always opens with a PLACE at address 0, whose argument is the decimal
		// value 0.
		currentBlock.addAsmDirective(ctx.getStart().getLine(), 0, 0, ProgramBlock.ProgramCommandTypes.PLACE_COMMAND, ProgramBlock.CommandArgumentTypes.DECIMAL_LITERAL, 0);
				
		return visitChildren(ctx);
	}

	/**
	 * Visits block context.
	 * Method creates a new program block unless the block continues where the last one ended.
	 */
	@Override 
	public Void visitBlock(Pepe16Parser.BlockContext ctx) { 
		int address = asm.getParseTreeAddress(ctx.place_statement());
		
		System.out.println("Assembling block starting at : "+AbstractGui.toHexString(address)+"H");
		
		// A block whose place address equals where the previous body ended keeps appending to the
		// current block instead of starting a new one.
		if(endOfLastBlock!=address) {
			currentBlock=compProgram.getNewProgramBlock(address);
		}
		
		return visitChildren(ctx);
	}
	
	/**
	 * Visits block body context. The method marks the end of the block so the parser is aware when a block ends so it won't create a redundant one.
	 * If the last block ends with label<br>
	 * [ main: ]<br>
	 * there is no PLACE_COMMAND with the address of [ main: ] so the method gets an address of the last directive in block body from in code 
	 * so that further a new redundant block would not be created when there is no necessity.
	 */
	@Override
	public Void visitBlockBody(BlockBodyContext ctx) {
		Void visitedChildren = visitChildren(ctx);
		
		// Scans backwards for the last child that has an address. A label ends the block at its
		// own value. A directive ends it at address plus size. Directives without an address are
		// skipped. If nothing matches, endOfLastBlock keeps its previous value.
		for(int i=ctx.children.size()-1; i>=0; i--) {
			ParseTree tree = ctx.getChild(i);
			
			if(tree instanceof LabelContext) {
				endOfLastBlock=asm.getSymbol(((LabelContext)tree).IDENTIFIER().getText()).getValue();
				break;
			}
			else if (tree instanceof DirectiveContext) {
				Integer address = asm.getParseTreeAddress(((DirectiveContext)tree).children.get(0));
				
				if(address!=null) {
					endOfLastBlock=address+asm.getParseTreeSize(((DirectiveContext)tree).children.get(0));
					break;
				}
			}
		}
		
		return visitedChildren; 
	}
	
	/**
	 * Visits and assembles label directive. The label is added to the program block as a PRE_LABEL_COMMAND directive.
	 */
	@Override
	public Void visitLabel(LabelContext ctx) {
		// Labels occupy no space (size 0). They are recorded at the symbol's value with its symbol
		// index.
		currentBlock.addAsmDirective(ctx.getStart().getLine(), asm.getSymbol(ctx.IDENTIFIER().getText()).getValue(), 0, ProgramBlock.ProgramCommandTypes.PRE_LABEL_COMMAND, ProgramBlock.CommandArgumentTypes.SYMBOL_REFERENCE, asm.getSymbol(ctx.IDENTIFIER().getText()).getIndex());
	
		return null;
	}
	
	/**
	 * Visits place directive, checks whether it is not a redundant block start and if it is not adds the command to the program block.
	 */
	@Override 
	public Void visitPlace_statement(Pepe16Parser.Place_statementContext ctx) { 
		// The PLACE command is omitted when this block continues the previous one contiguously.
		if(endOfLastBlock!=asm.getParseTreeAddress(ctx)) currentBlock.addAsmDirective(ctx.getStart().getLine(), asm.getParseTreeAddress(ctx), 0, ProgramBlock.ProgramCommandTypes.PLACE_COMMAND, getType(ctx.literal()), getIndex(ctx.literal()));
		
		endOfLastBlock=asm.getParseTreeAddress(ctx);
		return null; 
	}
	
	/**
	 * Visits instruction, sets current address given by parse tree walker.
	 */
	@Override
	public Void visitInstruction(InstructionContext ctx) {		
		// Must be set before visiting children, because every instruction visitor places its code
		// at currentAddress.
		currentAddress = asm.getParseTreeAddress(ctx);
		
		Void res = visitChildren(ctx);
		
		return res;
	}
	
	/**
	 * Visits word directive, adds the data at the WORD_COMMAND commands set to the program.
	 */
	@Override 
	public Void visitWord_directive(Pepe16Parser.Word_directiveContext ctx) { 
		int address = asm.getParseTreeAddress(ctx);
		
		ProgramBlock.ProgramCommandTypes type = ProgramBlock.ProgramCommandTypes.WORD_COMMAND;
		
		for(LiteralContext tree: ctx.literal()) {
			Integer res = asm.visit(tree);
			
			if(res!=null) {
				// Each value takes 2 bytes and must fit in [-32768, 32767], so a value like 65535
				// is rejected. The first entry is WORD_COMMAND and the rest are
				// CONTINUATION_COMMAND. Processing stops at the first out-of-range or null value.
				if(res<=32767 && res>=-32768) {
					currentBlock.addAsmDirective(ctx.getStart().getLine(), address, 2, type, getType(tree), getIndex(tree));
					type=ProgramBlock.ProgramCommandTypes.CONTINUATION_COMMAND;
					address+=2;
				}
				else {
					asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
					break;
				}
				
			}
			else break;
		}
		
		return null; 
	}
	
	/**
	 * Visits lock directive, adds the data as a LOCK_COMMAND command to the program.
	 */
	@Override
	public Void visitLock_directive(Pepe16Parser.Lock_directiveContext ctx) {
		int address = asm.getParseTreeAddress(ctx);
		
		ProgramBlock.ProgramCommandTypes type = ProgramBlock.ProgramCommandTypes.LOCK_COMMAND;
		
			Integer res = asm.visit(ctx.literal());
			
			if(res!=null) {
				if(res<=32767 && res>=-32768) {
					currentBlock.addAsmDirective(ctx.getStart().getLine(), address, 2, type, getType(ctx.literal()), getIndex(ctx.literal()));
				}
				else {
					asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
				}
			}
		
		return null; 
	}
	
	/**
	 * Visits table directive, adds the data at the TABLE_COMMAND commands set to the program.
	 */
	@Override 
	public Void visitTable_directive(Pepe16Parser.Table_directiveContext ctx) { 
		int address = asm.getParseTreeAddress(ctx);
		
		ProgramBlock.ProgramCommandTypes type = ProgramBlock.ProgramCommandTypes.TABLE_COMMAND;
		
		for(LiteralContext tree: ctx.literal()) {
			Integer res = asm.visit(tree);
			
			if(res!=null) {
				if(res<=32767 && res>=-32768) {
					// Each literal reserves 2*res bytes. Example: 4 reserves 8 bytes and moves the
					// address by 8.
					currentBlock.addAsmDirective(ctx.getStart().getLine(), address, 2*res, type, getType(tree), getIndex(tree));
					type=ProgramBlock.ProgramCommandTypes.CONTINUATION_COMMAND;
					address+=2*res;
				}
				else {
					asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
					break;
				}
				
			}
			else break;
		}
		
		return null; 
	}
	
	/**
	 * Visits stack directive, adds the data at the STACK_COMMAND commands set to the program.
	 */
	@Override
	public Void visitStack_directive(Pepe16Parser.Stack_directiveContext ctx) {
		int address = asm.getParseTreeAddress(ctx);
		
		ProgramBlock.ProgramCommandTypes type = ProgramBlock.ProgramCommandTypes.STACK_COMMAND;
		
		for(LiteralContext tree: ctx.literal()) {
			Integer res = asm.visit(tree);
			
			if(res!=null) {
				if(res<=32767 && res>=-32768) {
					// As with table, each literal reserves 2*res bytes.
					currentBlock.addAsmDirective(ctx.getStart().getLine(), address, 2*res, type, getType(tree), getIndex(tree));
					type=ProgramBlock.ProgramCommandTypes.CONTINUATION_COMMAND;
					address+=2*res;
				}
				else {
					asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
					break;
				}
				
			}
			else break;
		}
		
		return null; 
	}
	
	/**
	 * Visits byte directive, adds the data at the BYTE_COMMAND command set to the program.
	 */
	@Override
	public Void visitString_directive(Pepe16Parser.String_directiveContext ctx) {
		int address = asm.getParseTreeAddress(ctx);
		
		ProgramBlock.ProgramCommandTypes type = ProgramBlock.ProgramCommandTypes.BYTE_COMMAND;
		
		// Only string and literal children are emitted; other children are passed over. Strings
		// take their own size in bytes, and literals take one byte each and must be in [0, 255].
		for (ParseTree tree: ctx.children) {
			if(tree instanceof StringContext) {
				Integer res = asm.visit(tree);
				
				if(res!=null) {
						// For strings, the visitor's result is stored as the argument, tagged
						// STRING_LITERAL.
						currentBlock.addAsmDirective(ctx.getStart().getLine(), address, ((StringContext)tree).size, type, ProgramBlock.CommandArgumentTypes.STRING_LITERAL, res);
						address+=((StringContext)tree).size;
						type=ProgramBlock.ProgramCommandTypes.CONTINUATION_COMMAND;
				}
				else break;
			}
			
			else if(tree instanceof LiteralContext) {
				Integer res = asm.visit(tree);
				if(res!=null) {
					if(res>=0 && res<=255) {
						
						currentBlock.addAsmDirective(ctx.getStart().getLine(), address, 1, type, getType((LiteralContext) tree), getIndex((LiteralContext) tree));
						address++;
						type=ProgramBlock.ProgramCommandTypes.CONTINUATION_COMMAND;
					}
					else {
						asm.getErrorMessageBuilder().putOutOfBounds((ParserRuleContext) tree, 0, 255, 16);
						break;
					}
				}
				else break;
			}

		}
		
		return null; 
	}
	
	/**
	 * Visits control directive, adds the command to the program.
	 */
	@Override 
	public Void visitControl_directive(Pepe16Parser.Control_directiveContext ctx) { 
		// Only a directive with PROCESS carries a literal argument; the others get NO_ARG.
		if(ctx.PROCESS()==null) {
			currentBlock.addAsmDirective(ctx.getStart().getLine(), asm.getParseTreeAddress(ctx), asm.getParseTreeSize(ctx), ctx.command, ProgramBlock.CommandArgumentTypes.NO_ARG, 0);
		}
		else {
			currentBlock.addAsmDirective(ctx.getStart().getLine(), asm.getParseTreeAddress(ctx), asm.getParseTreeSize(ctx), ctx.command, getType(ctx.literal()), getIndex(ctx.literal()));
		}
		return null; 
	}
	
	/**
	 * Visits mov mem methods, assembles the instruction and adds it to the program.
	 * A literal offset must be even and lie within [-16, 14]; it is stored halved in the instruction.
	 */
	@Override 
	public Void visitMovMem(Pepe16Parser.MovMemContext ctx) { 
		Integer literal_oper; int opcode = 0;
		
		if (((Pepe16Parser.MovMemContext)ctx).reg_mem_access().regOffset) {
			// For a register offset, the operand is the second register's number, not a literal.
			// The instruction is added with NO_ARG at the end of the method.
			literal_oper = ((Pepe16Parser.RegisterContext)((Pepe16Parser.MovMemContext)ctx).reg_mem_access().register().get(1)).regnum; 
			opcode = asm.buildInstr(ctx.opcode1, ctx.register().regnum, ((Pepe16Parser.MovMemContext)ctx).reg_mem_access().regnum, literal_oper);
		}
		
		else {
			literal_oper = 0; 
			
			if (((Pepe16Parser.MovMemContext)ctx).reg_mem_access().offset) {
				Integer res = asm.visit(((Pepe16Parser.MovMemContext)ctx).reg_mem_access().literal());
				
				if(res!=null) {
					literal_oper = res;
					
					// A "-" operator negates the offset before the range check, so "-16" passes
					// and "+16" fails.
					if(((Pepe16Parser.MovMemContext)ctx).reg_mem_access().op.getText().equals("-")) literal_oper*=-1;


					// Only even offsets in [-16, 14] are accepted. Halving maps them onto [-8, 7].
					// Example: -6 is stored as -3, 14 as 7.
					if (literal_oper >= -16 && literal_oper <= 14) {
						if(literal_oper%2==0) {
							literal_oper = literal_oper >> 1; 
							opcode = asm.buildInstr(ctx.opcode1, ctx.register().regnum, ((Pepe16Parser.MovMemContext)ctx).reg_mem_access().regnum, (int)literal_oper);
							
							// Returns early, because a literal offset carries its literal as the
							// argument rather than NO_ARG.
							currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(((Pepe16Parser.MovMemContext)ctx).reg_mem_access().literal()), getIndex(((Pepe16Parser.MovMemContext)ctx).reg_mem_access().literal()));
							return null;
						}
						else {
							asm.getErrorMessageBuilder().putOddOffset(ctx);
							return null;
						}
					}
					else {
						asm.getErrorMessageBuilder().putOutOfBounds(ctx, -16, 14, 16);
						return null;
					}
				}
				else return null;
			}
			else {
				opcode = asm.buildInstr(ctx.opcode1, ctx.register().regnum, ((Pepe16Parser.MovMemContext)ctx).reg_mem_access().regnum, (int)literal_oper);
			}
		}
		currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, ProgramBlock.CommandArgumentTypes.NO_ARG, 0);

		return null; 
	}
	
	/**
	 * Visits mov mem literal methods, assembles the instruction and adds it to the program.
	 */
	@Override 
	public Void visitMovMemLit(Pepe16Parser.MovMemLitContext ctx) { 
		Integer res = asm.visit(((Pepe16Parser.MovMemLitContext)ctx).lit_mem_access().literal());
		
		if(res!=null) {
			Integer literal_oper = res; 
			
			if (literal_oper <= 32767 && literal_oper >= -32768) {
				// Only the high byte of the literal goes into the instruction. Example: 0x1234
				// passes 0x12.
				int opcode = asm.buildInstr(ctx.opcode1, ctx.register().regnum, (literal_oper & 0xff00)>>8);
				
				currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(((Pepe16Parser.MovMemLitContext)ctx).lit_mem_access().literal()), getIndex(((Pepe16Parser.MovMemLitContext)ctx).lit_mem_access().literal()));
			}
			else 
				asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
			return null;
		}
		return null;
	}
	
	/**
	 * Visits one register instruction and assembles it to the program.
	 */
	@Override 
	public Void visitOneReg(Pepe16Parser.OneRegContext ctx) { 
		int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, ctx.rd,ctx.rs);
		currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, ProgramBlock.CommandArgumentTypes.NO_ARG, 0);
		return null;
		
	}
	
	/**
	 * Visits mov register literal methods, assembles the instruction and adds it to the program.
	 */
	@Override 
	public Void visitMovRegLit(Pepe16Parser.MovRegLitContext ctx) { 
		Integer res = asm.visit(ctx.literal());
		
		if(res!=null) {
			int literal_oper = res;
			
			if (literal_oper <= 32767 && literal_oper >= -32768) {
				int opcode = 0;
				
				// A parent instruction larger than 2 bytes takes the high-byte form. Example:
				// 0x1234 gives MOVH with 0x12 and MOVL with 0x34; -1 gives 0xFF for either.
				if(asm.getParseTreeSize(ctx.getParent())>2) 
					opcode = asm.buildInstr(Pepe16Instruction.MOVH,ctx.register().regnum, ( (literal_oper >> 8) & 0xff));
				else opcode = asm.buildInstr(Pepe16Instruction.MOVL,ctx.register().regnum, literal_oper & 0xff);
				
				currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
			}
			else
				asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
			
			return null;
		}
		
		return null;
	}
	
	/**
	 * Visits two register methods, assembles the instruction and adds it to the program.
	 */
	@Override 
	public Void visitTwoRegs(Pepe16Parser.TwoRegsContext ctx) { 
		int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, ctx.rd, ctx.rs);
		currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, ProgramBlock.CommandArgumentTypes.NO_ARG, 0);
		return null;
	}

	/**
	 * Visits register arithmetic literal methods, assembles the methods and adds them to the program.
	 */
	@Override 
	public Void visitArit_regLit(Pepe16Parser.Arit_regLitContext ctx) { 
		Integer expressionSymbolValue = asm.visit(ctx.literal());
		
		if(expressionSymbolValue!=null) {
			int literal_oper =expressionSymbolValue;
			
			// The literal must fit a signed 4-bit field, [-8, 7].
			if(literal_oper <= 7 && literal_oper >= -8) {
				int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, ctx.register().regnum, literal_oper );
				
				currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
			}
			else asm.getErrorMessageBuilder().putOutOfBounds(ctx, -8, 7, 16);
			
			return null;
		}
		
		return null;
	}
	
	/**
	 * Visits and assembles the shift instruction.
	 */
	@Override
	public Void visitArit_shift(Pepe16Parser.Arit_shiftContext ctx) {
		Integer expressionSymbolValue = asm.visit(ctx.literal());
		
		if(expressionSymbolValue!=null) {
			int literal_oper = expressionSymbolValue;
			
			// Shift counts are limited to [0, 15].
			if(literal_oper <= 15 && literal_oper >= 0) {
				int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, ctx.register().regnum, literal_oper );
				currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
			}
			else asm.getErrorMessageBuilder().putOutOfBounds(ctx, 0, 15, 16);
			
			return null;
		}
		else return null;
	}
	
	/**
	 * Visits register bit literal methods, assembles the methods and adds them to the program.
	 */
	@Override 
	public Void visitBit_regLit(Pepe16Parser.Bit_regLitContext ctx) { 
		Integer res = asm.visit(ctx.literal());
		
		if(res!=null) {
			int literal_oper = res;
			
			if(literal_oper <= 15 && literal_oper >= 0) {
				int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, ctx.register().regnum, literal_oper );
				currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
			}
			else asm.getErrorMessageBuilder().putOutOfBounds(ctx, 0, 15, 16);
			
			return null;
		}
		else return null;
	}
	
	/**
	 * Maps each condition code to its pair: 0-11 swap with their neighbour (0↔1, 2↔3, ...), while
	 * 12↔15 and 13↔14. Any value outside 0-15 returns 0.
	 */
	private static int invertCondition(int cond) {
		switch(cond) {
			case 0: return 1;
			case 1: return 0;
			case 2: return 3;
			case 3: return 2;
			case 4: return 5;
			case 5: return 4;
			case 6: return 7;
			case 7: return 6;
			case 8: return 9;
			case 9: return 8;
			case 10: return 11;
			case 11: return 10;
			case 12: return 15;
			case 13: return 14;
			case 14: return 13;
			case 15: return 12;
		}	
		return 0;
	}
	
	/**
	 * Visits conditional jump method, assembles the instructions and adds them to the program.<br>
	 * If the jump amount lies within [-128, 127] the conditional jump is assembled directly.
	 * Otherwise, if too far jumps are to be fixed, the condition is inverted so that it skips over a replacement:
	 * an absolute jump when the amount lies within [-2048, 2047] (skip of 1 word), or else
	 * a register load followed by a jump through that register (skip of 3 words).
	 */
	@Override 
	public Void visitCondJump(Pepe16Parser.CondJumpContext ctx) { 
		Integer expressionSymbolValue = asm.visit(ctx.literal());
		
		if(expressionSymbolValue!=null) {
		
			// The jump amount is computed relative to currentAddress. Amounts within [-128, 127]
			// fit the conditional jump directly; a larger amount either gets the
			// inverted-condition replacement below or an error.
			int literal_oper = asm.getJumpAmmountFrom(expressionSymbolValue, currentAddress); int opcode = 0;		
						
			if(literal_oper<128 && literal_oper>=-128) {
				opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, literal_oper);
				
				currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
			}
			else {
				if(asm.fixJumpTooFar()) {
					
					// Conditions are inverted in pairs, so the replacement sequence after the
					// inverted jump runs only when the original condition held.
					int condJump = invertCondition(ctx.opcode2);
					
					int offset = 0;
					
					if(literal_oper>=-2048 && literal_oper<=2047) 
						{
						offset=0x1;
						}
					else offset=0x3;
					
					
					opcode = asm.buildInstr(ctx.opcode1, condJump, offset);
					currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, ProgramBlock.CommandArgumentTypes.HEXADECIMAL_LITERAL, offset);
								
					if(literal_oper>=-2048 && literal_oper<=2047) 
						{
						opcode = asm.buildInstr(0x2, literal_oper);
						// The absolute jump goes in the word right after the inverted conditional
						// jump, so an offset of 1 skips exactly it.
						currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress+2, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
						}
					else {
						// Register 10 (0xA) is used as scratch for the target and is overwritten.
						// This entry spans 4 bytes, so the jump through the register lands at
						// currentAddress+6. An offset of 3 skips these 6 bytes.
						opcode = asm.buildInstr(Pepe16Instruction.MOVH, 0xA, (literal_oper >> 8) & 0xff);
						currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress+2, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
						opcode = asm.buildInstr(0, 7, 0 , 10);
						currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress+6, opcode, ProgramBlock.CommandArgumentTypes.NO_ARG, 0);
					}
				}
				else
					asm.getErrorMessageBuilder().putJumpToFar(ctx, 256, 254);
			}
			
			return null;
		}
		
	    else return null;  
		}
	
	/**
	 * Visits and assembles software interrupt instruction.
	 */
	@Override
	public Void visitSweInstr(Pepe16Parser.SweInstrContext ctx) {
		Integer res = asm.visit(ctx.literal());
		
		if(res!=null) {
			int literal_oper = res;
			
			// The interrupt operand must be in [0, 255].
			if(literal_oper<=255 && literal_oper>=0) {
				int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, literal_oper);
				currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
			}
			else asm.getErrorMessageBuilder().putOutOfBounds(ctx, 0, 255, 16);
			return null;
		}
		
		return null;
		}
	
	/**
	 * Visits and assembles no oper instruction.
	 */
	@Override
	public Void visitNoOper(Pepe16Parser.NoOperContext ctx) {
				
		int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, 0, 0);
		currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, ProgramBlock.CommandArgumentTypes.NO_ARG, 0);
		
		return null;
	}
	
	/**
	 * Visits and assembles no oper register explicite instruction.
	 */
	@Override
	public Void visitNoOperRE(Pepe16Parser.NoOperREContext ctx) {
		int opcode = asm.buildInstr(ctx.opcode1, ctx.opcode2, ctx.rd, 0);
		currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, ProgramBlock.CommandArgumentTypes.NO_ARG, 0);
		
		return null;
	}
	
	/**
	 * Visits and assembles absolute jump instruction.
	 * If the jump amount lies outside [-2048, 2047] and too far jumps are to be fixed,
	 * it is replaced by a register load followed by the matching jump through that register.
	 */
	@Override
	public Void visitAbsoluteJump(Pepe16Parser.AbsoluteJumpContext ctx) {
		Integer expressionSymbolValue = asm.visit(ctx.literal());
		
		if(expressionSymbolValue!=null) {
			int literal_oper = asm.getJumpAmmountFrom(expressionSymbolValue, currentAddress); int opcode = 0;
			
			if(literal_oper<=2047 && literal_oper>=-2048) {
				opcode = asm.buildInstr(ctx.opcode1, (literal_oper));
				currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
			}
			else {
				if(asm.fixJumpTooFar()) {
						// Register 10 (0xA) is overwritten with the target. The load spans 4
						// bytes, which is why the register jump is placed at currentAddress+4.
						opcode=asm.buildInstr(Pepe16Instruction.MOVH, 0xA, (literal_oper >> 8) & 0xff);
						currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress, opcode, getType(ctx.literal()), getIndex(ctx.literal()));
						int absJump=0;
						
						// Maps the immediate jump opcode to the register-jump variant: 0x2→0x7,
						// 0x3→0x2, 0x4→0x3. Any other opcode leaves absJump at 0.
						switch(ctx.opcode1) {
							case 0x2: absJump=0x7; break;
							case 0x3: absJump=0x2; break;
							case 0x4: absJump=0x3; break;
						}
						
						opcode=asm.buildInstr(0, absJump, 0, 10);
						currentBlock.addInstruction(ctx.getStart().getLine(), currentAddress+4, opcode, ProgramBlock.CommandArgumentTypes.NO_ARG, 0);
				}
				else {
					asm.getErrorMessageBuilder().putJumpToFar(ctx, 0x1000, 0xFFE);
				}
			}
			return null;
		}
		
		else return null;
		
	}
	
	/**
	 * Visits C line directive, adds directive to the program block.
	 */
	@Override 
	public Void visitCline_directive(Pepe16Parser.Cline_directiveContext ctx) {
		// Splits at spaces into at most 4 parts. Parts 1 and 2 must parse as integers, or
		// Integer.valueOf throws NumberFormatException.
		String[] props = ctx.getText().split(" ", 4);
		
		int startLine = Integer.valueOf(props[1]);
		int endLine = Integer.valueOf(props[2]);
		
		// The line range is attached at the address after the last one in the current block.
		currentBlock.addCLineDirective(startLine, endLine, currentBlock.getLastAddress()+1);
		
		return null; 
	}
}
