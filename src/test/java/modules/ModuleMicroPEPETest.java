/*
 * Checks a micro-programmed PEPE-16 against the plain PEPE-16 and tests its parts on their own.
 * The main test builds a circuit with a processor and a RAM and saves it. It runs the circuit,
 * checks the microcode, mapping and cache tables of the simulation window, then reruns the saved
 * text with the processor class swapped, and requires identical registers and result. The other
 * tests wire the ALU, register bank and caches to arrays and lambdas and clock them by hand. Each
 * hand-clocked cycle samples outputs first, then calls write() and then update().
 */
package modules;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import core.AbstractGui;

import guis.MicroPepe.CacheTableModel;
import guis.MicroPepe.MappingMemModel;
import guis.MicroPepe.MicrocodeTableModel;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.JTable;

import modules.MicroPepe.PepeAlu;
import modules.MicroPepe.ILatch;
import modules.MicroPepe.IValue;
import modules.MicroPepe.PepeCodeCache;
import modules.MicroPepe.PepeDataCache;
import modules.MicroPepe.PepeMicroCode;
import modules.MicroPepe.PepeRegisterBank;

import org.junit.jupiter.api.Test;

import pins.Pin.FixedStatus;

/** The micro-programmed PEPE-16 runs PEPE-16 programs through its microcode and mapping ROM. */
class ModuleMicroPEPETest {

    /**
     * The loop adds the five table words 1 to 5 into R0, giving 15, and the call to double makes
     * it 30. That value is stored in result, which lies just past the table's ten bytes at 100AH,
     * where run reads it. The program then spins in the halt loop.
     */
    static final String PROGRAM = String.join("\n",
        "        PLACE 1000H",
        "table:  WORD 1, 2, 3, 4, 5",
        "result: WORD 0",
        "        STACK 8",
        "sp_top:",
        "        PLACE 0",
        "        MOV R0, 11H",      // code and data caches on, with 4 sets each
        "        MOV RCCI, R0",
        "        MOV RCCD, R0",
        "        MOV SP, sp_top",
        "        MOV R1, table",
        "        MOV R2, 5",
        "        MOV R0, 0",
        "loop:   MOV R3, [R1]",
        "        ADD R0, R3",
        "        ADD R1, 2",
        "        SUB R2, 1",
        "        JNZ loop",
        "        CALL double",
        "        MOV [result], R0",
        "halt:   JMP halt",
        "double: PUSH R1",
        "        MOV R1, R0",
        "        ADD R0, R1",
        "        POP R1",
        "        RET", "");

    /** Runs a circuit file with a processor and a RAM until the program halts; returns its registers and result. */
    static int[] run(File circuit) {
        load(circuit);
        simulate();
        // The lookup goes by the name MicroPEPE-16 and is typed as ModulePEPE16, so it serves both
        // circuit files: the replace at the end of the main test changes only the class name, not
        // this name.
        ModulePEPE16 pepe = module("MicroPEPE-16", ModulePEPE16.class);
        ModuleRAM ram = module("RAM", ModuleRAM.class);
        // The array holds registers 0 to 15 in entries 0 to 15 and the result word in entry 16.
        int[] state = new int[17];
        // Each poll, for up to 20000, overwrites the snapshot, so the returned array comes from
        // the poll where the result was 30 and the program counter sat on halt.
        assertTrue(waitFor(() -> {
            // No snapshot is taken until the loaded program is valid.
            if (!pepe.isLoadedProgramValid())
                return false;
            for (int i = 0; i < 16; i++)
                state[i] = pepe.getRegister(i);
            state[16] = ram.getAddressableData().getValue(0x100A, 2, true);
            return state[16] == 30 && pepe.getProgramCounter() ==
                pepe.getProgramTableModel().getCompiledProgram().getAddressOfLabel("halt");
        }, 20000), closeDialogs());
        return state;
    }

    @Test
    void runsAProgramThroughItsMicrocodeToThePepe16Result() throws Exception {
        File circuit = file("micro.cir", "{ \"modules\" : [ ] }");
        load(circuit);
        ModuleMicroPEPE pepe = (ModuleMicroPEPE) drop("ModuleMicroPEPE", 100, 100);
        ModuleRAM ram = (ModuleRAM) drop("ModuleRAM", 500, 100);
        // Each named bus pin of the processor is wired to the RAM pin of the same name.
        for (String pin : new String[] {"ADDRESS", "DATA", "RD", "WR", "SWA"})
            wire(pin(pepe, pin), pin(ram, pin));
        fix(pepe, "RESET", FixedStatus.FIXED_1);
        File program = file("micro.asm", PROGRAM);
        onEdt(() -> pepe.setProgramFilePathName(program.getPath()));
        onEdt(() -> gui().saveCircuit());
        // The saved text is reused below to build the plain PEPE-16 circuit.
        String text = Files.readString(circuit.toPath());

        int[] micro = run(circuit);
        ModuleMicroPEPE micropepe = module("MicroPEPE-16", ModuleMicroPEPE.class);
        onEdt(() -> micropepe.getSimGui().setVisible(true));
        settle();
        // The pane is picked because it has a Microcode tab; the other expected tabs are then
        // checked on that same pane.
        JTabbedPane tabs = onEdt(() -> find(micropepe.getSimGui().getContentPane(), JTabbedPane.class,
            pane -> pane.indexOfTab("Microcode") >= 0));
        for (String tab : new String[] {"Mapping ROM", "Normal Schematic", "Code Cache"})
            assertTrue(tabs.indexOfTab(tab) >= 0, tab);
        List<JTable> tables = onEdt(() -> findAll(tabs, JTable.class));
        onEdt(() -> {
            for (JTable table : tables) {
                // Only the microcode table whose column 3 is SEL_A is checked; other tables may
                // share this model.
                if (table.getModel() instanceof MicrocodeTableModel && table.getColumnName(3).equals("SEL_A")) {
                    // the row of the micro-PC is coloured: the halt loop fetches, maps and jumps
                    int row = 0;
                    // Rows are scanned by rendering column 1 until the background is the
                    // selected-row colour.
                    while (table.prepareRenderer(table.getCellRenderer(row, 1), row, 1).getBackground() !=
                            AbstractGui.SELECTED_ROW_COLOR)
                        row++;
                    assertTrue(List.of("m_BSC1", "m_BSC2", "m_JMP").contains(table.getValueAt(row, 1)));
                } else if (table.getModel() instanceof MappingMemModel) {
                    // Row 50H of the mapping ROM is expected to name m_ADD.
                    assertEquals("m_ADD", table.getValueAt(0x50, 1));
                } else if (table.getModel() instanceof CacheTableModel) {
                    // the instruction JMP halt (2FFFH) is in a valid line of the code cache
                    boolean cached = false;
                    for (int row = 0; row < table.getRowCount(); row++)
                        cached |= table.getValueAt(row, 1).equals("1") && table.getValueAt(row, 4).equals("2FFF");
                    assertTrue(cached);
                }
            }
        });

        // The same circuit text is run with the plain processor class, and all 16 registers plus
        // the result must match the microcoded run.
        int[] pepe16 = run(file("pepe16.cir", text.replace("ModuleMicroPEPE", "ModulePEPE16")));
        design();
        assertArrayEquals(pepe16, micro);
    }

    @Test
    void theAluFlagsGoToTheREBitsThatTheMicroinstructionSelects() {
        int[] registers = new int[16], fields = new int[32], operands = new int[2];
        PepeRegisterBank bank = new PepeRegisterBank(registers, new int[6]);
        PepeAlu alu = new PepeAlu();
        // The ALU takes A and B from operands, RE from register 13, and microinstruction fields
        // from the fields array.
        alu.setValues(() -> operands[0], () -> operands[1], () -> registers[13], null, null, i -> fields[i], bank);
        // The bank receives the ALU output and ENTR_RE, so flags computed by the ALU can reach RE
        // when the bank writes.
        bank.setValues(i -> fields[i], () -> 0, alu.getSAIDA_ALU(), alu.getENTR_RE(), () -> 0);
        // {OP_ALU, A, B, flags ZNCV}
        int[][] cases = {{alu.ADD, 0x7FFF, 1, 0xA}, {alu.ADD, 0xFFFF, 1, 0x5}, {alu.SUB, 0, 1, 0x6},
            {alu.SUB, 0x7FFF, 0xFFFF, 0xE}, {alu.AND, 0xF0, 0xF00, 0x1}};
        for (int[] c : cases) {
            fields[PepeMicroCode.OP_ALU] = c[0];
            operands[0] = c[1];
            operands[1] = c[2];
            alu.update();
            assertEquals(c[3], alu.getENTR_RE().get() & 0xF, Integer.toHexString(c[1]));
        }
        // SEL_RE = ZN writes Z and N only: the carry set in RE stays
        registers[13] = 0x104;
        fields[PepeMicroCode.SEL_RE] = 2;
        bank.write();
        bank.update();
        assertEquals(0x105, registers[13]);
    }

    @Test
    void theCodeCacheMissesReadsTheMemoryAndThenHits() {
        // RCCI: code cache on, 4 sets of one word in one way
        PepeRegisterBank bank = new PepeRegisterBank(new int[16], new int[] {0, 0, 0x11, 0, 0, 0});
        PepeCodeCache cache = new PepeCodeCache();
        int[] address = new int[1];
        // The memory answers A000H OR the requested address, so each returned word shows which
        // address was read.
        cache.setValues(() -> address[0], () -> 0, () -> 0xA000 | cache.getI_MEM_BARR_END().get(),
            null, null, null, null, bank, bank);
        cache.reset();
        // {address, clock cycles until the word is there}: 100H and 108H share a set
        int[][] fetches = {{0x100, 2}, {0x102, 2}, {0x100, 1}, {0x108, 2}, {0x102, 1}, {0x100, 2}};
        for (int[] fetch : fetches) {
            address[0] = fetch[0];
            int cycles = 0, ok, word;
            // ok and the word are sampled before write and update, so the cycle that reports a hit
            // is counted. The loop stops after 10 cycles.
            do {
                cycles++;
                ok = cache.getI_OK().get();
                word = cache.getI_SAIDA().get();
                cache.write();
                cache.update();
            } while (ok == 0 && cycles < 10);
            assertEquals(fetch[1], cycles, Integer.toHexString(fetch[0]));
            assertEquals(0xA000 | fetch[0], word);
        }
    }

    @Test
    void withVirtualMemoryThePageTableIsReadWhenTheCachesAreOffAndAReadOnlyPageRefusesAWrite() {
        // virtual memory on (RCMV), page table at 2000H (RTP); the memory answers in the cycle after a request
        int[] requested = {-1};
        boolean[] readOnly = {false};
        // Any call to set on this latch marks a refused access; reset does nothing.
        ILatch latch = new ILatch() {
            public void set() { readOnly[0] = true; }
            public void reset() { }
        };
        // code cache off, code pages of 256 bytes: the entry 21H of page 1 maps 104H to 2104H
        PepeRegisterBank bank = new PepeRegisterBank(new int[16], new int[] {0, 0, 0, 1, 0x2000, 0});
        PepeCodeCache code = new PepeCodeCache();
        IValue codeAddress = code.getI_MEM_BARR_END();
        // This signal is 1 while an access asks for an address that was not requested in the
        // previous cycle. It drops to 0 once the same address was requested the cycle before, so
        // each memory read takes one extra cycle.
        code.setValues(() -> 0x104, () -> code.getI_ACESSO().get() != 0 && requested[0] != codeAddress.get() ? 1 : 0,
            () -> codeAddress.get() == 0x2002 ? 0x21 : 0xA000 | codeAddress.get(), latch, latch, latch, latch, bank, bank);
        code.reset();
        int cycles = 0, ok, word;
        do {
            cycles++;
            ok = code.getI_OK().get();
            word = code.getI_SAIDA().get();
            code.write();
            // The request is recorded between write and update, so the next cycle's signal
            // compares against it.
            requested[0] = code.getI_ACESSO().get() != 0 ? codeAddress.get() : -1;
            code.update();
        } while (ok == 0 && cycles < 10);
        assertEquals(0xA104, word, "the instruction at 2104H");

        // data cache off, then on; data pages of 32 bytes: the entry 101H of page 8 maps 104H to 2004H, bit 3 makes it read-only
        for (int cacheOn = 0; cacheOn < 2; cacheOn++) {
            // The read pass runs with the data cache off and the write pass with it on. write is a
            // copy of cacheOn so the lambdas can use it.
            int write = cacheOn;
            PepeRegisterBank dataBank = new PepeRegisterBank(new int[16], new int[] {0, cacheOn, 0, 1, 0x2000, 0});
            PepeDataCache data = new PepeDataCache();
            IValue dataAddress = data.getD_MEM_BARR_END();
            data.setValues(i -> i == (write == 1 ? PepeMicroCode.D_ESCR : PepeMicroCode.D_LE) ? 1 : 0, () -> 0x104, () -> 0x55,
                () -> data.getD_ACESSO().get() != 0 && requested[0] != dataAddress.get() ? 1 : 0,
                () -> dataAddress.get() == 0x2010 ? 0x101 | write << 3 : 0xA000 | dataAddress.get(),
                latch, null, null, null, null, null, dataBank, dataBank);
            data.reset();
            // Clearing the request keeps the last address of the previous pass from counting as
            // already requested.
            requested[0] = -1;
            cycles = 0;
            do {
                cycles++;
                ok = data.getD_OK().get();
                word = data.getD_SAIDA().get();
                data.write();
                requested[0] = data.getD_ACESSO().get() != 0 ? dataAddress.get() : -1;
                data.update();
            } while (ok == 0 && !readOnly[0] && cycles < 10);
            if (write == 0)
                assertEquals(0xA004, word, "the word read at 2004H");
        }
        // Only the latch sets this flag, and only the write pass makes the page read-only.
        assertTrue(readOnly[0], "a write to a read-only page");
    }
}
