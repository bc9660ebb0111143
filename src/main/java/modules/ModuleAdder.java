package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;

public class ModuleAdder
        extends
        ModuleGate {
    /** Module PersistentJSON struct field name */
    private final static String FIELD_CIN_PIN = "carryInPin";
    /** Module PersistentJSON struct field name */
    private final static String FIELD_COUT_PIN = "carryOutPin";

    //Operation----------------------------------------------------------------------

    /** Module's name */
    private final static String MODULE_ADDER_NAME = "Adder";
    /** Pin name */
    private final static String CARRY_IN_PIN_NAME = "CARRY_IN";
    /** Pin name */
    private final static String CARRY_OUT_PIN_NAME = "CARRY_OUT";

    //Pins------------------------------------------------------------------

    /** Pin */
    protected InPin cInPin;
    /** Pin */
    protected OutPin cOutPin;

    //Operation-------------------------------------------------------------------

    public ModuleAdder(String name, int nBits, int defaultNInputs) {
        super(name, nBits, defaultNInputs);
        cInPin = new InPin(this, CARRY_IN_PIN_NAME, 1);
        cOutPin = new OutPin(this, CARRY_OUT_PIN_NAME, 1);
    }

    /** Creates a new module of the type Adder, in the default way (default name and size parameters) */
    public ModuleAdder() {
        this(MODULE_ADDER_NAME, 1, 2);
    }

    /** Constructor used by JsonModuleParser */
    public ModuleAdder(JsonObjectValue jsonObjectValue)
            throws SJsonParserException {
        super(jsonObjectValue);
        cInPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CIN_PIN));
        cOutPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_COUT_PIN));
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);
        cInPin.save(jGen, FIELD_CIN_PIN);
        cOutPin.save(jGen, FIELD_COUT_PIN);
    }

    @Override
    protected int operation(int a, int b) {
        return a + b;
    }

    @Override
    protected int getInitialValue() {
        //Carry in is the starting value of the sum
        return cInPin.getPinValue();
    }

    //Update--------------------------------------------------------

    @Override
    public void update()
            throws SException {
        super.update();
        //Carry out: bits of the result above the element's width
        cOutPin.setPinValueAfterDelay(result >>> getElementNBits(), getSimulationModuleDelay());
    }
}
