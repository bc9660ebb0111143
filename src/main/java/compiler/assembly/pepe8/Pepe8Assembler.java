/*
 * Assembles a PEPE-8 source stream into the given CompiledProgram in three passes over one parse
 * tree. The EQU pass registers constant symbols; Pepe8InputVisitor is then run with this assembler
 * as its callback; the assembling pass emits every instruction into one block and reads addresses
 * through getParseTreeAddress. Expressions are evaluated by this class's own visit methods, which
 * return null after reporting an undefined symbol. All state is reset at the start of parseFile,
 * and after the first pass with an error no further pass runs, the error is shown and null is
 * returned.
 */
package compiler.assembly.pepe8;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.ProgramBlock;
import compiler.assembly.ErrorMessageBuilder;
import compiler.assembly.Symbol;
import compiler.assembly.pepe16.Pepe16ErrorListener;
import compiler.assembly.pepe8.antlr4.Pepe8BaseVisitor;
import compiler.assembly.pepe8.antlr4.Pepe8Lexer;
import compiler.assembly.pepe8.antlr4.Pepe8Parser;

import core.AbstractGui;
import core.ModuleProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * PEPE-8 assembler: parses the program, registers the EQU symbols, gives an address to each
 * instruction (Pepe8InputVisitor) and assembles it into a single program block at address 0.
 * The visit of an expression returns its value, or null when it uses an undefined symbol.
 */
public class Pepe8Assembler extends Pepe8BaseVisitor<Integer> implements ICompiler {

    private CompiledProgram compiled;
    private ErrorMessageBuilder errorBuilder;
    /**
     * Each symbol's index is the map size when it was added, so indexes run 0, 1, 2 in definition
     * order, and the linked map keeps that order for the final copy into the compiled program.
     */
    private Map<String, Symbol> symbols;
    /**
     * Keyed by parse tree node; a node with no entry gives null from getParseTreeAddress.
     */
    private Map<ParseTree, Integer> parseTreeAddressTable;
    private int currentAddress;

    private class EquVisitor extends Pepe8BaseVisitor<Void> {
        @Override
        public Void visitEqu_statement(Pepe8Parser.Equ_statementContext ctx) {
            String symbol = ctx.IDENTIFIER().getText();
            // A null value means the expression used an undefined symbol, already reported by
            // visitExprEnd; an EQU that uses a name defined by a later EQU fails the same way,
            // since this pass goes in source order.
            Integer value = Pepe8Assembler.this.visit(ctx.expr());

            if (value == null)
                return null;
            // 0xffff8000 as an int is -32768, so values from -32768 to 32767 are kept, for example
            // 40000 is reported as out of 16-bit bounds.
            if (0xffff8000 <= value && value <= 0x7fff) {
                // The first definition wins; the duplicate error names the line where it was first
                // defined.
                if (!registerSymbol(symbol, value, ctx.getStart().getLine(), CompiledProgram.ProgramSymbolTypes.EQU_SYMBOL))
                    errorBuilder.putDuplicateDefinition(symbol, ctx, getSymbol(symbol).getLine());
            } else
                errorBuilder.putOutOfBounds(ctx, 16);
            return null;
        }
    }

    private class AssemblingVisitor extends Pepe8BaseVisitor<Void> {
        /**
         * The block is created when the visitor is constructed, which parseFile does only after
         * compiled has been set and the earlier passes found no error.
         */
        private final ProgramBlock block = compiled.getNewProgramBlock(0);

        @Override
        public Void visitLabel(Pepe8Parser.LabelContext ctx) {
            Symbol label = getSymbol(ctx.IDENTIFIER().getText());
            // The label's symbol value is used as the directive's address, and its symbol index as
            // the argument.
            block.addAsmDirective(ctx.getStart().getLine(), label.getValue(), 0, ProgramBlock.ProgramCommandTypes.PRE_LABEL_COMMAND,
                    ProgramBlock.CommandArgumentTypes.SYMBOL_REFERENCE, label.getIndex());
            return null;
        }

        @Override
        public Void visitControl_directive(Pepe8Parser.Control_directiveContext ctx) {
            block.addAsmDirective(ctx.getStart().getLine(), getParseTreeAddress(ctx), 0, ProgramBlock.ProgramCommandTypes.WAIT_COMMAND,
                    ProgramBlock.CommandArgumentTypes.NO_ARG, 0);
            return null;
        }

        @Override
        public Void visitNoArg(Pepe8Parser.NoArgContext ctx) {
            // The opcode fills the high byte and the low byte stays zero, for example opcode 3
            // gives 0x0300.
            addInstruction(ctx, ctx.opcode << 8, ProgramBlock.CommandArgumentTypes.NO_ARG, 0);
            return null;
        }

        /**
         * Constants take 8 bits, signed or not; memory addresses and jump targets are 0..255.
         */
        @Override
        public Void visitArg(Pepe8Parser.ArgContext ctx) {
            Integer operand = Pepe8Assembler.this.visit(ctx.expr());
            if (operand == null)
                return null;

            // With a lower bound of 0 the range is 0..255; otherwise it is -128..255, and a
            // negative constant such as -1 is stored as its low byte 0xFF by the mask below.
            int lowerBound = (Pepe8Instruction.hasMemoryAccess[ctx.opcode] || ctx.opcode >= Pepe8Instruction.JMP) ? 0 : -128;
            if (operand < lowerBound || operand > 255) {
                errorBuilder.putOutOfBounds(ctx, lowerBound, 255, 8);
                return null;
            }

            Pepe8Parser.ExprContext expr = ctx.expr();
            // A symbol or a compound expression is recorded as a symbol reference; a compound
            // expression's text is registered once as an EXPRESSION_SYMBOL and reused when the
            // same text appears again.
            if (expr.isExpr || !expr.isInt) {
                if (expr.isExpr && !isSymbolRegistered(expr.getText()))
                    registerSymbol(expr.getText(), operand, expr.getStart().getLine(), CompiledProgram.ProgramSymbolTypes.EXPRESSION_SYMBOL);
                addInstruction(ctx, (ctx.opcode << 8) | (operand & 0xFF), ProgramBlock.CommandArgumentTypes.SYMBOL_REFERENCE,
                        getSymbol(expr.getText()).getIndex());
            } else
                addInstruction(ctx, (ctx.opcode << 8) | (operand & 0xFF), expr.base == 2 ? ProgramBlock.CommandArgumentTypes.BINARY_LITERAL
                        : expr.base == 16 ? ProgramBlock.CommandArgumentTypes.HEXADECIMAL_LITERAL
                        : ProgramBlock.CommandArgumentTypes.DECIMAL_LITERAL, operand);
            return null;
        }

        private void addInstruction(ParserRuleContext ctx, int instruction, ProgramBlock.CommandArgumentTypes argumentType, int argument) {
            // The address is looked up on the parent node, not on the NoArg or Arg context itself.
            block.addInstruction(ctx.getStart().getLine(), getParseTreeAddress(ctx.getParent()), instruction, argumentType, argument);
        }
    }

    public boolean registerSymbol(String name, int value, int lineNumber, CompiledProgram.ProgramSymbolTypes symbolType) {
        // Returns false for a name already present, leaving the existing symbol unchanged.
        if (isSymbolRegistered(name))
            return false;
        symbols.put(name, new Symbol(name, lineNumber, symbols.size(), value, symbolType));
        return true;
    }

    public Symbol getSymbol(String name) {
        return symbols.get(name);
    }

    public boolean isSymbolRegistered(String name) {
        return symbols.containsKey(name);
    }

    /** Labels take the address of the next instruction, so there is nothing to update. */
    public void purgeLatestLabels() {
    }

    /** Every instruction takes one address: the sizes are not needed. */
    public void setParseTreeSize(ParseTree tree, int size) {
    }

    public void setParseTreeAddress(ParseTree tree, int address) {
        parseTreeAddressTable.put(tree, address);
    }

    public Integer getParseTreeAddress(ParseTree tree) {
        return parseTreeAddressTable.get(tree);
    }

    public void setCurrentAddress(int address) {
        currentAddress = address;
    }

    public int getCurrentAddress() {
        return currentAddress;
    }

    public void incrementCurrentAddress(int incr) {
        currentAddress += incr;
    }

    public ErrorMessageBuilder getErrorMessageBuilder() {
        return errorBuilder;
    }

    public CompiledProgram parseFile(String fileName, InputStream stream, ModuleProcessor processor, CompiledProgram compiledProgram) throws IOException {
        compiled = compiledProgram;
        errorBuilder = new ErrorMessageBuilder();
        symbols = new LinkedHashMap<>();
        parseTreeAddressTable = new HashMap<>();
        // Resetting every field here lets one assembler instance parse several files in turn.
        currentAddress = 0;

        Pepe8Parser parser = new Pepe8Parser(new CommonTokenStream(new Pepe8Lexer(
                CharStreams.fromStream(stream, Charset.forName(compiled.getSourceTextEncoding())))));
        // Removing the default listeners sends syntax errors only to the message builder, at the
        // line chosen by Pepe16ErrorListener.
        parser.removeErrorListeners();
        parser.addErrorListener(new Pepe16ErrorListener(errorBuilder));
        errorBuilder.addHeader("In file - " + fileName + ":\n");

        ParseTree tree = parser.prog();
        // Syntax errors stop assembly before any visitor runs on the tree.
        if (errorBuilder.hasError()) {
            AbstractGui.showErrorMessage(errorBuilder.getError(), "Syntax Error");
            return null;
        }

        new EquVisitor().visit(tree);
        if (!errorBuilder.hasError())
            new Pepe8InputVisitor(this).visit(tree);
        if (!errorBuilder.hasError())
            new AssemblingVisitor().visit(tree);
        if (errorBuilder.hasError()) {
            AbstractGui.showErrorMessage(errorBuilder.getError(), "Assembling Error");
            return null;
        }

        // Copies every symbol, EQU, label and expression alike, into the compiled program in
        // definition order.
        for (Symbol symbol : symbols.values())
            compiled.addSymbol(symbol.getName(), symbol.getValue(), symbol.getType());
        return compiled;
    }

    @Override
    public SourceLanguages getCompilerLanguage() {
        return SourceLanguages.ASSEMBLY_LANGUAGE;
    }

    @Override
    public CompiledProgram parsingFile(String fileName, InputStream stream, ModuleProcessor processor, CompiledProgram compiledProgram) throws IOException {
        return parseFile(fileName, stream, processor, compiledProgram);
    }

    //EXPRESSIONS

    @Override
    public Integer visitExprParen(Pepe8Parser.ExprParenContext ctx) {
        return visit(ctx.expr());
    }

    @Override
    public Integer visitExprUnary(Pepe8Parser.ExprUnaryContext ctx) {
        Integer right = visit(ctx.right);
        if (right == null)
            return null;
        switch (ctx.op.getText()) {
            case "-": return -right;
            case "~": return ~right;
            // Any other operator leaves the value as it is.
            default: return right;
        }
    }

    @Override
    public Integer visitExprHigh(Pepe8Parser.ExprHighContext ctx) {
        // Both operands are visited before binary checks for null, so an undefined symbol on each
        // side is reported.
        return binary(ctx.op.getText(), visit(ctx.left), visit(ctx.right));
    }

    @Override
    public Integer visitExprLow(Pepe8Parser.ExprLowContext ctx) {
        return binary(ctx.op.getText(), visit(ctx.left), visit(ctx.right));
    }

    @Override
    public Integer visitExprBitWise(Pepe8Parser.ExprBitWiseContext ctx) {
        return binary(ctx.op.getText(), visit(ctx.left), visit(ctx.right));
    }

    /**
     * Computes in 32-bit int arithmetic; callers check the result's range, for example (-3) * 100
     * gives -300, which visitArg then reports as out of bounds.
     */
    private static Integer binary(String op, Integer left, Integer right) {
        if (left == null || right == null)
            return null;
        switch (op) {
            case "*": return left * right;
            case "/": return left / right;
            case "%": return left % right;
            case "+": return left + right;
            case "-": return left - right;
            case "&": return left & right;
            case "^": return left ^ right;
            // Any operator not matched above is taken as OR.
            default: return left | right;
        }
    }

    @Override
    public Integer visitExprEnd(Pepe8Parser.ExprEndContext ctx) {
        // A literal's value comes from the parse; otherwise the text is a symbol name, and an
        // undefined one is reported at each use and yields null, which every enclosing unary or
        // binary node passes up.
        if (ctx.isInt)
            return ctx.integer().value;
        if (!isSymbolRegistered(ctx.getText())) {
            errorBuilder.putUndefinedSymbol(ctx.getText(), ctx);
            return null;
        }
        return getSymbol(ctx.getText()).getValue();
    }
}
