/*
 * Walks the parse tree once to give each label a value and each placed item an address and a byte
 * size, advancing the assembler's current address as it goes. The start block begins at 0 and
 * every other block at its place statement's address; a block whose place statement is invalid is
 * not placed at all. Word-sized items are first moved to an even address, and instructions default
 * to 2 bytes unless a child visit changes the shared sharable_int field.
 */
package compiler.assembly.pepe16;

import compiler.CompiledProgram;
import compiler.assembly.pepe16.antlr4.Pepe16BaseVisitor;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;

public class Pepe16InputVisitor extends Pepe16BaseVisitor<Boolean> {

    private Pepe16Assembler asm;
    /**
     * Size in bytes of the instruction being visited; visitInstruction sets it to 2 before
     * visiting the children and reads it afterwards.
     */
    private int sharable_int = 2;

    public Pepe16InputVisitor(Pepe16Assembler assembler) {
        super();
        this.asm = assembler;
    }

    @Override
    public Boolean visitStartBlock(Pepe16Parser.StartBlockContext ctx) {
        asm.setCurrentAddress(0);
        asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
        Boolean res = visitChildren(ctx);
        return res;
    }

    @Override
    public Boolean visitBlock(Pepe16Parser.BlockContext ctx) {
        Boolean res = visit(ctx.place_statement());

        // With no valid place address there is no address to start from, so the body is not
        // visited.
        if(!res){
            return res;
        }

        if(ctx.blockBody() != null) {
            visit(ctx.blockBody());
        }
        return res;
    }

    @Override
    public Boolean visitLabel(Pepe16Parser.LabelContext ctx) {

        String symbol = ctx.IDENTIFIER().getText();
        int line = ctx.getStart().getLine();

        // On a duplicate, the error cites the line where the symbol was first defined.
        if(!asm.registerSymbol(symbol, asm.getCurrentAddress(), line, CompiledProgram.ProgramSymbolTypes.LABEL_SYMBOL)){
            asm.getErrorMessageBuilder().putDuplicateDefinition(symbol, ctx, asm.getSymbol(symbol).getLine());
            return null;
        }

        return null;
    }

    @Override
    public Boolean visitPlace_statement(Pepe16Parser.Place_statementContext ctx) {
        Integer value = asm.visit(ctx.literal());
        if(value == null){
            return false;
        }
        // Out-of-range values are rejected before odd ones, and either failure returns false so
        // visitBlock skips the body.
        if(value > 32767 || value < -32768){ // 16-bit range
            asm.getErrorMessageBuilder().putOutOfBounds(ctx, 16);
            return false;
        }

        if(value % 2 != 0){ // even address
            asm.getErrorMessageBuilder().putOddPlaceAddress(ctx);
            return false;
        }

        asm.setCurrentAddress(value);
        asm.setParseTreeAddress(ctx, value);
        return true;
    }

    @Override
    public Boolean visitDirective(Pepe16Parser.DirectiveContext ctx) {
        Boolean res = visitChildren(ctx);
        // Runs after every directive's children, including any alignment that called
        // updateLabelValue.
        asm.purgeLatestLabels();

        return res;
    }

    @Override
    public Boolean visitString_directive(Pepe16Parser.String_directiveContext ctx) {
        asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
        // String data is not aligned; its byte size is taken from mem_size on the parse node.
        asm.incrementCurrentAddress(ctx.mem_size);
        asm.setParseTreeSize(ctx, ctx.mem_size);
        return null;
    }

    @Override
    public Boolean visitTable_directive(Pepe16Parser.Table_directiveContext ctx) {
        // An odd address is raised by one byte, e.g. 0x0101 to 0x0102, and the same one-byte shift
        // is passed to updateLabelValue.
        if(asm.getCurrentAddress() % 2 == 1){ //Align
            asm.incrementCurrentAddress(1);
            asm.updateLabelValue(1);
        }

        asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
        int mem_size = 0;
        // The literals count words, so their sum is doubled into bytes, e.g. 3 and 5 give 16; a
        // literal that cannot be evaluated returns early without advancing the address or
        // recording a size.
        for(Pepe16Parser.LiteralContext tree : ctx.literal()){
            Integer res = asm.visit(tree);
            if(res == null){
                return null;
            }

            mem_size += res;
        }
        mem_size *= 2;
        asm.incrementCurrentAddress(mem_size);
        asm.setParseTreeSize(ctx, mem_size);
        return null;
    }

    @Override
    public Boolean visitStack_directive(Pepe16Parser.Stack_directiveContext ctx) {
        if(asm.getCurrentAddress() % 2 == 1){ //Align
            asm.incrementCurrentAddress(1);
            asm.updateLabelValue(1);
        }

        asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
        int mem_size = 0;
        // Sized like a table: the literals' sum in words, doubled into bytes.
        for(Pepe16Parser.LiteralContext tree : ctx.literal()){
            Integer res = asm.visit(tree);
            if(res == null){
                return null;
            }

            mem_size += res;
        }
        mem_size *= 2;
        asm.incrementCurrentAddress(mem_size);
        asm.setParseTreeSize(ctx, mem_size);
        return null;
    }

    @Override
    public Boolean visitWord_directive(Pepe16Parser.Word_directiveContext ctx) {
        if(asm.getCurrentAddress() % 2 == 1){ //Align
            asm.incrementCurrentAddress(1);
            asm.updateLabelValue(1);
        }

        asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
        // Two bytes per literal, e.g. three values take 6 bytes.
        asm.incrementCurrentAddress(ctx.literal().size()*2);
        asm.setParseTreeSize(ctx, ctx.literal().size()*2);
        return null;
    }

    @Override
    public Boolean visitLock_directive(Pepe16Parser.Lock_directiveContext ctx) {
        if(asm.getCurrentAddress() % 2 == 1){ //Align
            asm.incrementCurrentAddress(1);
            asm.updateLabelValue(1);
        }

        asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
        asm.incrementCurrentAddress(2);
        asm.setParseTreeSize(ctx, 2);
        return null;
    }

    @Override
    public Boolean visitControl_directive(Pepe16Parser.Control_directiveContext ctx) {
        if(asm.getCurrentAddress() % 2 == 1){ //Align
            asm.incrementCurrentAddress(1);
            asm.updateLabelValue(1);
        }

        asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
        // Takes no space but still forces an even address.
        asm.setParseTreeSize(ctx, 0);
        return null;
    }

    @Override
    public Boolean visitInstruction(Pepe16Parser.InstructionContext ctx) {
        if(asm.getCurrentAddress() % 2 == 1){ //Align
            asm.incrementCurrentAddress(1);
            asm.updateLabelValue(1);
        }

        asm.setParseTreeAddress(ctx, asm.getCurrentAddress());
        // Reset for each instruction so a size set by an earlier instruction's child does not
        // carry over.
        sharable_int = 2;
        visitChildren(ctx);
        asm.incrementCurrentAddress(sharable_int);
        asm.setParseTreeSize(ctx, sharable_int);
        return null;
    }

    @Override
    public Boolean visitMovMemLit(Pepe16Parser.MovMemLitContext ctx) {
        // This form takes 4 bytes; visitInstruction reads the value after visitChildren returns.
        sharable_int = 4;
        return null;
    }


}
