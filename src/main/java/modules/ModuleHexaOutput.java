package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.SimulationStatusInformation;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.awt.Color;
import java.io.IOException;

import javax.swing.SwingUtilities;

import pins.InPin;

import cynoTor.SimGuiHexaOutput;

public class ModuleHexaOutput extends ModuleHexaDigits {
    private static final String MODULE_HEXA_OUTPUT_NAME = "Hexadecimal output";

    protected InPin inPin;

    public ModuleHexaOutput(String name, int nHexaDigits) {
        super(name, nHexaDigits, N_BITS_HEXA_DIGIT);
        // The input carries every digit: nHexaDigits times N_BITS_HEXA_DIGIT bits, so three digits
        // need three times that width.
        inPin = new InPin(this, "IN", nHexaDigits * N_BITS_HEXA_DIGIT); // Create the GIIO pin signals
    }

    public ModuleHexaOutput() {
        this(MODULE_HEXA_OUTPUT_NAME, 1);
    }

    /**
     * The "inPin" key read here must match the key written by savePersistentData.
     */
    public ModuleHexaOutput(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        // Inherit the parent fields from JSON
        super(jsonObjectValue);

        // Read the fields defined in this class
        inPin = new InPin(this, jsonObjectValue.getObjectFieldValue("inPin"));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Store fields that belong to my parent
        super.savePersistentData(jGen);

        // Store my persistent data
        inPin.save(jGen, "inPin");
    }

    @Override
    protected SimGuiHexaOutput getNewSimGui() {
        return new SimGuiHexaOutput(this);
    }

    @Override
    public SimGuiHexaOutput getSimGui() {
        return (SimGuiHexaOutput) super.getSimGui();
    }

    /**
     * Resizes the input so its width stays nDigits times the bits per digit.
     */
    @Override
    public void changeNHexaDigits(int nDigits) {
        // Change the parent value
        super.changeNHexaDigits(nDigits);

        // Create other connection pins
        inPin.changeElementNBits(nDigits * getNBitsPerDigit());
    }

    public synchronized boolean isHighImpedance() {
        return inPin.isPinHighImpedance();
    }

    /**
     * A gray background marks a high-impedance input, white a driven one.
     */
    @Override
    public synchronized void update() throws SException {
        // Update the value for the simulation gui
        value = inPin.getPinValue();

        // Update my appearance
        setBackgroundColor(isHighImpedance() ? SimulationStatusInformation.STATUS_GRAY : Color.WHITE);

        // Update the gui components if recheable
        if (getTrueSimGui() != null) {
            // Swing components must only be touched on the event dispatch thread, so the refresh
            // is queued instead of run on the calling thread.
            SwingUtilities.invokeLater(() -> getSimGui().updateGui());
        }
    }
}
