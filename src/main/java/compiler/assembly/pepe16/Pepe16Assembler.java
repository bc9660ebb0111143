/*
 * Assembles Pepe16 source into a CompiledProgram in several passes over one ANTLR parse tree.
 * parseFile resets all per-file state, parses the file, registers EQU constants, then runs the
 * input, expanding and assembling visitors. It stops with an error dialog and returns null when
 * errors remain after parsing, EQU loading, input or assembling. The helper visitors share state
 * through this object: symbols, recent labels, the current address, per-node sizes and addresses,
 * block ranges and the error builder. As a visitor, it evaluates constant expressions to Integer,
 * where null means an error was already reported.
 */
package compiler.assembly.pepe16;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.SymbolTable;
import compiler.assembly.ErrorMessageBuilder;
import compiler.assembly.Symbol;
import compiler.assembly.pepe16.antlr4.Pepe16BaseVisitor;
import compiler.assembly.pepe16.antlr4.Pepe16Lexer;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;

import core.AbstractGui;
import core.ModuleProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;

public class Pepe16Assembler extends Pepe16BaseVisitor<Integer> implements ICompiler{


    /**
     * Pass that handles only EQU statements, so constants exist before the later passes evaluate
     * expressions that use them. Because it visits in tree order, an EQU can only refer to names
     * registered earlier.
     */
    private class EquVisitor extends Pepe16BaseVisitor<Void> {
        Pepe16Assembler asm;

        public EquVisitor(Pepe16Assembler assembler) {
            asm = assembler;
        }

        @Override
        public Void visitEqu_statement(Pepe16Parser.Equ_statementContext ctx){
            String symbol = ctx.IDENTIFIER().getText();
            int line = ctx.getStart().getLine();
            Integer value = asm.visit(ctx.literal());

            // A null value means an undefined name was already reported, so no second error is
            // added.
            if(value == null) {
                return null;
            }

            // As an int, 0xffff8000 is -32768, so only signed 16-bit values from -32768 to 32767
            // are accepted; 0x8000 (32768) is reported as out of bounds.
            if(0xffff8000 <= value && value <= 0x7fff){

                // registerSymbol refuses a name that already exists, and the error cites the line
                // of the first definition.
                if(!asm.registerSymbol(symbol, value, line, CompiledProgram.ProgramSymbolTypes.EQU_SYMBOL))
                    asm.getErrorMessageBuilder().putDuplicateDefinition(symbol, ctx, asm.getSymbol(symbol).getLine());
            } else
                asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
            return null;
        }

    }



    /**
     * Next registration index; each new symbol takes it and increments it, and it restarts at 0
     * for every file.
     */
    private int currentIndex = 0;
    private CompiledProgram compiled;

    /**
     * Returns false and changes nothing if the name already exists, so the first definition wins.
     * Labels are also queued in latestLabels so that updateLabelValue can shift them later.
     */
    public boolean registerSymbol(String name, int value, int lineNumber, CompiledProgram.ProgramSymbolTypes symbolType) {
        if(isSymbolRegistered(name)) return false;

        Symbol sym = new Symbol(name, lineNumber, currentIndex++, value, symbolType);

        symbolLookupTable.put(sym.getName(), sym);
        symbols.add(sym);
        
        if(symbolType == CompiledProgram.ProgramSymbolTypes.LABEL_SYMBOL) {
            latestLabels.add(sym);
        }

        return true;
    }

    public Symbol getSymbol(String name) {
        return symbolLookupTable.find(name);
    }


    public boolean isSymbolRegistered(String name) {
        return symbolLookupTable.find(name) != null;
    }

    /**
     * Gives lookup by name, while symbols keeps registration order for the final copy into the
     * compiled program.
     */
    private SymbolTable<Symbol> symbolLookupTable;
    private List<Symbol> symbols;

    /**
     * Labels registered since the last purgeLatestLabels call.
     */
    private List<Symbol> latestLabels;

    /**
     * Adds delta to each queued label; for example, labels at 0x100 and 0x104 with delta 4 become
     * 0x104 and 0x108.
     */
    public void updateLabelValue(int delta) {
        for(Symbol lab : latestLabels) {
            lab.setValue(lab.getValue()+delta);
        }
    }

    /**
     * Replaces the list instead of editing the labels, so the symbols stay in the lookup table and
     * in symbols.
     */
    public void purgeLatestLabels() {
        latestLabels = new ArrayList<>();
    }


    //Map from Parse Tree to Size on memory
    private Map<ParseTree, Integer> parseTreeSizeTable;


    public void setParseTreeSize(ParseTree tree, int size) {
        this.parseTreeSizeTable.put(tree, size);
    }

    /**
     * Returns null for a node that has no recorded size.
     */
    public Integer getParseTreeSize(ParseTree tree) {
        return this.parseTreeSizeTable.get(tree);
    }

    private Map<ParseTree, Integer> parseTreeAddressTable;

    public void setParseTreeAddress(ParseTree tree, int address) {
        this.parseTreeAddressTable.put(tree, address);
    }

    /**
     * Returns null for a node that has no recorded address.
     */
    public Integer getParseTreeAddress(ParseTree tree) {
        return this.parseTreeAddressTable.get(tree);
    }

    public int addStringLiteral(String lit) {
        return compiled.addStringLiteral(lit);
    }


    //Whether jumps whose target is too far away should be fixed
    private boolean fixJumpTooFar = false;

    public void fixJumpTooFar(boolean val) {
        fixJumpTooFar = val;
    }

    public boolean fixJumpTooFar() {
        return fixJumpTooFar;
    }

    //Current Address
    private int currentAddress;

    public void setCurrentAddress(int address) {
        currentAddress = address;
    }

    public int getCurrentAddress() {
        return  currentAddress;
    }

    public void incrementCurrentAddress(int incr) {
        currentAddress += incr;
    }

    /**
     * Turns a byte distance into a count of 2-byte words, measured from the address after the
     * jump. For source 0x100 and destination 0x110, the result is (0x110 - 2 - 0x100)/2 = 7. Going
     * back to 0xF0 gives (0xF0 - 2 - 0x100)/2 = -9.
     */
    public int getJumpAmmountFrom(int destination, int source) {
        return (destination - 2 - source)/2;
    }

    /**
     * Inclusive address range [start, end] of one placed block.
     */
    public class BlockAddress {
        private int start;
        private int end;

        public BlockAddress(int startAddress, int endAddress) {
            start = startAddress;
            end = endAddress;
        }

        /**
         * Collides if this start lies inside the other block, this end lies inside it, or this
         * range encloses it. For example, [0x100,0x1FF] and [0x180,0x2FF] collide through the end
         * 0x1FF, and sharing one address is enough.
         */
        public boolean colidesWith(BlockAddress other) {
            return (start >= other.getStart() && start <= other.getEnd()) ||
                    (end >= other.getStart() && end <= other.getEnd()) ||
                    (start <= other.getStart() && end >= other.getEnd());
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

    }

    private List<BlockAddress> blockAddresses;

    /**
     * Compares against each block registered so far. At the first overlap it reports both start
     * addresses and returns false without adding the new block.
     */
    public boolean registerBlock(int start, int end) {
        BlockAddress newAddress = new BlockAddress(start, end);

        for (BlockAddress adr : blockAddresses) {
            if (newAddress.colidesWith(adr)) {
                getErrorMessageBuilder().putBlockColision(newAddress.getStart(), adr.getStart());
                return false;
            }
        }

        blockAddresses.add(new BlockAddress(start, end));
        return true;
    }


    //Error Message Builder
    private ErrorMessageBuilder errorBuilder;

    public ErrorMessageBuilder getErrorMessageBuilder() {
        return errorBuilder;
    }

    //Assembler Construction
    public CompiledProgram parseFile(String fileName, InputStream stream, ModuleProcessor processor, CompiledProgram compiledProgram) throws IOException {
        // Every table is recreated, so the same instance can assemble another file without stale
        // symbols, addresses or errors.
        parseTreeSizeTable = new HashMap<>();
        parseTreeAddressTable = new HashMap<>();
        currentAddress = 0;
        currentIndex = 0;
        symbolLookupTable = new SymbolTable<>();
        symbols = new ArrayList<>();
        latestLabels = new ArrayList<>();
        blockAddresses = new ArrayList<>();
        errorBuilder = new ErrorMessageBuilder();
        compiled = compiledProgram;

        // Source bytes are decoded with the encoding the compiled program specifies.
        CharStream cs = CharStreams.fromStream(stream,
                Charset.forName(compiled.getSourceTextEncoding()));
        Pepe16Lexer lexer = new Pepe16Lexer(cs);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        Pepe16Parser parser = new Pepe16Parser(tokens);

        // Replaces ANTLR's default listeners with a Pepe16ErrorListener given errorBuilder, so
        // syntax errors are counted by hasError.
        parser.removeErrorListeners();
        parser.addErrorListener(new Pepe16ErrorListener(errorBuilder));

        // The header appears only in getError's output and does not make hasError true.
        errorBuilder.addHeader("In file - " + fileName + ":\n");
        System.out.println("Starting Parsing - " + fileName);

        ParseTree tree = parser.prog();

        if(errorBuilder.hasError()) {
            AbstractGui.showErrorMessage(errorBuilder.getError(), "Syntax Error");
            return null;
        }

        System.out.println("Starting Symbol Loading - " + fileName);

        //registering EQU symbols
        EquVisitor equVisitor = new EquVisitor(this);
        // Constants go first, so every later pass can resolve EQU names.
        equVisitor.visit(tree);

        if(errorBuilder.hasError()) {
            AbstractGui.showErrorMessage(errorBuilder.getError(), "Assembling Error");
            return null;
        }

        Pepe16InputVisitor inputVisitor = new Pepe16InputVisitor(this);
        // Runs with all EQU constants known; if it records errors, assembling stops here.
        inputVisitor.visit(tree);

        if(errorBuilder.hasError()) {
            AbstractGui.showErrorMessage(errorBuilder.getError(), "Assembling Error");
            return null;
        }

        System.out.println("Starting Assembling - " + fileName);

        //lastly we attempt to fix limits
        Pepe16ExpandingVisitor errorFixingVisitor = new Pepe16ExpandingVisitor(this);
        // Any errors this pass records are only checked after the assembling pass.
        errorFixingVisitor.visit(tree);

        //generating output
        Pepe16AssemblingVisitor assemblingVisitor = new Pepe16AssemblingVisitor(this, compiled);
        assemblingVisitor.visit(tree);

        if(errorBuilder.hasError()) {
            AbstractGui.showErrorMessage(errorBuilder.getError(), "Assembling Error");
            return null;
        }

        // Copies symbols in registration order, with the values they have after all passes,
        // including label shifts.
        for (Symbol symbol : symbols)
            compiled.addSymbol(symbol.getName(), symbol.getValue(), symbol.getType());


        System.out.println("Assembly Complete");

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

    //PARSER

    public int buildInstr(int codop1, int codop2, int oper1, int oper2) {
        // Each field is masked to four bits before shifting so that it cannot spill into its
        // neighbours. For example, (0xA, 0x3, 0xF, 0x2) gives 0xA3F2, and an oper2 of -1 becomes
        // 0xF.
        codop1 &= 0xf;
        codop2 &= 0xf;
        oper1 &= 0xf;
        oper2 &= 0xf;
        return (codop1 << 12) | (codop2 << 8) | (oper1 << 4) | (oper2);
    }
    public int buildInstr(int codop1, int codop2, int oper) {
        // 8-bit operand form; (0x1, 0x2, 0x1FF) gives 0x12FF, because 0x1FF & 0xff = 0xFF.
        codop1 &= 0xf;
        codop2 &= 0xf;
        oper &= 0xff;
        return (codop1 << 12) | (codop2 << 8) | (oper);
    }
    public int buildInstr(int codop, int oper) {
        // 12-bit operand form; (0xB, -2) gives 0xBFFE, because -2 & 0xfff = 0xFFE.
        codop &= 0xf;
        oper &= 0xfff;
        return (codop << 12) | (oper);
    }






    //EXPRESSIONS

    @Override
    public Integer visitString(Pepe16Parser.StringContext ctx) {
        // The result is the literal's index in the program's string table, not a character value.
        int i = compiled.addStringLiteral(ctx.str);
        return i;
    }

    @Override
    public Integer visitExprParen(Pepe16Parser.ExprParenContext ctx) {
        return visit(ctx.literal());
    }

    @Override
    public Integer visitExprHigh(Pepe16Parser.ExprHighContext ctx) {
        Integer left = visit(ctx.left);
        Integer right = visit(ctx.right);
        // A null operand means an undefined name was already reported, so null is passed up
        // instead of being unboxed.
        if(left == null || right == null) return null;
        // Follows Java int rules, which truncate toward zero; for example, -7 / 2 = -3 and -7 % 2
        // = -1.
        switch (ctx.op.getText()) {
            case "*":
                return visit(ctx.left) * visit(ctx.right);
            case "/":
                return visit(ctx.left) / visit(ctx.right);
            case "%":
                return visit(ctx.left) % visit(ctx.right);
            default:
                //Defensive return
                return null;
        }
    }

    @Override
    public Integer visitExprLow(Pepe16Parser.ExprLowContext ctx) {
        Integer left = visit(ctx.left);
        Integer right = visit(ctx.right);
        if(left == null || right == null) return null;
        switch (ctx.op.getText()) {
            case "+":
                return visit(ctx.left) + visit(ctx.right);
            case "-":
                return visit(ctx.left) - visit(ctx.right);
            default:
                //Defensive return
                return null;
        }
    }


    @Override
    public Integer visitExprUnary(Pepe16Parser.ExprUnaryContext ctx) {
        Integer right = visit(ctx.right);
        if(right == null) return null;
        switch (ctx.op.getText()) {
            case "-":
                return -visit(ctx.right);
            case "+":
                return visit(ctx.right);
            case "~":
                // Complements all 32 bits; for example, ~0 is -1, which still passes the signed
                // 16-bit EQU check.
                return ~visit(ctx.right);
            default:
                //Defensive return
                return null;
        }
    }



    @Override
    public Integer visitExprBitWise(Pepe16Parser.ExprBitWiseContext ctx) {
        Integer left = visit(ctx.left);
        Integer right = visit(ctx.right);
        if(left == null || right == null) return null;
        switch (ctx.op.getText()) {
            case "&":
                return visit(ctx.left) & visit(ctx.right);
            case "^":
                return visit(ctx.left) ^ visit(ctx.right);
            case "|":
                return visit(ctx.left) | visit(ctx.right);
            default:
                //Defensive return
                return null;
        }
    }

    @Override
    public Integer visitExprEnd(Pepe16Parser.ExprEndContext ctx) {
        // An integer literal uses the value the parser already computed. Any other text is treated
        // as a symbol name and takes that symbol's value at the time of the visit.
        if(ctx.isInt)
            return ctx.integer().value;
        else {
            // An unknown name is reported once here, and null then stops the enclosing expressions
            // from evaluating.
            if(!isSymbolRegistered(ctx.getText())) {
                getErrorMessageBuilder().putUndefinedSymbol(ctx.getText(), ctx);
                return null;
            }
            return getSymbol(ctx.getText()).getValue();
        }
    }
}
