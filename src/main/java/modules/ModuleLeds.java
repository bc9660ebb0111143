package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiLeds;

import core.SimulationStatusInformation;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.awt.Color;
import java.io.IOException;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import pins.InPin;

import cynoTor.SimGuiLeds;

public class ModuleLeds extends ModuleHighLowColors {

    private static final String FIELD_Z_COLOR = "zColor";
    private static final String MODULE_LEDS_NAME = "Leds";

    protected InPin inPin;

    protected String zColor;                 // Color for high impedance state

    public ModuleLeds(String name, int nBits, String highColor, String lowColor, String zColor) {
        // Invoke the parent constructor
        super(name, nBits, highColor, lowColor);

        // Define the specific module variables
        setZColor(zColor);

        // Create the GIIO pin signals
        inPin = new InPin(this, "IN", nBits);
    }

    public ModuleLeds() {
        this(MODULE_LEDS_NAME, 1, "Red", "Black",
                "Black_White");
    }

    public ModuleLeds(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        // Inherit the parent fields from JSON
        super(jsonObjectValue);

        // Read the fields defined in this class
        setZColor(jsonObjectValue.getStringFieldValue(FIELD_Z_COLOR, "Black_White"));

        // Read the pins from the JSON file
        inPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Store fields that belong to my parent
        super.savePersistentData(jGen);

        // Store my persistent data
        jGen.writeStringField(FIELD_Z_COLOR, zColor);
        inPin.save(jGen, "inPin");
    }

    @Override
    public void resetSim() {
        // Invoke the parent method
        super.resetSim();
    }

    @Override
    protected ConfGuiLeds getNewConfigGui() {
        return new ConfGuiLeds(this);
    }

    @Override
    public ConfGuiLeds getConfigGui() {
        return (ConfGuiLeds) super.getConfigGui();
    }

    @Override
    protected SimGuiLeds getNewSimGui() {
        return new SimGuiLeds(this);
    }

    @Override
    public SimGuiLeds getSimGui() {
        return (SimGuiLeds) super.getSimGui();
    }

    @Override
    public AbstractButton getNewButton() {
        return new JRadioButton();
    }

    @Override
    public String getNBitsName() {
        return ("leds");
    }

    public String getZColor() {
        return zColor;
    }

    public void setZColor(String zColor) {
        this.zColor = zColor;
    }

    @Override
    public void changeElementNBits(int nBits) {
        // Invoke the parent method
        super.changeElementNBits(nBits);

        // Resize the Input pins
        inPin.changeElementNBits(nBits);
    }

    public synchronized boolean isHighImpedance() {
        return inPin.isPinHighImpedance();
    }

    @Override
    public synchronized void update() throws SException {
        // Store the module data
        value = inPin.getPinValue();

        // Update my appearance
        setBackgroundColor(isHighImpedance() ? SimulationStatusInformation.STATUS_GRAY : Color.WHITE);

        // Update the gui components if recheable
        if (getTrueSimGui() != null) {
            // Invoke the update state in a separated thread
            SwingUtilities.invokeLater(() -> getSimGui().refreshGuiComponents(false));
        }
    }
}
