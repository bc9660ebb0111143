/*
 * Inline assembly statement whose parsed program and symbol map are both filled in after
 * construction through setters. Both are null until a later step sets them.
 */
package compiler.c.ast;

import compiler.assembly.pepe16.antlr4.Pepe16Parser;
import compiler.c.Symbol;

import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;

public class AsmNode extends InstructionNode {

    /**
     * Maps names to compiler symbols; it stays null until setSymbols is called.
     */
    private Map<String, Symbol> symbols;
    /**
     * Parse tree produced by the Pepe16 assembly parser; it stays null until setParsedAsm is
     * called.
     */
    private Pepe16Parser.ProgContext parsedAsm;

    public AsmNode(ParserRuleContext ctx) {
        super(ctx);
    }

    public void setSymbols(Map<String, Symbol> symbols) {
        this.symbols = symbols;
    }

    public Map<String, Symbol> getSymbols() {
        return symbols;
    }

    public void setParsedAsm(Pepe16Parser.ProgContext parsedAsm) {
        this.parsedAsm = parsedAsm;
    }

    public Pepe16Parser.ProgContext getParsedAsm() {
        return parsedAsm;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitAsmNode(this);
    }
}
