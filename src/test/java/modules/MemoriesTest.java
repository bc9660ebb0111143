/*
 * Tests three memory modules inside a running circuit and through the windows of their simulation
 * views. A hex input and toggle buttons drive a RAM with one data pin and a RAM with separate
 * data-in and data-out pins, writing the same words into both. Hex outputs show each memory's data
 * output, which must match what was written. Finally the PROM's window fills a range of words,
 * saves them to a file, clears them and loads them back, with chooseFile answering each file
 * dialog.
 */
package modules;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import core.Globals.ApplicationMode;
import core.Module;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pins.Pin.FixedStatus;

/** The memories of the palette keep what the circuit writes, and their windows fill, clear, save and load them. */
class MemoriesTest {

    @AfterEach
    void leave() {
        design();
    }

    /**
     * Reads the whole word at a word address, using as many parts as the memory's word has.
     */
    private static int word(ModuleAbstractMemory memory, int address) {
        return memory.getAddressableData().getValue(address, memory.getAddressableData().getNWordParts(), false);
    }

    private static void chooseFile(JButton button, File file) {
        // The button opens a file chooser dialog; the file is selected and approved on the event
        // thread, and settle waits before returning.
        JDialog chooser = dialog(button::doClick);
        onEdt(() -> {
            JFileChooser fileChooser = find(chooser, JFileChooser.class, c -> true);
            fileChooser.setSelectedFile(file);
            fileChooser.approveSelection();
        });
        settle();
    }

    @Test
    void ramsKeepWhatWasWrittenAndTheMemoryWindowFillsClearsSavesAndLoads() {
        clear();
        ModuleHexaInput data = (ModuleHexaInput) drop("ModuleHexaInput", 20, 20);
        ModuleToggleButtons address = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 150);
        ModuleToggleButtons rd = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 250);
        ModuleToggleButtons wr = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 350);
        ModuleRAM ram = (ModuleRAM) drop("ModuleRAM", 300, 20);
        ModuleRAMInOut ramInOut = (ModuleRAMInOut) drop("ModuleRAMInOut", 300, 300);
        ModulePROM prom = (ModulePROM) drop("ModulePROM", 300, 550);
        // the address and data buses are as wide as the RAM's (the bits that nothing drives read at random)
        onEdt(() -> {
            address.changeElementNBits(16);
            data.changeNHexaDigits(4);
        });
        ModuleHexaOutput[] shown = new ModuleHexaOutput[3];
        // The arrays memories, dataOut and shown are indexed together. The plain RAM's output is
        // its shared DATA pin, and the other two use DATA_OUT.
        Module[] memories = {ram, ramInOut, prom};
        String[] dataOut = {"DATA", "DATA_OUT", "DATA_OUT"};
        for (int i = 0; i < 3; i++) {
            shown[i] = (ModuleHexaOutput) drop("ModuleHexaOutput", 700, 20 + 250 * i);
            wire(pin(memories[i], dataOut[i]), pin(shown[i], "IN"));
            wire(pin(address, "OUT"), pin(memories[i], "ADDRESS"));
            // CS is held at 0 for all three memories, the level at which they respond in this
            // test.
            fix(memories[i], "CS", FixedStatus.FIXED_0);
        }
        wire(pin(data, "OUT"), pin(ram, "DATA"));
        wire(pin(data, "OUT"), pin(ramInOut, "DATA_IN"));
        wire(pin(rd, "OUT"), pin(ram, "RD"));
        wire(pin(wr, "OUT"), pin(ram, "WR"));
        wire(pin(wr, "OUT"), pin(ramInOut, "WR"));
        // the RAM's words have two bytes: its sub-word address pin fixed to 1 takes whole words
        fix(ram, "SWA", FixedStatus.FIXED_1);
        fix(ramInOut, "OE", FixedStatus.FIXED_1);
        // The PROM's RD is fixed to 0, the level at which the test later sees its word on the
        // output.
        fix(prom, "RD", FixedStatus.FIXED_0);
        simulate();
        // RD and WR start at 1, so the plain RAM does not drive DATA while the hex input does.
        toggle(rd, 1);
        toggle(wr, 1);
        onEdt(() -> data.showGui(ApplicationMode.SIMULATION, false, 1));
        JTextField value = onEdt(() -> find(data.getSimGui().getContentPane(), JTextField.class, f -> true));
        // 5 is written at address 2, then 9 at address 0, each with a 0-to-1 pulse on WR. Both
        // RAMs share address, data and WR, so both store the same words.
        for (int a : new int[] {2, 0}) {
            toggle(address, a);
            onEdt(() -> value.setText(a == 2 ? "5" : "9"));
            toggle(wr, 0);
            toggle(wr, 1);
        }
        assertTrue(waitFor(() -> word(ram, 2) == 5 && word(ram, 0) == 9 && word(ramInOut, 2) == 5 && word(ramInOut, 0) == 9, 3000));
        // Address 0 was written last, so the RAM with a separate output shows 9.
        assertTrue(waitFor(() -> shown[1].getValue() == 9, 3000), "RAM (In + Out) reads address 0");

        // the input leaves the data bus (tristate), then the RAM is read
        onEdt(() -> find(data.getSimGui().getContentPane(), JButton.class, b -> b.getText().isEmpty()).doClick());
        // With the hex input released from the bus, RD at 0 lets the plain RAM drive DATA at
        // address 2 without a conflict.
        toggle(address, 2);
        toggle(rd, 0);
        assertTrue(waitFor(() -> shown[0].getValue() == 5 && shown[1].getValue() == 5, 3000), "both RAMs read address 2");

        // the PROM's window fills words 0 to 2 with 7, saves them, clears them, then loads them back
        onEdt(() -> prom.showGui(ApplicationMode.SIMULATION, false, 1));
        javax.swing.JComponent window = prom.getSimGui().getRootPane();
        onEdt(() -> {
            // The fill starts at word 0 and ends at the last address entered, including it.
            find(window, JTextField.class, f -> "Address of the last word to be filled".equals(f.getToolTipText())).setText("2");
            find(window, JTextField.class, f -> "Value to fill the words".equals(f.getToolTipText())).setText("7");
        });
        // Fill asks for confirmation in a dialog, answered with Yes.
        click(dialog(() -> find(window, JButton.class, b -> "Fill".equals(b.getText())).doClick()), "Yes");
        // Word 3 stays 0, so the fill stopped at address 2.
        assertTrue(waitFor(() -> word(prom, 0) == 7 && word(prom, 2) == 7 && word(prom, 3) == 0, 3000));
        assertTrue(waitFor(() -> shown[2].getValue() == 7, 3000), "the PROM reads address 2");
        File saved = new File(home(), "prom.dat");
        chooseFile(find(window, JButton.class, b -> "SaveAs".equals(b.getText())), saved);
        assertTrue(saved.isFile());
        // The last address is entered again before Clear, which also asks for confirmation.
        onEdt(() -> find(window, JTextField.class, f -> "Address of the last word to be filled".equals(f.getToolTipText())).setText("2"));
        click(dialog(() -> find(window, JButton.class, b -> "Clear".equals(b.getText())).doClick()), "Yes");
        assertEquals(0, word(prom, 2));
        chooseFile(find(window, JButton.class, b -> "Load".equals(b.getText())), saved);
        // Loading the saved file restores the 7s that Clear had set to 0.
        assertTrue(waitFor(() -> word(prom, 0) == 7 && word(prom, 2) == 7, 3000), closeDialogs());
    }
}
