/*
 * Holds a simulated memory's words in an int array and keeps an optional Swing table panel in step
 * with writes. The constructors pass all configuration to the superclass. resizeAddressableWords
 * allocates or drops the array, setRawWord stores a word and queues a refresh of its table row,
 * and fillWordArray rewrites every word before refreshing the whole table. initTransientData
 * clears both the array and the panel, so getRawWord needs a later resize before it can read.
 */
package extensions.memories;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import exceptions.SJsonParserException;

import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;

import java.io.IOException;

import javax.swing.SwingUtilities;

import cynoTor.MemoryTablePanel;

public class ModuleExtensionMemory extends ModuleExtensionAddressableWords {
    // Each word of the memory is an integer in this array
    private int[] wordArray;

    // Table panel for editing values in memory
    protected MemoryTablePanel memTablePanel;

    public ModuleExtensionMemory(ModuleWithSimGui container, ModuleExtensionAbstractSlaveBus bus,
                                 int addrNBits, int addrNBitsPolicy, int maxAddrNBits, boolean swaSupport,
                                 int nParts, int minPartNBits, String endian) {
        super(container, bus, addrNBits, addrNBitsPolicy, maxAddrNBits, swaSupport,
                nParts, minPartNBits, endian);
    }

    public ModuleExtensionMemory(ModuleWithSimGui container, JsonObjectValue jsonObjectValue, int addrNBitsPolicy, int maxAddrNBits,
                                 boolean swaSupport, int minPartNBits) throws SJsonParserException {
        super(container, jsonObjectValue, addrNBitsPolicy, maxAddrNBits, swaSupport, minPartNBits);
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();
        // The array is left unallocated here; resizeAddressableWords creates it once the word
        // count is known.
        wordArray = null;
        memTablePanel = null;
    }

    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        super.prepareAndStartElement(startWhenPrepared);
    }


    @Override
    public ModuleWithSimGui getContainerModule() {
        return (ModuleWithSimGui) containerModule;
    }

    public void setMemoryTablePanel(MemoryTablePanel memTPanel) {
        memTablePanel = memTPanel;
    }

    /**
     * Returns the live array itself, so callers see and make later changes.
     */
    public int[] getWordArray() {
        return wordArray;
    }

    @Override
    public int getRawWord(int index) {
        return wordArray[index];
    }

    @Override
    public synchronized void setRawWord(int index, int value) {
        setRawWordInWordArray(index, value);
        if (memTablePanel != null) {
            // The refresh runs later on the Swing event thread, and the GUI visibility check
            // happens then rather than at write time.
            SwingUtilities.invokeLater(() -> {
                if (getContainerModule().getTrueSimGui() != null && getContainerModule().getSimGui().isVisible()) {
                    // The row is the word's first part number divided by 16: word 10 with 4 parts
                    // gives 40 / 16 = row 2.
                    memTablePanel.refreshRow(index * getNWordParts() / 16);
                }
            });
        }
    }

    /**
     * Writes are dropped while no array exists, and this path never refreshes the table.
     */
    public synchronized void setRawWordInWordArray(int index, int value) {
        if (wordArray != null) {
            wordArray[index] = value;
        }
    }

    @Override
    public boolean resizeAddressableWords(int newNWords) {
        // Returns true when the array was replaced or dropped. A new array starts all zero, so old
        // contents are lost, while an unchanged size keeps them.
        if (newNWords <= 0) {
            wordArray = null;
            return true;
        } else if (wordArray != null && newNWords == wordArray.length) {
            // If memory exists and size does not change do nothing
            return false;
        } else {
            wordArray = new int[newNWords];
            return true;
        }
    }

    protected synchronized void fillWordArray(int value) {
        int size = getNumberOfWords();
        // A fresh array is already all zero, so a zero fill skips the per-word writes and their
        // queued row refreshes.
        if (value == 0) {
            wordArray = new int[size];
        } else {
            for (int i=0; i<size; i++) {
                setRawWord(i, value);
            }
        }
        // Refresh rows  of displayed table
        if (memTablePanel != null) {
            SwingUtilities.invokeLater(() -> {
                if (getContainerModule().getTrueSimGui() != null && getContainerModule().getSimGui().isVisible()) {
                    memTablePanel.refresh();
                }
            });
        }
    }

    public void clearMemory() {
        fillWordArray(0);
    }

}
