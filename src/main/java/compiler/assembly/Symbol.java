/*
 * Mutable record of one assembler symbol: its name, the line where it was defined, its
 * registration index, its numeric value and its kind. After construction, only the value can
 * change, through setValue.
 */
package compiler.assembly;

import compiler.CompiledProgram;

public class Symbol {
    private String symbolName;
    private int symbolValue;
    private int symbolLine;
    private int symbolIndex;
    private CompiledProgram.ProgramSymbolTypes symbolType;

    public Symbol(String name, int line, int index, int value, CompiledProgram.ProgramSymbolTypes type) {
        symbolName = name;
        symbolLine = line;
        symbolIndex = index;
        symbolValue = value;
        symbolType = type;
    }

    public String getName() {
        return symbolName;
    }

    public int getLine() {
        return symbolLine;
    }

    public int getValue() {
        return symbolValue;
    }

    public int getIndex() {
        return symbolIndex;
    }

    public CompiledProgram.ProgramSymbolTypes getType() {return symbolType;}

    public void setValue(int value) {
        symbolValue = value;
    }

}
