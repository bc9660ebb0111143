/*
 * Disassembly tables and helpers for Pepe8 instruction words. The opcode taken from bits 11..8
 * indexes both the mnemonic table and the memory-access table, and the numeric constants name
 * those same indices. Operands of memory-access opcodes are printed inside brackets.
 */
package compiler.assembly.pepe8;

import compiler.ProgramBlock;
import compiler.assembly.AssemblyInstruction;

public class Pepe8Instruction extends AssemblyInstruction {
	/**
	 * Indexed by opcode. LD, ADD, SUB, AND and OR each appear twice, once for the immediate form
	 * and once for the memory form, matching the constants below. Index 15 holds the placeholder
	 * UNDEF, giving 16 entries in all.
	 */
	protected static String[] instructions = {"LD","LD","ST","ADD","ADD","SUB","SUB","AND","AND",
			"OR","OR","JMP","JZ","JN","NOP","UNDEF"};
	/**
	 * True at ST and at each _MEM index; these are the opcodes whose operand is printed as an
	 * address in brackets.
	 */
	public static boolean[] hasMemoryAccess = {false,true,true,
		false,true,
		false,true,
		false,true,
		false,true,
		false,false,false,false,false};
	
	public static final int LD = 0;
	public static final int LD_MEM = 1;
	public static final int ST_MEM = 2;
	public static final int ADD = 3;
	public static final int ADD_MEM = 4;
	public static final int SUB = 5;
	public static final int SUB_MEM = 6;
	public static final int AND = 7;
	public static final int AND_MEM = 8;
	public static final int OR = 9;
	public static final int OR_MEM = 10;
	public static final int JMP = 11;
	public static final int JZ = 12;
	public static final int JN = 13;
	public static final int NOP = 14;
	
	public static String getDisassembledMnemonic(ProgramBlock block,int commandIndex) {
		switch(block.getCommandTypesArray()[commandIndex]) {
		case INSTRUCTION_COMMAND:
			int binaryInstruction = block.getArgumentsArray()[commandIndex];
			return instructions[getOpcodeBits11_8(binaryInstruction)];
		case WAIT_COMMAND:
			return ProgramBlock.ProgramCommandTypes.WAIT_COMMAND.getCommandTypeName();
		case PRE_LABEL_COMMAND:
			// Pre-label entries print no mnemonic.
			return "";
		default: return "UNDEF";  
		}
	}
	
	public static String getDisassembledArguments(ProgramBlock block, int commandIndex) {
		switch(block.getCommandTypesArray()[commandIndex]) {
		case INSTRUCTION_COMMAND:
			int binaryInstruction = block.getArgumentsArray()[commandIndex];
			// For example, opcode 4 (ADD_MEM) puts brackets around the operand text, while opcode
			// 3 (ADD) prints the same operand bare.
			if(hasMemoryAccess[getOpcodeBits11_8(binaryInstruction)]) 
				return "[" + getPartialArgumentString(block, commandIndex, getOperandBits7_0(binaryInstruction)) + "]";
			else
				return getPartialArgumentString(block, commandIndex, getOperandBits7_0(binaryInstruction));	
		default: return "";
		}
	}

}
