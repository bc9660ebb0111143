package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiMultiplexer;

import core.ModuleNInputs;

import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InPin;
import pins.OutPin;
import pins.Pin;

/**
 * Module acting as a multiplexer.
 */
public class ModuleMultiplexer extends ModuleNInputs {

    
    // Object variables.
    /** Inputs representing data. */
    protected InPin[] inPinsArray;
    /** Output representing the output of the gate. */
    protected OutPin outPin;
    
    
    /**
     * Constructor to be used by a JSON parser when deserializing.
     * @param name the default name of the module.
     * @param elementNBits the default number of bits of the module.
     * @param defaultNInputs the default number of inputs of the module.
     */
    public ModuleMultiplexer(String name, int elementNBits, int defaultNInputs) {
        super(name, elementNBits, Pin.Side.LEFT, defaultNInputs);

        // Create the inputs representing data.
        inPinsArray = new InPin[1 << defaultNInputs];
        for(int i = 0; i < inPinsArray.length; ++i)
            inPinsArray[i] = new InPin(this, "IN" + i, elementNBits);

        // Create the output.
        outPin = new OutPin(this, "OUT", elementNBits);
    }


    /**
     * Default constructor.
     */
    public ModuleMultiplexer() {
        this("Multiplexer", 1, 2);
    }

    
    /**
     * Constructor to be used by the copy constructor of the {@link ExtensionManager}.
     * @param jsonObjectValue the extension data to be replicated.
     * @throws SJsonParserException if there is an error while deserializing the extension data.
     */
    public ModuleMultiplexer(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);

        // Create the inputs representing data.
        inPinsArray = new InPin[1 << getNInputs()];
        JsonArrayValue fieldInPinsArray = jsonObjectValue.getArrayFieldValue(FIELD_IN_PINS_ARRAY);
        for(int i = 0; i < inPinsArray.length; ++i)
            inPinsArray[i] = new InPin(this, fieldInPinsArray.getObjectItemValue(i));
        
        // Create the output.
        outPin = new OutPin(this, jsonObjectValue.getObjectFieldValue("outPin"));
    }

    
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);

        // Save the inputs data.
        jGen.writeFieldName(FIELD_IN_PINS_ARRAY);
        jGen.writeStartArray();
        for(int i = 0; i < inPinsArray.length; ++i)
            inPinsArray[i].save(jGen);
        jGen.writeEndArray();
            
        // Save the output data.
        outPin.save(jGen, "outPin");
    }



    // Access methods.
    @Override
    public String getInPinNamePrefix(){
        return SELECTION_PIN_NAME_PREFIX;
    }

    
    @Override
    protected ConfGuiMultiplexer getNewConfigGui(){
        return new ConfGuiMultiplexer(this);
    }

    
    @Override
    public ConfGuiMultiplexer getConfigGui(){
        return (ConfGuiMultiplexer)super.getConfigGui();
    }
    
    
    @Override
    public void update() {
        // Calculate the selected input.
        int selectedInput = 0;
        for(int i = 0; i < nInputPinsArray.length; ++i)
            selectedInput |= nInputPinsArray[i].getPinValue() << i;

        // Outputs have to be updated when an update is executed.
        outPin.setPinValueAfterDelay(inPinsArray[selectedInput].getPinValue(), getSimulationModuleDelay());
    }


    /**
     * @return the number of inputs dedicated to selection.
     */
    public int getNSelInputs(){
        return getNInputs();
    }
    
    
    @Override
    public void changeElementNBits(int elementNBits){
        super.changeElementNBits(elementNBits);
        for(int i = 0; i < inPinsArray.length; ++i)
            inPinsArray[i].changeElementNBits(elementNBits);
        outPin.changeElementNBits(elementNBits);
    }

    
    @Override
    public void changeNInputs(int newNSelectionInputs) {
        if (newNSelectionInputs != nInputs) {
            // Create an array to store the data and selection inputs.
            int newNDataInputs = 1 << newNSelectionInputs;
            int oldNDataInputs = 1 << nInputs;
            InPin[] newInPinsArray = new InPin[newNDataInputs];
            // Copy the current inputs.
            for(int i = 0; i < Math.min(oldNDataInputs, newNDataInputs); ++i)
                newInPinsArray[i] = inPinsArray[i];
            // In case of increment, create the necessary new inputs.
            for (int i = oldNDataInputs; i < newNDataInputs; ++i)
                newInPinsArray[i] = new InPin(this, "IN" + i,
                        newInPinsArray[0].getElementNBits());
            // In case of decrement, delete the unnecessary inputs.
            for (int i = newNDataInputs; i < oldNDataInputs; ++i)
                inPinsArray[i].delete();
            // Assign the new value of data inputs.
            inPinsArray = newInPinsArray;

            super.changeNInputs(newNSelectionInputs);
        }
    }

    
    // Object constants.
    /** Name for multiplexer modules. */
    private static final String MODULE_MULTIPLEXER_NAME = "Multiplexer";
    /** Prefix that will be used to name all the selection inputs. */
    private static final String SELECTION_PIN_NAME_PREFIX = "SEL";
    /** Name for the field containing the data inputs array. */
    private static final String FIELD_IN_PINS_ARRAY = "inPinsArray";
}
