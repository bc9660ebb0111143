/*
 * Abstract module base that adds a pair of color names, one for the high state and one for the low
 * state, on top of a valued module with a bit width. The colors come from constructor arguments or
 * from a JSON object, with "Red" and "Black" passed as defaults. savePersistentData writes them
 * back under the same keys after the parent's data.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGuiValue;

import exceptions.SJsonParserException;

import java.io.IOException;

import javax.swing.AbstractButton;

public abstract class ModuleHighLowColors extends ModuleWithSimGuiValue {
    /**
     * These keys are shared by the JSON constructor and savePersistentData, so renaming one would
     * stop saved colors from being read back.
     */
    private static final String FIELD_HIGH_COLOR = "highColor";
    private static final String FIELD_LOW_COLOR = "lowColor";

    protected String highColor;                 // Color for high state
    protected String lowColor;                  // Color for low state

    public ModuleHighLowColors(String name, int nBits, String highColor, String lowColor) {
        super(name, nBits);
        setHighColor(highColor);
        setLowColor(lowColor);
    }

    public ModuleHighLowColors(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        setHighColor(jsonObjectValue.getStringFieldValue(FIELD_HIGH_COLOR, "Red"));
        setLowColor(jsonObjectValue.getStringFieldValue(FIELD_LOW_COLOR, "Black"));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        // Invoke the parent save
        super.savePersistentData(jGen);

        // Save my own variables
        jGen.writeStringField(FIELD_HIGH_COLOR, highColor);
        jGen.writeStringField(FIELD_LOW_COLOR, lowColor);
    }

    /**
     * Colors are configuration, so a reset leaves them unchanged and only the parent's state is
     * reset.
     */
    @Override
    public void resetSim() {
        // Invoke parent method
        super.resetSim();
    }

    /**
     * Each concrete subclass builds its own Swing button.
     */
    public abstract AbstractButton getNewButton();

    public String getHighColor() {
        return highColor;
    }

    public void setHighColor(String highColor) {
        this.highColor = highColor;
    }

    public String getLowColor() {
        return lowColor;
    }

    public void setLowColor(String lowColor) {
        this.lowColor = lowColor;
    }
}
