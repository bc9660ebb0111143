/*
 * Tests the PEPE-8, either built alone for its assembler or dropped into a circuit with a PROM for
 * instructions, a RAM and an output peripheral. Assembled programs are compared as lists of
 * instruction words taken from the first program block, both straight from the compiler and after
 * a JSON save and reload. The circuit test runs a program to a breakpoint and steps once. The
 * error test checks that the dialog for each bad program names the failing line.
 */
package modules;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import compiler.CompiledProgram;
import compiler.ProgramBlock;

import core.Module;
import core.SimulationStatusInformation.SimulationStatus;

import pins.Pin;
import pins.Pin.FixedStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The PEPE-8 processor: its assembler, a program run in a circuit, and the errors of bad programs.
 */
class ModulePEPE8Test {

    @AfterEach
    void leave() {
        design();
    }

    /**
     * Builds a processor on the event dispatch thread outside any circuit, for tests that only use
     * its assembler.
     */
    static ModulePEPE8 pepe() {
        gui();
        return onEdt(() -> new ModulePEPE8());
    }

    static List<Integer> instructions(CompiledProgram program) {
        // Only the first block is read, and only its instruction commands are kept, so other
        // command types never enter the list.
        ProgramBlock block = program.getProgramBlocksArray()[0];
        List<Integer> words = new ArrayList<>();
        for (int i = 0; i < block.getNCommands(); i++) {
            if (block.getCommandTypesArray()[i] == ProgramBlock.ProgramCommandTypes.INSTRUCTION_COMMAND) {
                words.add(block.getArgumentsArray()[i]);
            }
        }
        return words;
    }

    @Test
    void assemblesAndSavesBinary() throws Exception {
        ModulePEPE8 pepe = pepe();
        File asm = file("asm8.asm", "N EQU 3\nOUT EQU 80H\nstart: LD N\n ST [OUT]\n ADD (N*2)+1\n AND 1010B\n"
                + " OR [OUT] ; comment\n JN start\n WAIT\n NOP\n JZ start\n JMP start\n");
        CompiledProgram program = pepe.compileProgramFile(asm);
        // The low byte of each word carries the operand: 03 from N = 3, 80 from OUT, 07 from
        // (N*2)+1 and 0A from 1010B; the jumps to start carry 00.
        List<Integer> words = Arrays.asList(0x003, 0x280, 0x307, 0x70A, 0xA80, 0xD00, 0xE00, 0xC00, 0xB00);
        assertEquals(words, instructions(program));
        // The constant expression becomes a symbol of its own, named by its text, after N, OUT and
        // start, with value 7.
        assertEquals(Arrays.asList("N", "OUT", "start", "(N*2)+1"), Arrays.asList(program.getSymbolNamesArray()).subList(0, 4));
        assertEquals(7, program.getSymbolValuesArray()[3]);
        ProgramBlock block = program.getProgramBlocksArray()[0];
        assertEquals("ST [OUT]", pepe.getDisassembledMnemonic(block, 1) + " " + pepe.getDisassembledArguments(block, 1));
        assertEquals(6, block.getAddressesArray()[block.getNCommands() - 3]);

        // saved as the "Save binary" button does, then loaded as "Load bin" does
        File cod = new File(home(), "asm8.cod");
        // Try-with-resources closes the generator, so the file is complete before it is read back.
        try (JsonGenerator jGen = new JsonFactory().createGenerator(cod, JsonEncoding.UTF8)) {
            program.save(jGen);
        }
        assertEquals(words, instructions(new CompiledProgram(pepe, new SJsonParser(cod))));
    }

    static void connect(Module from, String fromPin, Module to, String toPin) {
        wire(pin(from, fromPin), pin(to, toPin));
    }

    @Test
    void runsProgramInCircuit() {
        clear();
        ModulePEPE8 pepe = (ModulePEPE8) drop("ModulePEPE8", 300, 150);
        Module prom = drop("ModulePROM", 60, 150);
        Module ram = drop("ModuleRAMInOut", 600, 100);
        Module out = drop("ModuleOutputPeripheral", 600, 400);
        // The PROM holds 12-bit elements, wide enough for the instruction words seen above.
        onEdt(() -> prom.changeElementNBits(12));
        connect(pepe, "ADDR_INSTR", prom, "ADDRESS");
        connect(prom, "DATA_OUT", pepe, "INSTR_IN");
        connect(pepe, "ADDRESS", ram, "ADDRESS");
        connect(pepe, "DATA_OUT", ram, "DATA_IN");
        connect(ram, "DATA_OUT", pepe, "DATA_IN");
        connect(pepe, "WR", ram, "WR");
        connect(pepe, "WR", ram, "OE");
        connect(pepe, "DATA_OUT", out, "DATA_IN");
        connect(pepe, "WR", out, "WR");
        fix(pepe, "RESET", FixedStatus.FIXED_1);
        fix(prom, "CS", FixedStatus.FIXED_0);
        fix(prom, "RD", FixedStatus.FIXED_0);
        fix(out, "OE", FixedStatus.FIXED_1);
        // VAR counts down from 3 to 0, then A becomes F0H AND 3CH = 30H, OR 5 = 35H, plus VAR =
        // 35H, minus 40H = F5H, which is negative, so JN skips LD 0 and reaches neg.
        File asm = file("run8.asm", "OUT EQU 80H\nVAR EQU 10H\n LD 3\n ST [VAR]\n"
                + "loop: LD [VAR]\n SUB 1\n ST [VAR]\n JZ done\n JMP loop\n"
                + "done: LD 0F0H\n AND 3CH\n OR 5\n ADD [VAR]\n SUB 40H\n JN neg\n LD 0\n"
                + "neg: ST [OUT]\nhalt: JMP halt\n");
        onEdt(() -> pepe.setProgramFilePathName(asm.getPath()));
        simulate();
        assertTrue(waitFor(() -> pepe.getSimulationStatus() == SimulationStatus.READY, 5000), closeDialogs());
        // a clock source chosen with the keyboard (an event without modifiers) takes effect, and Cancel takes it back
        JComboBox<String> clockSource = pepe.getSimGui().getSimulationToolBar().getClockSourceComboBox();
        onEdt(() -> clockSource.setSelectedItem("External"));
        assertTrue(pepe.isCurrentClockExternal());
        click(pepe.getSimGui(), "Cancel");
        assertFalse(pepe.isCurrentClockExternal());
        assertEquals("Internal", clockSource.getSelectedItem());
        Pin port = out.getPinByName("OUT_PORT");

        // runs to the breakpoint at "neg", then steps over the output
        onEdt(() -> pepe.toggleBreakpoint(14, true));
        onEdt(() -> pepe.getSimGui().startAction());
        assertTrue(waitFor(() -> pepe.getSimulationStatus() == SimulationStatus.PAUSED, 10000), "status " + pepe.getSimulationStatus());
        assertEquals(0xF5, pepe.getRegisterA());
        assertEquals(14, pepe.getProgramCounter());
        // The port is still 0 because the store at neg has not yet run.
        assertEquals(0, port.getPinValue());
        onEdt(() -> pepe.getSimGui().stepSimulation());
        // The step runs that store, so the port shows F5H and the PC moves on to halt at 15.
        assertTrue(waitFor(() -> port.getPinValue() == 0xF5 && pepe.getProgramCounter() == 15, 5000), "port " + port.getPinValue());
    }

    @Test
    void reportsBadLinesWithTheirNumbers() {
        ModulePEPE8 pepe = pepe();
        // LD takes a constant in [-128, 255] and ST an address in [0, 255], so 300 and -1 each
        // fall outside.
        String[][] cases = {
            {" NOP\n LD\n NOP\n", "line 2: "},
            {" NOP\n NOP\n LD 300\n", "line 3:LD 300\n\t Error: Constant out of bounds: [ -128, 255 ]"},
            {" ST [-1]\n", "line 1:ST [-1]\n\t Error: Constant out of bounds: [ 0, 255 ]"},
            {" JMP nowhere\n", "line 1:nowhere\n\t Error: <nowhere> is never defined."},
            {"a: NOP\na: NOP\n", "line 2:a:\n\t Error: Duplicate definition of <a>. Previously defined in line 1."},
        };
        for (String[] c : cases) {
            File asm = file("bad8.asm", c[0]);
            // A bad program makes compileProgramFile return null and report the error in a dialog.
            assertNull(onEdt(() -> pepe.compileProgramFile(asm)));
            // A one-element array lets the lambda keep the text of the dialogs it closed.
            String[] message = {""};
            assertTrue(waitFor(() -> !(message[0] = closeDialogs()).isEmpty(), 5000));
            assertTrue(message[0].contains(c[1]), message[0]);
        }
    }
}
