/*
 * Each test builds a PEPE-16 wired to a RAM through the same-named ADDRESS, DATA, RD, WR and SWA
 * pins, writes a program file, sets its path through the processor's configuration dialog and
 * starts the simulation. Completion is checked by polling: haltedWith waits until the program
 * counter sits on the "halt" label while R0 and the RAM word at "result" both hold the expected
 * value. Label addresses are read from the program the processor itself compiled. The program
 * table of the simulation window is read through its renderers, so the assertions check what is
 * displayed. Each test ends in leave, which closes any open dialog and returns to design mode.
 */
package modules;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import cynoTor.SimGuiPEPE16;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pins.Pin;

/** A PEPE-16 with a RAM on its bus runs the programs set in its configuration, as its simulation window shows. */
class ModulePEPE16Test {

    /** Sums a table of five words into R0 and into the word "result". */
    static final String SUM = "N       EQU 5\n"
            + "        PLACE 1000H\n"
            + "table:  WORD 1, 2, 3, 4, 5\n"
            + "result: WORD 0\n"
            + "        PLACE 0\n"
            + "start:  MOV R1, table\n"
            + "        MOV R2, N\n"
            + "        MOV R0, 0\n"
            + "loop:   MOV R3, [R1]\n"
            + "        ADD R0, R3\n"      // line 10
            + "        ADD R1, 2\n"
            + "        SUB R2, 1\n"
            + "        JNZ loop\n"
            + "        MOV [result], R0\n"
            + "halt:   JMP halt\n";

    /**
     * Set by circuit and read by the helpers and assertions below, so circuit must run first in
     * every test.
     */
    ModulePEPE16 pepe;
    ModuleRAM ram;

    /** Draws a PEPE-16 with a RAM on its bus and sets its program. */
    void circuit(File program, boolean autoStart) {
        clear();
        pepe = (ModulePEPE16) drop("ModulePEPE16", 100, 100);
        ram = (ModuleRAM) drop("ModuleRAM", 500, 100);
        for (String pin : new String[] {"ADDRESS", "DATA", "RD", "WR", "SWA"})
            wire(pepe.getPinByName(pin), ram.getPinByName(pin));
        // The path goes into the first text area found empty in the configuration dialog, and
        // "Apply & close" commits it.
        JDialog config = dialog(() -> pepe.getConfigGui().setVisible(true));
        onEdt(() -> find(config, JTextArea.class, text -> text.getText().isEmpty()).setText(program.getPath()));
        click(config, "Apply & close");
        // The breakpoint test passes false so it can set its breakpoint once the processor is
        // ready and press Start itself.
        onEdt(() -> pepe.setAutoStart(autoStart));
    }

    /**
     * Labels are resolved in the program the processor holds, so they follow whichever file,
     * source or binary, was loaded last.
     */
    int address(String label) {
        return pepe.getProgramTableModel().getCompiledProgram().getAddressOfLabel(label);
    }

    SimGuiPEPE16 window() {
        onEdt(() -> pepe.getSimGui().setVisible(true));
        settle();
        return pepe.getSimGui();
    }

    static void press(AbstractButton button) {
        onEdt(() -> button.doClick());
        settle();
    }

    static String cell(JTable table, int row, int column) {
        // Asks the table for the renderer it would paint the cell with, so the text checked is the
        // displayed text and not the model value; the cast assumes a JLabel renderer.
        return onEdt(() -> ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText());
    }

    boolean haltedWith(int sum) {
        // Polls for up to 10000 ms; for SUM the expected value is 1 + 2 + 3 + 4 + 5 = 15, and
        // requiring the RAM word at "result" as well shows the final store reached memory and not
        // only the register.
        return waitFor(() -> pepe.isRunning() && pepe.getProgramCounter() == address("halt") && pepe.getRegister(0) == sum
            && ram.getAddressableData().getValue(address("result"), 2, true) == sum, 10000);
    }

    @AfterEach
    void leave() {
        closeDialogs();
        design();
    }

    @Test
    void runsTheAssembledProgramSetInItsConfiguration() {
        circuit(file("sum.asm", SUM), true);
        simulate();

        // The message argument calls closeDialogs, so any dialog still open is closed and its text
        // becomes the failure message.
        assertTrue(haltedWith(15), closeDialogs());
        assertEquals(15, ram.getAddressableData().getValue(address("result"), 2, true));
        JTable program = window().getProgramTable();
        // Row 13 of the zero-based table is the fourteenth source line, the store into "result",
        // shown with its leading spaces; row 14, column 1 shows the halt address in the
        // processor's hex format.
        assertEquals("        MOV [result], R0", cell(program, 13, 3));
        assertEquals(pepe.getAddressHexString(address("halt")), cell(program, 14, 1));

        // the RESET input holds the processor only when it is active; left unconnected it is inactive
        design();
        // Fixed to 0, the input is active, so after simulate the processor must stay not ready.
        fix(pepe, "RESET", Pin.FixedStatus.FIXED_0);
        simulate();
        assertTrue(pepe.isNotReady());
    }

    @Test
    void aBreakpointStopsTheProgramAtItsLineAndStepExecutesOneInstruction() {
        circuit(file("sum.asm", SUM), false);
        simulate();
        // Without auto-start the test waits until the processor is ready; the failure message
        // carries its status and the request it is executing.
        assertTrue(waitFor(() -> pepe.isReady(), 10000), pepe.getSimulationStatus() + " " + pepe.getRequestBeingExecuted() + " " + closeDialogs());
        SimGuiPEPE16 window = window();
        JTable program = window.getProgramTable();
        onEdt(() -> {
            // Row 9 is the tenth source line, "ADD R0, R3", and column 2 holds its breakpoint
            // mark; the click lands 2 pixels inside that cell.
            Rectangle breakpoint = program.getCellRect(9, 2, true);
            program.dispatchEvent(new MouseEvent(program, MouseEvent.MOUSE_CLICKED, 0, 0, breakpoint.x + 2, breakpoint.y + 2, 1, false, MouseEvent.BUTTON1));
        });
        // The filled circle in that cell shows that the breakpoint is set.
        assertEquals("\u25CF", cell(program, 9, 2));

        press(window.getSimulationToolBar().getStartButton());
        // The break comes before ADD runs on the first pass, which is why R0 is still 0.
        assertTrue(waitFor(() -> pepe.isPaused(), 10000), closeDialogs());
        int add = pepe.getProgramCounter();
        assertEquals(10, pepe.getProgramTableModel().getSourceLineFromAddress(add));
        assertEquals(0, pepe.getRegister(0));

        press(window.getSimulationToolBar().getPauseStepButton());
        // A single step runs that ADD, so the PC moves on by one two-byte instruction and R0 takes
        // the first table word, 1.
        assertTrue(waitFor(() -> pepe.getProgramCounter() == add + 2 && pepe.isPaused(), 10000), pepe.getSimulationStatus() + " " + pepe.getProgramCounter() + " " + add + closeDialogs());
        assertEquals(1, pepe.getRegister(0));
    }

    @Test
    void aBinaryProgramLoadsAndRunsTheSameWay() throws Exception {
        File source = file("sum.asm", SUM);
        circuit(source, true);
        // The compiled source is written as JSON into the test home and then replaces the source
        // path, so the run loads the binary form; the generator is closed first so the file is
        // complete.
        File binary = new File(home(), "sum.cod");
        JsonGenerator json = new JsonFactory().createGenerator(binary, JsonEncoding.UTF8);
        pepe.compileProgramFile(source).save(json);
        json.close();
        onEdt(() -> pepe.setProgramFilePathName(binary.getPath()));
        simulate();

        assertTrue(haltedWith(15), closeDialogs());
        assertEquals(15, ram.getAddressableData().getValue(address("result"), 2, true));
    }

    @Test
    void aProgramThatCannotBeLoadedIsRefusedAndLeavesTheProcessorFree() {
        // The .cod file holds JSON cut off after a field name, so parsing fails with an
        // end-of-input error.
        circuit(file("bad.cod", "{ \"comment\" : "), false);
        simulate();
        StringBuilder seen = new StringBuilder();
        // seen keeps the text of every dialog closed while polling, so a message closed on an
        // earlier poll still counts.
        assertTrue(waitFor(() -> seen.append(closeDialogs()).indexOf("end-of-input") >= 0, 10000), seen + " " + pepe.getSimulationStatus() + " " + controller().isSimulationRunning() + " " + pepe.getRequestBeingExecuted());
        // PLACE 100H leaves nothing at address 0, so this program is reported as having no
        // instruction at that address.
        File noBoot = file("noboot.asm", "PLACE 100H\nNOP\n");
        onEdt(() -> pepe.loadProgram(noBoot.getPath(), false));
        assertTrue(waitFor(() -> closeDialogs().contains("no instruction at that address"), 10000));
        // A full second without reaching ready shows that the refused program did not start.
        assertFalse(waitFor(() -> pepe.isReady(), 1000));
        // A good program still loads afterwards, showing the failed loads left the processor free.
        onEdt(() -> pepe.loadProgram(file("sum.asm", SUM).getPath(), false));
        assertTrue(waitFor(() -> pepe.isReady(), 10000), pepe.getSimulationStatus() + " " + pepe.getRequestBeingExecuted() + " " + closeDialogs());
    }

    @Test
    void aClockOnAnInterruptPinRunsItsRoutine() {
        // SP is set to the label after the STACK reservation at 1000H and BTE to a table whose one
        // entry is count; EI0 and EI enable interrupt 0 before the program idles at halt.
        circuit(file("count.asm", "        PLACE 1000H\n"
                + "        STACK 10H\n"
                + "stack:\n"
                + "        PLACE 0\n"
                + "        MOV SP, stack\n"
                + "        MOV BTE, vectors\n"
                + "        EI0\n"
                + "        EI\n"
                + "halt:   JMP halt\n"
                + "count:  ADD R5, 1\n"
                + "        RFE\n"
                + "vectors: WORD count\n"), true);
        ModuleRealTimeClock clock = (ModuleRealTimeClock) drop("ModuleRealTimeClock", 100, 400);
        wire(clock.getPinByName("CLOCK_OUT"), pepe.getPinByName("INT0"));
        onEdt(() -> clock.setAutoStart(true));
        simulate();

        // Each run of count adds 1 to R5, so the wait passes only once the routine has run more
        // than once.
        assertTrue(waitFor(() -> pepe.getRegister(5) >= 2, 10000), closeDialogs());
    }

    /** Adds 1 to R0 when 8000H - 1 gives no borrow and 2 when 0 - 1 gives one, then stores R0 in "result". */
    static final String BORROWS = "        PLACE 1000H\n"
            + "result: WORD 0\n"
            + "        PLACE 0\n"
            + "        MOV R0, 0\n"
            + "        MOV R1, 8000H\n"
            + "        MOV R3, 1\n"
            + "        CMP R1, R3\n"
            + "        JC next\n"
            + "        ADD R0, 1\n"
            + "next:   MOV R2, 0\n"
            + "        CMP R2, R3\n"
            + "        JNC store\n"
            + "        ADD R0, 2\n"
            + "store:  MOV [result], R0\n"
            + "halt:   JMP halt\n";

    @Test
    void aSubtractionSetsTheCarryOnlyWhenItBorrows() {
        circuit(file("borrows.asm", BORROWS), true);
        simulate();

        // 8000H - 1 needs no borrow, so JC falls through and R0 becomes 1; 0 - 1 borrows, so JNC
        // falls through and R0 becomes 1 + 2 = 3.
        assertTrue(haltedWith(3), pepe.getRegister(0) + closeDialogs());
    }

    @Test
    void onAnExternalClockTheProgramRunsOnAfterItWritesRcn() {
        // The program writes 100H into RCN once and then loops on adding 1 to R5, with no halt
        // label.
        circuit(file("rcn.asm", "        MOV R1, 100H\n"
                + "        MOV RCN, R1\n"
                + "loop:   ADD R5, 1\n"
                + "        JMP loop\n"), true);
        ModuleSimulationTimeClock clock = (ModuleSimulationTimeClock) drop("ModuleSimulationTimeClock", 100, 400);
        wire(clock.getPinByName("CLOCK_OUT"), pepe.getPinByName("CLOCK_IN"));
        onEdt(() -> {
            clock.setAutoStart(true);
            // With the clock made external, the processor is paced by the simulation-time clock
            // wired to CLOCK_IN.
            pepe.setClockExternal(true);
        });
        simulate();

        // R5 reaching 2 shows the loop kept running after the write to RCN.
        assertTrue(waitFor(() -> pepe.getRegister(5) >= 2, 10000), pepe.getRegister(5) + closeDialogs());
    }
}
