package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiKeypad;

import core.AbstractGui;
import core.ModuleWithSimGuiValue;
import core.SimulationStatusInformation;

import exceptions.SJsonParserException;

import java.awt.Color;
import java.io.IOException;

import pins.InPin;
import pins.OutPin;

import cynoTor.SimGuiKeypad;

public class ModuleKeypad extends ModuleWithSimGuiValue {
    private static final String FIELD_KEYPAD_COLUMNS = "columns";
    private static final String FIELD_KEYPAD_NUMBER_RADIX = "key numbers radix";
    private static final String FIELD_KEYPAD_COLOR = "key color";
    private static final String FIELD_KEYPAD_NUMBER_COLOR = "key numbers color";
    private static final String FIELD_KEYPAD_WIDTH = "key width";
    private static final String FIELD_KEYPAD_HEIGHT = "key height";
    private static final String FIELD_KEYPAD_GAP = "key gap";
    private static final String MODULE_KEYPAD_NAME = "Keypad";

    private static final int MAX_NUMBER_LINES_COLUMNS = 16;

    protected InPin inPin;
    protected OutPin outPin;

    private int nColumns;           // Number of columns of the keypad
    private String keyNumberRadix;  // Type of radix to show the keys in the graphical layout
    private String keyColor;        // Color name of the keyboard keys
    private String keyNumberColor;  // Color name for the keyboard keys number
    private int keyWidth;           // Keyboard key size
    private int keyHeight;          // Keyboard key size
    private int keyGap;             // Gap between keys

    public ModuleKeypad(String name, int nLines, int nColumns, String keyNumberRadix, String keyColor,
                        String keyNumberColor, int keyWidth, int keyHeight, int keyGap) {
        super(name, nLines);
        this.nColumns = nColumns;
        this.keyNumberRadix = keyNumberRadix;
        this.keyColor = keyColor;
        this.keyNumberColor = keyNumberColor;
        this.keyWidth = keyWidth;
        this.keyHeight = keyHeight;
        this.keyGap = keyGap;

        // Create the Input pins
        inPin = new InPin(this, "IN", nLines);

        // Create the Output pin
        outPin = new OutPin(this, "OUT", nColumns);
    }

    public ModuleKeypad() {
        this(MODULE_KEYPAD_NAME, 4, 4, "Hexadecimal", "Default", "Black",
                30, 30, 2);
    }

    public ModuleKeypad(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        // Inherit the parent fields from JSON
        super(jsonObjectValue);

        // Read the fields defined in this class
        nColumns = jsonObjectValue.getIntFieldValue(FIELD_KEYPAD_COLUMNS, 4);
        keyNumberRadix = jsonObjectValue.getStringFieldValue(FIELD_KEYPAD_NUMBER_RADIX,
                "Hexadecimal");
        keyColor = jsonObjectValue.getStringFieldValue(FIELD_KEYPAD_COLOR, "Default");
        keyNumberColor = jsonObjectValue.getStringFieldValue(FIELD_KEYPAD_NUMBER_COLOR, "Black");
        keyWidth = jsonObjectValue.getIntFieldValue(FIELD_KEYPAD_WIDTH, 30);
        keyHeight = jsonObjectValue.getIntFieldValue(FIELD_KEYPAD_HEIGHT, 30);
        keyGap = jsonObjectValue.getIntFieldValue(FIELD_KEYPAD_GAP, 2);

        // Read the JSON input pins
        inPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));

        // Read the Output pin
        outPin = new OutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Store fields that belong to my parent
        super.savePersistentData(jGen);

        // Store my persistent data
        jGen.writeNumberField(FIELD_KEYPAD_COLUMNS, getNColumns());
        jGen.writeStringField(FIELD_KEYPAD_NUMBER_RADIX, keyNumberRadix);
        jGen.writeStringField(FIELD_KEYPAD_COLOR, keyColor);
        jGen.writeStringField(FIELD_KEYPAD_NUMBER_COLOR, keyNumberColor);
        jGen.writeNumberField(FIELD_KEYPAD_WIDTH, keyWidth);
        jGen.writeNumberField(FIELD_KEYPAD_HEIGHT, keyHeight);
        jGen.writeNumberField(FIELD_KEYPAD_GAP, keyGap);
        inPin.save(jGen, "inPin");
        outPin.save(jGen, "outPin");
    }

    @Override
    protected void initTransientData() {
        // Invoke the parent initializing method
        super.initTransientData();

        value = 0;
    }

    @Override
    public void resetSim() {
        // Invoke the parent method
        super.resetSim();

        value = 0;
    }

    @Override
    protected ConfGuiKeypad getNewConfigGui() {
        return new ConfGuiKeypad(this);
    }

    @Override
    public ConfGuiKeypad getConfigGui() {
        return (ConfGuiKeypad) super.getConfigGui();
    }

    @Override
    protected SimGuiKeypad getNewSimGui() {
        return new SimGuiKeypad(this);
    }

    @Override
    public SimGuiKeypad getSimGui() {
        return (SimGuiKeypad) super.getSimGui();
    }

    @Override
    public String getNBitsName() {
        return "keypad lines";
    }

    @Override
    public Integer[] getNumberOfBitsIntegerArray() {
        return AbstractGui.getIntegerArray(1,
                MAX_NUMBER_LINES_COLUMNS);
    }

    public int getMaxNUmberOfLinesColumns() {
        return MAX_NUMBER_LINES_COLUMNS;
    }

    @Override
    public void changeElementNBits(int nbits) {
        // Invoke the parent method
        super.changeElementNBits(nbits);

        // Resize the Input pins
        inPin.changeElementNBits(nbits);

        // Resize the graphical layout
        invalidateSimGui();
    }

    public int getNColumns() {
        return nColumns;
    }

    public void changeNColumns(int nCols) {
        nColumns = nCols;

        // Resize the Output pin
        outPin.changeElementNBits(nCols);

        // Resize the graphical layout
        invalidateSimGui();
    }

    public String getKeyNumberRadix() {
        return keyNumberRadix;
    }

    public String getKeyColor() {
        return keyColor;
    }

    public String getKeyNumberColor() {
        return keyNumberColor;
    }

    public int getKeyWidth() {
        return keyWidth;
    }

    public int getKeyHeight() {
        return keyHeight;
    }

    public int getKeyGap() {
        return keyGap;
    }

    /**
     * Method that must be invoked at the beginning and when finishing the
     * implant to save the keyboard layout data
     *
     * @param kNumberRadix Keyboard keys number radix in the form KEY_NUMBER_RADIX
     * @param kColor       Keyboard color of the keys
     * @param kNumberColor Keyboard color of the key numbers
     * @param kWidth       Width of keyboard keys in pixels
     * @param kHeight      Height of keyboard keys in pixels
     * @param kGap         Keys gap in pixels
     */
    public void changeKeypadLayoutData(String kNumberRadix, String kColor, String kNumberColor,
                                       int kWidth, int kHeight, int kGap) {
        keyNumberRadix = kNumberRadix;
        keyColor = kColor;
        keyNumberColor = kNumberColor;
        keyWidth = AbstractGui.realSize(kWidth);
        keyHeight = AbstractGui.realSize(kHeight);
        keyGap = AbstractGui.realSize(kGap);

        // Invoke method to inform the simulation gui about this part redesign process
        invalidateSimGui();
    }
    
    public synchronized boolean isHighImpedance() {
        return inPin.isPinHighImpedance();
    }

    @Override
    public synchronized void update() {
        // Declare a temporal variable to store the input value
        int input = inPin.getPinValue();
        
        // Update my appearance
        setBackgroundColor(isHighImpedance() ? SimulationStatusInformation.STATUS_GRAY : Color.WHITE);

        // Check the value nature
        if (value!=0 && input!=0) {
            // The keypad can receive a reset signal in lines or columns leaving the other side to zero
            // The keypad can receive a signal despite is considered not in simulate which value should also be ignored
            int keyLineMask = 1 << ((value-1) / getNColumns());
            int keyColumnMask = 1 << ((value-1) % getNColumns());

            // The keypad has been pressed so the output pin can be updated. Update only when the corresponding line has been fired
            outPin.setPinValueAfterDelay((keyLineMask & input)==0 ? 0 : keyColumnMask, getSimulationModuleDelay());
        } else {
            // The keypad has not been pressed or isn't under simulation
            outPin.setPinValueAfterDelay(0, getSimulationModuleDelay());
        }
    }
}
