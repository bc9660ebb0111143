/*
 * Assembles source through ModulePEPE16 and checks the memory image that loading the program
 * writes, the symbol table it builds, and the messages its error dialogs show for bad lines.
 */
package compiler.assembly.pepe16;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import compiler.CompiledProgram;
import compiler.ProgramBlock;

import java.util.concurrent.CompletableFuture;
import java.util.TreeMap;

import modules.ModulePEPE16;

import org.junit.jupiter.api.Test;

class Pepe16AssemblerTest {

    /**
     * Combines EQU constants, PLACE origins, data directives, a stack area, labels used before
     * they are defined (sum, even) and an expression operand; the lines after RET are never jumped
     * to and only add encodings to the image.
     */
    static final String PROGRAM = "N EQU 5\n"
            + "OUTPORT EQU 0A000H\n"
            + "PLACE 0200H\n"
            + "numbers: WORD 1, 2, 3, 4, 0FFFFH\n"
            + "result:  WORD 0\n"
            + "msg:     STRING \"sum=\", 0\n"
            + "buffer:  TABLE 4\n"
            + "flag:    LOCK 0\n"
            + "PLACE 0400H\n"
            + "         STACK 40H\n"
            + "sp_top:\n"
            + "PLACE 0\n"
            + "start:   MOV SP, sp_top\n"
            + "         MOV R1, numbers\n"
            + "         MOV R2, N\n"
            + "         MOV R0, 0\n"
            + "         CALL sum\n"
            + "         MOV [result], R0\n"
            + "         MOV R4, OUTPORT\n"
            + "         MOV [R4], R0\n"
            + "         MOV R5, [R4 + 2]\n"
            + "         MOVB R6, [R1]\n"
            + "         SHR R6, 2\n"
            + "         BIT R6, 0\n"
            + "         JZ even\n"
            + "         NOT R6\n"
            + "even:    MOV R7, (N*2)+1\n"
            + "halt:    JMP halt\n"
            + "sum:     PUSH R3\n"
            + "loop:    MOV R3, [R1]\n"
            + "         ADD R0, R3\n"
            + "         ADD R1, 2\n"
            + "         SUB R2, 1\n"
            + "         JNZ loop\n"
            + "         POP R3\n"
            + "         RET\n"
            + "         MOVB [R1], R6\n"
            + "         SWAP R1, R2\n"
            + "         SHRA R1, 3\n"
            + "         SWE 5\n"
            + "         EI\n"
            + "         NOP\n"
            + "         JMP R1\n"
            + "         MOV RCN, R1\n";

    ModulePEPE16 pepe;

    /**
     * The main window is opened first because gui() sets the temporary home, where file() writes
     * program.asm; a fresh ModulePEPE16 then compiles it.
     */
    CompiledProgram assemble(String source) {
        gui();
        pepe = new ModulePEPE16();
        return pepe.compileProgramFile(file("program.asm", source));
    }

    /** The words and bytes that loading the program writes, as "address:value" ("u" for items left uninitialised). */
    static String memory(CompiledProgram program, int from, int to) throws Exception {
        // A TreeMap keeps the addresses sorted, so subMap(from, to) lists them in ascending order,
        // with to excluded.
        TreeMap<Integer, String> memory = new TreeMap<>();
        for (ProgramBlock block : program.getProgramBlocksArray()) {
            block.initLoadItemIterator();
            // Each value is masked to nParts bytes: with nParts 2 the mask is (1 << 16) - 1 =
            // 0xFFFF, so a word of -1 prints as ffff, while an uninitialised item prints as its
            // part count, such as "8u".
            while (block.loadNextItem((address, initialize, value, nParts, type, start) -> memory.put(address,
                    initialize ? Integer.toHexString(value & (1 << 8 * nParts) - 1) : nParts + "u")))
                ;
        }
        StringBuilder text = new StringBuilder();
        memory.subMap(from, to).forEach((address, value) -> text.append(Integer.toHexString(address)).append(':').append(value).append(' '));
        return text.toString().trim();
    }

    /** Assembles a wrong program, whose errors the assembler shows in a dialog. */
    String errors(String source) {
        // Assembling runs off the test thread because an error dialog can hold that call until it
        // is closed; each poll closes the dialogs and keeps their text, until some text exists and
        // the call has returned null.
        CompletableFuture<CompiledProgram> program = CompletableFuture.supplyAsync(() -> assemble(source));
        StringBuilder messages = new StringBuilder();
        assertTrue(waitFor(() -> messages.append(closeDialogs()).length() > 0 && program.isDone(), 10000));
        assertNull(program.join());
        return messages.toString();
    }

    @Test
    void assemblesDirectivesLabelsExpressionsAndEachFamilyOfInstructions() throws Exception {
        CompiledProgram program = assemble(PROGRAM);

        assertEquals("0:cc80 2:dc04 4:c100 6:d102 8:c205 a:c000 c:300d e:cf0a 10:f002 12:c400 14:d4a0 16:9040 18:7541 "
                + "1a:b061 1c:6962 1e:6560 20:1001 22:6260 24:c70b 26:2fff 28:ba30 2a:7310 2c:5003 2e:5112 30:5421 "
                + "32:11fb 34:bb30 36:400 38:b116 3a:b812 3c:5c13 3e:105 40:6b00 42:0 44:701 46:b401", memory(program, 0, 0x100));
        // TABLE 4 shows as "8u" at 212 and STACK 40H as "128u" at 400: 0x40 two-byte items make
        // 128 parts, which puts sp_top at 0x400 + 0x80 = 0x480.
        assertEquals("200:1 202:2 204:3 206:4 208:ffff 20a:0 20c:73 20d:75 20e:6d 20f:3d 210:0 212:8u 21a:0 400:128u",
                memory(program, 0x100, 0x1000));
        StringBuilder symbols = new StringBuilder();
        for (int i = 0; i < program.getNSymbols(); i++)
            symbols.append(program.getSymbolNamesArray()[i]).append('=').append(Integer.toHexString(program.getSymbolValuesArray()[i] & 0xFFFF))
                    .append(program.getSymbolTypesArray()[i]).append(' ');
        // (N*2)+1 with N = 5 gives 11, written as b, and is listed as a symbol of type EXPR.
        assertEquals("N=5EQU OUTPORT=a000EQU numbers=200LABEL result=20aLABEL msg=20cLABEL buffer=212LABEL flag=21aLABEL "
                + "sp_top=480LABEL start=0LABEL even=24LABEL halt=26LABEL sum=28LABEL loop=2aLABEL (N*2)+1=bEXPR ", symbols.toString());
    }

    @Test
    void aBadLineIsReportedWithItsNumberAndMessage() {
        // Each call assembles the source again; its third line lacks the comma between the
        // operands.
        assertTrue(errors("PLACE 0\nMOV R1, 2\nMOV R1 R2\n").startsWith("In file - "), "a syntax error names the file");
        assertTrue(errors("PLACE 0\nMOV R1, 2\nMOV R1 R2\n").contains("line 3: "));
        // Both error texts are joined so that one string must hold every expected message: the
        // line numbers with their source lines, the undefined label in angle brackets, and the
        // first definition of the duplicated x.
        String errors = errors("PLACE 0\nADD R1, 9\nJMP nowhere\n") + errors("PLACE 0\nx: NOP\nx: NOP\nPLACE 3\nNOP\n");
        for (String error : new String[] {"line 2:ADD R1, 9", "line 3:JMP nowhere", "<nowhere>", "line 3:x:", "Previously defined in line 2", "line 4:PLACE 3"})
            assertTrue(errors.contains(error), error + " in " + errors);
    }
}
