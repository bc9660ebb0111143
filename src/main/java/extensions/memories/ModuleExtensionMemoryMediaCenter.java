package extensions.memories;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;

import java.io.IOException;

import javax.swing.SwingUtilities;

import modules.ModuleMediaCenter;

import cynoTor.SimGuiMediaCenter;

public class ModuleExtensionMemoryMediaCenter extends ModuleExtensionMemory {
    // Field module storage format for pixel memory in Media Center:
    // "numberOfPixelScreens":  // number of pixel screens (16 maximum)

    private final static String FIELD_NUMBER_PIXEL_SCREENS = "numberOfPixelScreens";

    // Each pixel value (color or black) is a word in the corresponding word array. A
    // maximum of 16 pixel screens is allowed (index 0 for the main screen).
    protected int numberOfPixelScreens;
    protected SimGuiMediaCenter simGuiMediaCenter;
    /**
     * Slot 0 always aliases the superclass word array; slots 1 and up hold separate arrays of the
     * same length, and at most 16 screens fit.
     */
    protected int pixelWordArrays[][] = new int[16][];


    public ModuleExtensionMemoryMediaCenter(ModuleMediaCenter container, ModuleExtensionAbstractSlaveBus bus,
                                            int capacityInDataBits, int nPixelScreens, boolean swaSupport,
                                            int nParts, int minPartNBits, String endian) {
        super(container, bus, 0, capacityInDataBits, 0, swaSupport,
                nParts, minPartNBits, endian);
        // Must be read after the superclass constructor, which allocates the array.
        pixelWordArrays[0] = getWordArray();  // word array assigned by superclass
        // Start at 1 so the update below only allocates slots 1 and up and never replaces the
        // array in slot 0.
        numberOfPixelScreens = 1;
        updateNumberOfPixelScreens(nPixelScreens);
    }

    public ModuleExtensionMemoryMediaCenter(ModuleMediaCenter container, JsonObjectValue jsonObjectValue,
                                            int capacityInDataBits, boolean swaSupport, int minPartNBits) throws SJsonParserException {
        super(container, jsonObjectValue, capacityInDataBits, 0, swaSupport, minPartNBits);
        pixelWordArrays[0] = getWordArray();  // word array assigned by superclass
        numberOfPixelScreens = 1;
        // Data without this field loads as a single screen.
        updateNumberOfPixelScreens(jsonObjectValue.getIntFieldValue(FIELD_NUMBER_PIXEL_SCREENS, 1));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        // Written after the superclass fields, under the same name the JSON constructor reads.
        jGen.writeNumberField(FIELD_NUMBER_PIXEL_SCREENS, numberOfPixelScreens);
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();
        // The GUI link is not persisted and must be set again with setSimGuiMediaCenter.
        simGuiMediaCenter = null;
    }

    @Override
    public void resetSim() {
        super.resetSim();
    }

    @Override
    public ModuleMediaCenter getContainerModule() {
        return (ModuleMediaCenter) super.getContainerModule();
    }

    public void setSimGuiMediaCenter(SimGuiMediaCenter simGuiMCenter) {
        this.simGuiMediaCenter = simGuiMCenter;
    }

    public int getNumberOfPixelScreens() {
        return numberOfPixelScreens;
    }

    public void updateNumberOfPixelScreens(int nPixelScreens) {
        int pixelArraySize = getWordArray().length;  // all arrays have the same size
        // Only growth within 2..16 allocates arrays. Shrinking keeps old arrays, but growing again
        // replaces them with zeroed arrays, so their earlier contents are lost.
        if (nPixelScreens > 1 && nPixelScreens <= 16 && nPixelScreens > this.numberOfPixelScreens) {
            // Generate new arrays for new pixel screens that have been added. All pixel screens;
            // share the same memory size, so all word arrays have the same size.
            for (int i=this.numberOfPixelScreens; i < nPixelScreens; i++) {
                pixelWordArrays[i] = new int[pixelArraySize];
            }
        }
        this.numberOfPixelScreens = nPixelScreens;
    }

    public void updateCapacity(int nPixelScreens, int capacityInDataBits) {
        // Store new value for number of pixel screens. If this value increases add new
        // word arrays for the added screens.
        updateNumberOfPixelScreens(nPixelScreens);
        // Resize memory and adjust to exact capacity
        this.changeAddressNBitsPolicy(capacityInDataBits);
    }

    @Override
    public boolean resizeAddressableWords(int newNWords) {
        boolean sizeChanged = super.resizeAddressableWords(newNWords);
        // Field initializers run after the superclass constructor, so a call made during that
        // constructor sees a null array here.
        if (sizeChanged && pixelWordArrays != null) {
            // Word array re-generated in superclass
            pixelWordArrays[0] = getWordArray();
            // Re-generate rest of pixel arrays for the rest of pixel screens
            if (numberOfPixelScreens > 1) {
                int pixelArraySize = getWordArray().length;  // all arrays have the same size
                for (int i=1; i < numberOfPixelScreens; i++) {
                    // A resize discards the contents of every extra screen; each one restarts all
                    // black.
                    pixelWordArrays[i] = new int[pixelArraySize];
                }
            }
        }
        return sizeChanged;
    }

    /**
     * Returns the live array itself, so writes through it skip the GUI updates done by the
     * setters.
     */
    public int[] getPixelArray(int pixelScreenIndex) {
        if (pixelScreenIndex < 0 || pixelScreenIndex >= numberOfPixelScreens) {
            return null;
        }
        return pixelWordArrays[pixelScreenIndex];
    }

    public int getPixelColor(int pixelScreenIndex, int pixelLine, int pixelColumn) {
        if (pixelScreenIndex < 0 || pixelScreenIndex >= numberOfPixelScreens) {
            return 0;
        }
        int pixelIndex = pixelLine * getContainerModule().getNColumns() + pixelColumn;
        // Any out-of-range request reads as 0, the same value as a black pixel.
        return (pixelIndex < 0 || pixelIndex >= getWordArray().length) ? 0 : pixelWordArrays[pixelScreenIndex][pixelIndex];
    }

    public void setPixelColor(int pixelScreenIndex, int pixelLine, int pixelColumn, int pixelColor) {
        if (pixelScreenIndex >= 0 && pixelScreenIndex < numberOfPixelScreens) {
            int pixelIndex = pixelLine * getContainerModule().getNColumns() + pixelColumn;
            if (pixelIndex >= 0 && pixelIndex < getWordArray().length) {
                pixelWordArrays[pixelScreenIndex][pixelIndex] = pixelColor;
                if (simGuiMediaCenter != null) {
                    simGuiMediaCenter.writePixelInScreen(pixelScreenIndex, pixelLine, pixelColumn, pixelColor);
                }
            }
        }
    }

    public void setPixelWithPenColor(int pixelScreenIndex, int pixelLine, int pixelColumn) {
        setPixelColor(pixelScreenIndex, pixelLine, pixelColumn, getContainerModule().getDefaultPenColor());
    }

    public int getPixelIndexColor(int pixelScreenIndex, int pixelIndex) {
        return (pixelScreenIndex < 0 || pixelScreenIndex >= numberOfPixelScreens || pixelIndex < 0 ||
                pixelIndex >= getWordArray().length) ? 0 : pixelWordArrays[pixelScreenIndex][pixelIndex];
    }

    public void setPixelIndexColor(int pixelScreenIndex, int pixelIndex, int pixelColor) {
        if (pixelScreenIndex >= 0 && pixelScreenIndex < numberOfPixelScreens && pixelIndex >= 0 &&
                pixelIndex < getWordArray().length) {
            pixelWordArrays[pixelScreenIndex][pixelIndex] = pixelColor;
            // Update corresponding row in pixel memory GUI
            if (memTablePanel != null) {
                SwingUtilities.invokeLater(() -> {
                    if (getContainerModule().getTrueSimGuiPixelMemory() != null &&
                            getContainerModule().getSimGuiPixelMemory().isVisible()) {
                        // Table row for this pixel, e.g. 4 word parts and pixel 40 give row 10.
                        memTablePanel.refreshRow(pixelIndex * getNWordParts() / 16);
                    }
                });
            }
            if (simGuiMediaCenter != null) {
                int nColumns = getContainerModule().getNColumns();
                int pixelLine = pixelIndex / nColumns;
                int pixelColumn = pixelIndex % nColumns;
                simGuiMediaCenter.writePixelInScreen(pixelScreenIndex, pixelLine, pixelColumn, pixelColor);
            }
        }
    }

    // Methods to get groups of pixels (bytes/words)
    public int getWordPartColorStatus(int pixelScreenIndex, int pixelIndex) {
        return getPixelsGroupColorStatus(pixelScreenIndex, pixelIndex, getWordPartNBits());
    }

    public int getWordColorStatus(int pixelScreenIndex, int pixelIndex) {
        return getPixelsGroupColorStatus(pixelScreenIndex, pixelIndex, getWordNBits());
    }

    private int getPixelsGroupColorStatus(int pixelScreenIndex, int pixelIndex, int nBits) {
        int bitsValue = 0;
        if (pixelScreenIndex >= 0 && pixelScreenIndex < numberOfPixelScreens && pixelIndex >= 0 &&
                pixelIndex < getWordArray().length) {
            // Aligns down to the group start, e.g. 8 bits and pixel 13 give pixels 8 to 15.
            int lowestIndexPixel = (pixelIndex / nBits) * nBits;
            // Walks from the highest pixel down so the lowest pixel ends in bit 0. Any nonzero
            // color counts as 1.
            for (int i = lowestIndexPixel + nBits - 1; i>=lowestIndexPixel; i--) {
                bitsValue <<= 1;
                bitsValue |= (pixelWordArrays[pixelScreenIndex][i] == 0 ? 0 : 1);
            }
        }
        return bitsValue;
    }

    public void setWordPartColorStatus(int pixelScreenIndex, int pixelIndex, int wordPartValue) {
        setPixelsGroupColorStatus(pixelScreenIndex, pixelIndex, getWordPartNBits(), wordPartValue);
    }

    public void setWordColorStatus(int pixelScreenIndex, int pixelIndex, int wordValue) {
        setPixelsGroupColorStatus(pixelScreenIndex, pixelIndex, getWordNBits(), wordValue);
    }

    private void setPixelsGroupColorStatus(int pixelScreenIndex, int pixelIndex, int nBits, int bitsValue) {
        if (pixelScreenIndex >= 0 && pixelScreenIndex < numberOfPixelScreens && pixelIndex >= 0 &&
                pixelIndex < getWordArray().length) {
            int lowestIndexPixel = (pixelIndex / nBits) * nBits;
            // A shift by 32 bits would wrap around, so full words keep every bit
            bitsValue &= (nBits >= 32) ? -1 : (1 << nBits) - 1;
            int auxBitsValue = bitsValue;
            // Get pen color to use for each bit set to 1
            int defaultPenColor = getContainerModule().getDefaultPenColor();
            // Bit 0 maps to the lowest pixel of the group. Set bits take the current pen color,
            // and clear bits become black.
            for (int i = lowestIndexPixel; i < lowestIndexPixel + nBits; i++) {
                // Set color in memory class
                pixelWordArrays[pixelScreenIndex][i] = ((auxBitsValue & 1) == 0) ? 0 : defaultPenColor;
                auxBitsValue >>= 1;
            }

            // Update corresponding row in pixel memory GUI
            if (memTablePanel != null) {
                SwingUtilities.invokeLater(() -> {
                    if (getContainerModule().getTrueSimGuiPixelMemory() != null &&
                            getContainerModule().getSimGuiPixelMemory().isVisible()) {
                        memTablePanel.refreshRow(lowestIndexPixel * getNWordParts() / 16);
                    }
                });
            }

            if (simGuiMediaCenter != null) {
                int nColumns = getContainerModule().getNColumns();
                int pixelLine = lowestIndexPixel / nColumns;
                int pixelColumn = lowestIndexPixel % nColumns;
                auxBitsValue = bitsValue;
                // Columns advance within one line and never wrap, so a group is drawn on the line
                // of its first pixel.
                for (int i = 0; i < nBits; i++) {
                    // Change color in pixel screen
                    simGuiMediaCenter.writePixelInScreen(pixelScreenIndex, pixelLine, pixelColumn, ((auxBitsValue & 1) == 0) ? 0 : defaultPenColor);
                    auxBitsValue >>= 1;
                    pixelColumn++;
                }
            }
        }
    }

    @Override
    public int getRawWord(int index) {
        // Raw word access goes to whichever screen the container has selected, not always to the
        // superclass array.
        return pixelWordArrays[getContainerModule().getSelectedPixelScreenIndex()][index];
    }

    @Override
    public synchronized void setRawWord(int index, int value) {
        super.setRawWord(index, value);
        if (simGuiMediaCenter != null) {
            int nColumns = getContainerModule().getNColumns();
            int pixelLine = index / nColumns;
            int pixelColumn = index % nColumns;
            // The raw word value is drawn directly as the pixel color.
            simGuiMediaCenter.writePixelInScreen(getContainerModule().getSelectedPixelScreenIndex(), pixelLine, pixelColumn, value);
        }
    }

    @Override
    public synchronized void setRawWordInWordArray(int index, int value) {
        // Set data in word arrays for pixel memory
        pixelWordArrays[getContainerModule().getSelectedPixelScreenIndex()][index] = value;
    }


    public void fillPixelMemory(int pixelScreenIndex, int colorValue) {
        // Main pixel screen
        if (pixelScreenIndex == 0) {
            // Select the main screen while the superclass fills it, then restore the selection
            int selectedIndex = getContainerModule().getSelectedPixelScreenIndex();
            // Switch to screen 0 so raw word writes made during the fill land in the main array,
            // whatever screen was selected.
            getContainerModule().updateSelectedPixelScreenIndex(0);
            // Invoke method in superclass to ensure doing it for the superclass word array
            super.fillWordArray(colorValue);
            // Superclass may have created a new array, so update reference in the main index
            pixelWordArrays[0] = getWordArray();
            // Restores the caller's selection so the fill leaves no visible side effect on it.
            getContainerModule().updateSelectedPixelScreenIndex(selectedIndex);
        } else if (pixelScreenIndex >= 1 && pixelScreenIndex < numberOfPixelScreens) {
            int pixelArraySize = getWordArray().length;  // all arrays have the same size
            // Replacing the array means references handed out earlier by getPixelArray no longer
            // see this screen.
            if (colorValue == 0) {
                // Replace the array with a new one filled with the default value (0=black)
                pixelWordArrays[pixelScreenIndex] = new int[pixelArraySize];
            } else {
                for (int i=0; i<pixelArraySize; i++) {
                    pixelWordArrays[pixelScreenIndex][i] = colorValue;
                }
            }
            // Refresh rows of displayed table
            if (memTablePanel != null) {
                SwingUtilities.invokeLater(() -> {
                    // The whole table is refreshed because every row changed.
                    if (getContainerModule().getTrueSimGui() != null && getContainerModule().getSimGui().isVisible()) {
                        memTablePanel.refresh();
                    }
                });
            }
        }
    }

    /**
     * Indexes outside the current screen count are ignored.
     */
    public void clearMemory(int pixelScreenIndex) {
        // Main pixel screen
        if (pixelScreenIndex == 0) {
            // Invoke method in superclass to ensure doing it for the superclass word array
            super.clearMemory();
            // Superclass has created a new array, so update reference in the main screen index
            pixelWordArrays[0] = getWordArray();
        } else if (pixelScreenIndex >= 1 && pixelScreenIndex < numberOfPixelScreens) {
            fillPixelMemory(pixelScreenIndex, 0);
        }
    }

    @Override
    public void clearMemory() {
        // Screen 0 goes through the superclass clear, and the other screens are refilled with
        // black.
        for (int i=0; i<numberOfPixelScreens; i++) {
            clearMemory(i);
        }
        // Selected pixel screen will be the main screen
        getContainerModule().setSelectedPixelScreenIndex(0);
    }

}
