package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiDecoder;

import core.ModuleNInputs;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

/**
 * Decoder with binary codification and active-low outputs
 */
public class ModuleDecoder
        extends
        ModuleNInputs {
    /** Module PersistentJSON struct field name */
    private final static String FIELD_OUT_PINS_ARRAY = "outPinsArray";
    /** Module PersistentJSON struct field name */
    private final static String FIELD_EN_PIN = "enPin";

    /** Module's name */
    private final static String MODULE_DECODER_NAME = "Decoder";
    /** Pin names prefixes */
    private final static String ADDRESS_PIN_NAME_PREFIX = "A";
    /** Pin name */
    private final static String ENABLE_PIN_NAME = "ENABLE";

    //FIELDS ------------------------------------------------------------------------

    /** Outputs pins */
    protected OutPin[] outPinsArray;
    /** Enable input. Active high. If disabled (enable pin low) all outputs are high */
    protected InPin enPin;

    //Operation---------------------------------------------------------------------

    int activeOutPin;

    //Operation-------------------------------------------------------------

    public ModuleDecoder(String name, int defaultNInputs) {
        super(name, 1, Pin.Side.LEFT, defaultNInputs);
        outPinsArray = new OutPin[1 << defaultNInputs];
        for (int i = 0; i < outPinsArray.length; i++)
            outPinsArray[i] = new OutPin(this, "OUT" + i, 1, Pin.Shape.CIRCLE);
        enPin = new InPin(this, ENABLE_PIN_NAME, 1);
    }

    /** Creates a new module of the type specified class, in the default way */
    public ModuleDecoder() {
        this(MODULE_DECODER_NAME, 3);
    }

    /** Constructor used by JsonModuleParser */
    public ModuleDecoder(JsonObjectValue jsonObjectValue)
            throws SJsonParserException {
        super(jsonObjectValue);
        outPinsArray = new OutPin[1 << getNInputs()];
        JsonArrayValue fieldOutPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_OUT_PINS_ARRAY);
        for (int i = 0; i < outPinsArray.length; i++) {
            outPinsArray[i] = new OutPin(this, fieldOutPinsArray.getObjectItemValue(i));
        }
        enPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_EN_PIN));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        jGen.writeFieldName(FIELD_OUT_PINS_ARRAY);
        jGen.writeStartArray();
        for (int i = 0; i < outPinsArray.length; i++) {
            outPinsArray[i].save(jGen);
        }
        jGen.writeEndArray();
        enPin.save(jGen, FIELD_EN_PIN);
    }

    @Override
    protected void initTransientData() {
        super.initTransientData();
        activeOutPin = -1;
    }

    @Override
    public void resetSim() {
        super.resetSim();
        activeOutPin = -1;
    }

    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        super.prepareAndStartElement(startWhenPrepared);
        //Emulation starts: all outputs high when start
        if (outPinsArray != null)
            for (int i = 0; i < outPinsArray.length; i++)
                outPinsArray[i].setPinValueNow(1);
    }

    //Inspection-------------------------------------------------------------------------

    /** Method that returns inPins prefix name */
    @Override
    public String getInPinNamePrefix() {
        return ADDRESS_PIN_NAME_PREFIX;
    }

    //Configuration---------------------------------------------------------------

    @Override
    protected ConfGuiDecoder getNewConfigGui() {
        return new ConfGuiDecoder(this);
    }

    @Override
    public ConfGuiDecoder getConfigGui() {
        return (ConfGuiDecoder)super.getConfigGui();
    }

    @Override
    public boolean canChangeElementNBits() {
        return false;
    }

    @Override
    public void changeNInputs(int newNAddressInputs) {
        //Change outputs bits if output output pins' number is changing
        if (newNAddressInputs != nInputs) {
            int newNOutputs = 1 << newNAddressInputs;
            int oldNOutputs = 1 << nInputs;
            OutPin[] newOutPinsArray = new OutPin[newNOutputs];
            //Same pins (nOuts reduced or no changing)
            for (int i = 0; i < Math.min(oldNOutputs, newNOutputs); i++)
                newOutPinsArray[i] = outPinsArray[i];
            //nOuts added: new pins
            for (int i = oldNOutputs; i < newNOutputs; i++)
                newOutPinsArray[i] = new OutPin(this, "OUT" + i, 1, Pin.Shape.CIRCLE);
            //nOuts reduced: remove connections to unused out pins
            for (int i = newNOutputs; i < oldNOutputs; i++)
                outPinsArray[i].delete();
            //Changes outPinsArray
            outPinsArray = newOutPinsArray;
            //Must be called at the end
            super.changeNInputs(newNAddressInputs);
        }
    }

    //Update------------------------------------------------------------------------
    //only 1 out low when enable pin high
    //all outs high when enable pin low

    @Override
    public void update()
            throws SException {
        //Enabled
        if (enPin.getPinValue() == 1) {
            //Processes inputs value
            int value = 0;
            for (int i = 0; i < nInputPinsArray.length; i++) {
                value |= nInputPinsArray[i].getPinValue() << i;
            }
            //Settings outputs
            if (activeOutPin >= 0) {
                if (activeOutPin != value) {
                    //deactivate last active and activate new active output
                    outPinsArray[activeOutPin].setPinValueAfterDelay(1, getSimulationModuleDelay());
                    outPinsArray[value].setPinValueAfterDelay(0, getSimulationModuleDelay());
                }
            } else {
                for (int i = 0; i < outPinsArray.length; i++) {
                    if (i == value)
                        outPinsArray[i].setPinValueAfterDelay(0, getSimulationModuleDelay());
                    else
                        outPinsArray[i].setPinValueAfterDelay(1, getSimulationModuleDelay());
                }
            }
            activeOutPin = value;
        } else {
            if (activeOutPin >= 0) {
                outPinsArray[activeOutPin].setPinValueAfterDelay(1, getSimulationModuleDelay());
                activeOutPin = -1;
            } else
                for (int i = 0; i < outPinsArray.length; i++)
                    outPinsArray[i].setPinValueAfterDelay(1, getSimulationModuleDelay());
        }
    }
}
