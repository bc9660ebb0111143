/*
 * Static helpers that cut a 16-bit instruction word into 4-, 8- and 12-bit fields, and that turn
 * an instruction's argument back into source text. The text form depends on the argument type
 * recorded for that command in a ProgramBlock.
 */
package compiler.assembly;

import compiler.ProgramBlock;

import core.AbstractGui;

public class AssemblyInstruction {
    public static final String UNDEFINED_OPCODE = "UNDEF";

    /**
     * The unsigned shift keeps sign bits out of the result, and the mask keeps four bits; for
     * example, 0xA3F2 gives 0xA, and bits 11-8 of the same word give 0x3.
     */
    public static int getOpcodeBits15_12(int binaryInstruction) {
        return (binaryInstruction >>> 12) & 0xf;
    }

    public static int getOpcodeBits11_8(int binaryInstruction) {
        return (binaryInstruction >>> 8) & 0xf;
    }

    /**
     * For 0xA3F2 this gives 0x2, bits 7-4 give 0xF, bits 7-0 give 0xF2 and bits 11-0 give 0x3F2.
     */
    public static int getOperandBits3_0(int binaryInstruction) {
        return binaryInstruction & 0xf;
    }

    public static int getOperandBits7_4(int binaryInstruction) {
        return (binaryInstruction >>> 4) & 0xf;
    }

    public static int getOperandBits7_0(int binaryInstruction) {
        return binaryInstruction & 0xff;
    }

    public static int getOperandBits11_0(int binaryInstruction) {
        return binaryInstruction & 0xfff;
    }

    /**
     * Uses the command's full stored argument value.
     */
    protected static String getArgumentString(ProgramBlock block, int commandIndex) {
        return getPartialArgumentString(block, commandIndex, block.getArgumentsArray()[commandIndex]);
    }

    //Formats the argument according to its type in the block
    protected static String getPartialArgumentString(ProgramBlock block, int commandIndex, int argumentPartialValue) {

        // SYMBOL_REFERENCE and STRING_LITERAL ignore argumentPartialValue and index the program's
        // name or string table through the block's reference array. Hexadecimal output is sized by
        // the target processor's element bit count.
        switch (block.getArgumentTypesArray()[commandIndex]) {
            case NO_ARG:
                return "";
            case SYMBOL_REFERENCE:
                return block.getCompiledProgram().getSymbolNamesArray()[block.getReferencesArray()[commandIndex]];
            case HEXADECIMAL_LITERAL:
                return AbstractGui.toHexLiteralStringMaxBits(argumentPartialValue, block.getCompiledProgram().getTargetProcessor().getElementNBits());
            case DECIMAL_LITERAL:
                return String.valueOf(argumentPartialValue);
            case BINARY_LITERAL:
                return Integer.toBinaryString(argumentPartialValue) + " B";
            case CHAR_LITERAL:
                return "\"" + (char)argumentPartialValue  + "\"";
            case STRING_LITERAL:
                return "\"" + block.getCompiledProgram().getStringLiteralsArray()[block.getReferencesArray()[commandIndex]] + "\"";
            default:
                return "";
        }
    }

}
