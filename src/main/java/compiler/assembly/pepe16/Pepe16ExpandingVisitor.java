/*
 * Adjusts the addresses and sizes already stored on the assembler, growing instructions whose
 * operand does not fit the short encoding and shifting the items after them in the same block.
 * visitProg repeats whole-tree passes while the last pass grew something, then makes one more pass
 * with registerBlocks set that only records each block's address range. Within a pass,
 * currentOffset holds the bytes added so far in the current block body; each instruction,
 * directive and label is moved by it, and it returns to zero when the body ends.
 */
package compiler.assembly.pepe16;

import compiler.assembly.pepe16.antlr4.Pepe16BaseVisitor;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTree;

public class Pepe16ExpandingVisitor extends Pepe16BaseVisitor<Void> {

    private Pepe16Assembler asm;

    /**
     * Growth added earlier in the current body during this pass; stored addresses already include
     * growth from earlier passes, so each pass only adds new growth.
     */
    private int currentOffset = 0;
    /**
     * Once set, visitInstruction stops checking operands for the rest of the pass, so later items
     * are only shifted and visitProg runs another pass.
     */
    private boolean expanded = false;

    private boolean registerBlocks = false;

    public Pepe16ExpandingVisitor(Pepe16Assembler asm) {
        this.asm = asm;
    }

    @Override
    public Void visitProg(Pepe16Parser.ProgContext ctx) {

        visitChildren(ctx);

        while(expanded == true){
            expanded = false;
            visitChildren(ctx);
        }

        // Sizes no longer change at this point, so this last pass can read each block's final item
        // to find where the block ends.
        registerBlocks = true;
        visitChildren(ctx);

        return null;
    }

    /**
     * Scans the body from last child to first and returns the exclusive end of the last directive
     * whose first child has an address, e.g. an item at 0x20 of size 4 gives 0x24; returns 0 when
     * none has one.
     */
    private int getEndOfBlock(Pepe16Parser.BlockBodyContext ctx){
        List<ParseTree> instructions = new ArrayList<>(ctx.children);
        Collections.reverse(instructions);
        for(ParseTree tree : instructions){
            if(tree instanceof Pepe16Parser.DirectiveContext){
                Pepe16Parser.DirectiveContext dir = (Pepe16Parser.DirectiveContext)tree;
                Integer address = asm.getParseTreeAddress(dir.children.get(0));
                if(address == null){
                    continue;
                }
                address += asm.getParseTreeSize(dir.children.get(0));
                return address;
            }
        }
        return 0;
    }

    @Override
    public Void visitStartBlock(Pepe16Parser.StartBlockContext ctx) {
        if(registerBlocks) {
            int end = getEndOfBlock(ctx.blockBody());
            // A zero end means nothing in the body has an address, so no range is registered; the
            // range is inclusive, hence end - 1.
            if(end == 0){return null;}
            asm.registerBlock(0, end-1);
        }else{
            visitChildren(ctx);
        }
        return null;
    }

    @Override
    public Void visitBlock(Pepe16Parser.BlockContext ctx) {
        if(registerBlocks) {
            int end = getEndOfBlock(ctx.blockBody());
            if(end == 0){return null;}
            asm.registerBlock(asm.getParseTreeAddress(ctx.place_statement()), end - 1);
        }else{
            visitChildren(ctx);
        }
        return null;
    }

    @Override
    public Void visitBlockBody(Pepe16Parser.BlockBodyContext ctx) {
        visitChildren(ctx);
        // Growth does not carry into the next block, which starts at its own place address.
        currentOffset = 0;
        return null;
    }

    @Override
    public Void visitWord_directive(Pepe16Parser.Word_directiveContext ctx) {
        // Moves this item by the growth of the instructions before it in the same body, e.g. 0x12
        // with currentOffset 2 becomes 0x14.
        asm.setParseTreeAddress(ctx, asm.getParseTreeAddress(ctx) + currentOffset);
        return null;
    }

    @Override
    public Void visitLock_directive(Pepe16Parser.Lock_directiveContext ctx) {
        asm.setParseTreeAddress(ctx, asm.getParseTreeAddress(ctx) + currentOffset);
        return null;
    }

    @Override
    public Void visitTable_directive(Pepe16Parser.Table_directiveContext ctx) {
        asm.setParseTreeAddress(ctx, asm.getParseTreeAddress(ctx) + currentOffset);
        return null;
    }

    @Override
    public Void visitStack_directive(Pepe16Parser.Stack_directiveContext ctx) {
        asm.setParseTreeAddress(ctx, asm.getParseTreeAddress(ctx) + currentOffset);
        return null;
    }

    @Override
    public Void visitString_directive(Pepe16Parser.String_directiveContext ctx) {
        asm.setParseTreeAddress(ctx, asm.getParseTreeAddress(ctx) + currentOffset);
        return null;
    }

    @Override
    public Void visitInstruction(Pepe16Parser.InstructionContext ctx) {
        // The address is shifted before the children are visited, so an instruction's own growth
        // moves only the items after it.
        asm.setParseTreeAddress(ctx, asm.getParseTreeAddress(ctx) + currentOffset);
        if(expanded){
            return null;
        }
        visitChildren(ctx);
        return null;
    }

    @Override
    public Void visitMovRegLit(Pepe16Parser.MovRegLitContext ctx) {

        // Errors are muted so a literal that cannot be evaluated yet gives null and is skipped
        // instead of being reported.
        asm.getErrorMessageBuilder().setAcceptErrors(false);
        Integer res = asm.visit(ctx.literal());
        asm.getErrorMessageBuilder().setAcceptErrors(true);
        if(res == null){
            return null;
        }
        // A value outside the signed 8-bit range needs the 4-byte form; the size check stops an
        // already grown instruction from adding 2 bytes again.
        if(res > 127 || res < -128){
            if(asm.getParseTreeSize(ctx.getParent()) == 4){
                return null;
            }
            expanded = true;
            currentOffset += 2;
            asm.setParseTreeSize(ctx.getParent(), 4);
        }

        return null;
    }

    @Override
    public Void visitCondJump(Pepe16Parser.CondJumpContext ctx) {

        // Jumps are only grown when the assembler's fixJumpTooFar setting allows it.
        if(!asm.fixJumpTooFar()){
            return null;
        }

        //Check for special jumps
        asm.getErrorMessageBuilder().setAcceptErrors(false);
        Integer res = asm.visit(ctx.literal());
        asm.getErrorMessageBuilder().setAcceptErrors(true);
        if(res == null){
            return null;
        }
        // target is the distance from this instruction; -128..127 keeps the short form,
        // -2048..2047 takes 4 bytes and anything further 8, e.g. a distance of 300 grows 2 bytes
        // to 4 and adds 2 to currentOffset.
        int target = asm.getJumpAmmountFrom(res, asm.getParseTreeAddress(ctx.getParent()));
        if(target < -128 || target > 127){
            if(target >= -2048 && target <= 2047){
                if(asm.getParseTreeSize(ctx.getParent()) == 4){
                    return null;
                }
                expanded = true;
                currentOffset += 2;
                asm.setParseTreeSize(ctx.getParent(), 4);
            }else{
                if(asm.getParseTreeSize(ctx.getParent()) == 8){
                    return null;
                }
                expanded = true;
                currentOffset += 6;
                asm.setParseTreeSize(ctx.getParent(), 8);
            }
        }
        return null;
    }

    @Override
    public Void visitAbsoluteJump(Pepe16Parser.AbsoluteJumpContext ctx) {

        if(!asm.fixJumpTooFar()){
            return null;
        }

        asm.getErrorMessageBuilder().setAcceptErrors(false);
        Integer res = asm.visit(ctx.literal());
        asm.getErrorMessageBuilder().setAcceptErrors(true);
        if(res == null){
            return null;
        }
        int target = asm.getJumpAmmountFrom(res, asm.getParseTreeAddress(ctx.getParent()));
        // Outside -2048..2047 the jump takes the 6-byte form, 4 bytes more than the 2-byte
        // default.
        if(target < -2048 || target > 2047){
            if(asm.getParseTreeSize(ctx.getParent()) == 6){
                return null;
            }
            expanded = true;
            currentOffset += 4;
            asm.setParseTreeSize(ctx.getParent(), 6);
        }

        return null;
    }

    @Override
    public Void visitControl_directive(Pepe16Parser.Control_directiveContext ctx) {
        asm.setParseTreeAddress(ctx, asm.getParseTreeAddress(ctx) + currentOffset);
        return null;
    }

    @Override
    public Void visitLabel(Pepe16Parser.LabelContext ctx) {
        String id = ctx.IDENTIFIER().getText();
        // A label moves by the same offset as the items that follow it.
        int newAddress = asm.getSymbol(id).getValue() + currentOffset;
        asm.getSymbol(id).setValue(newAddress);
        return null;
    }
}
