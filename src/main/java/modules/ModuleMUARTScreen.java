/*
 * Simulates a device that trades bytes with a peripheral over a data bus, driving a 4-bit address
 * bus and RD/WR strobes and watching chip-select and two interrupt inputs. Bytes passed to
 * sendChar are queued in a ring buffer, and update() writes them out one at a time, each after the
 * write interrupt rises. When the read interrupt is high and no write is ready, update() reads a
 * status value and then a character or an error value; each bus sample happens in a later update()
 * fired by a ReadEvent. The JSON constructor and savePersistentData store the pins under the same
 * field names.
 */
package modules;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.ModuleWithSimGui;

import events.RunningEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import pins.InOutPin;
import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.PullDownInPin;

import cynoTor.SimGuiScreenTxRx;

public class ModuleMUARTScreen extends ModuleWithSimGui {

    protected static final int BUFFERSIZE = 128;
    /**
     * Values of the state field: idle, waiting to sample the status read, waiting to sample the
     * error read, and waiting to sample the character read.
     */
    protected static final int NOT_READING = 0;
    protected static final int READ_STATE = 1;
    protected static final int READ_ERROR = 2;
    protected static final int READ_CHAR = 3;

    // attributes
    private final static String FIELD_DATA_BUS_PIN = "dataBusPin";
    private final static String FIELD_ADDRESS_BUS_PIN = "addressBusPin";
    private final static String FIELD_RD_PIN = "rdPin";
    private final static String FIELD_WR_PIN = "wrPin";
    private final static String FIELD_CS_PIN = "csPin";
    private final static String FIELD_RINT_PIN = "rIntPin";
    private final static String FIELD_WINT_PIN = "wIntPin";

    // module description
    private final static String MODULE_MUART_SCREEN_NAME = "MUART screen";
    private final static String DATA_PIN_NAME = "DATA";
    private final static String ADDRESS_PIN_NAME = "ADDRESS";
    private final static String READ_PIN_NAME = "RD";
    private final static String WRITE_PIN_NAME = "WR";
    private final static String CHIP_SELECT_NAME = "CS";
    private final static String READ_INT_PIN_NAME = "RD_INT";
    private final static String WRITE_INT_PIN_NAME = "WR_INT";

    // pins
    protected InOutPin dataBusPin;
    protected OutPin addressBusPin;
    protected OutPin rdPin, wrPin;
    protected InPin csPin;
    protected InPin rIntPin, wIntPin;

    protected ReadEvent readEvent;

    /**
     * Ring buffer where pBegin is the oldest queued byte and pEnd the next free slot; pBegin
     * equals pEnd both when empty and when full, so bytesToSend tells the two apart.
     */
    protected int[] bufferBytes;
    protected int bytesToSend;
    /**
     * Allows one write; a write clears it, and a rising write interrupt sets it again.
     */
    protected boolean sendNextByte;
    protected int pBegin;
    protected int pEnd;

    protected int state;

    /**
     * Constructor
     */
    public ModuleMUARTScreen(String name, int nBits) {
        super(name, nBits);

        dataBusPin = new InOutPin(this, DATA_PIN_NAME, nBits);
        addressBusPin = new OutPin(this, ADDRESS_PIN_NAME, 4);
        rdPin = new OutPin(this, READ_PIN_NAME, 1, Pin.Shape.CIRCLE);
        wrPin = new OutPin(this, WRITE_PIN_NAME, 1, Pin.Shape.CIRCLE);
        csPin = new InPin(this, CHIP_SELECT_NAME, 1, Pin.Shape.CIRCLE);
        rIntPin = new PullDownInPin(this, READ_INT_PIN_NAME, 1);
        wIntPin = new PullDownInPin(this, WRITE_INT_PIN_NAME, 1);

    }

    /**
     * Empty constructor
     */
    public ModuleMUARTScreen() {
        this(MODULE_MUART_SCREEN_NAME, 8);
    }

    /**
     * Constructor with persisted data
     */
    public ModuleMUARTScreen(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);

        // Each key must match the one savePersistentData writes for the same pin, or a saved
        // module cannot be reloaded.
        dataBusPin = new InOutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_DATA_BUS_PIN));
        addressBusPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_ADDRESS_BUS_PIN));
        rdPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RD_PIN));
        wrPin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_WR_PIN));
        csPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_CS_PIN));
        rIntPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RINT_PIN));
        wIntPin = new PullDownInPin(this, jsonObjectValue.getObjectFieldValue(FIELD_WINT_PIN));
    }

    /**
     * Saves the module's persistent data
     */
    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException {
        super.savePersistentData(jGen);

        dataBusPin.save(jGen, FIELD_DATA_BUS_PIN);
        addressBusPin.save(jGen, FIELD_ADDRESS_BUS_PIN);
        rdPin.save(jGen, FIELD_RD_PIN);
        wrPin.save(jGen, FIELD_WR_PIN);
        csPin.save(jGen, FIELD_CS_PIN);
        rIntPin.save(jGen, FIELD_RINT_PIN);
        wIntPin.save(jGen, FIELD_WINT_PIN);
    }

    /**
     * Inits buffer
     */
    @Override
    protected void initTransientData() {
        super.initTransientData();

        // The array is only allocated here; resetSim keeps it and only rewinds the indices, so old
        // bytes are simply overwritten later.
        bufferBytes = new int[BUFFERSIZE];

        bytesToSend = 0;
        sendNextByte = true;
        pBegin = 0;
        pEnd = 0;

        readEvent = new ReadEvent();

        state = NOT_READING;
    }

    /**
     * Resets the buffer when simulation is reset
     */
    @Override
    public void resetSim() {
        super.resetSim();

        bytesToSend = 0;
        sendNextByte = true;
        pBegin = 0;
        pEnd = 0;

        state = NOT_READING;
    }

    /**
     * Prepares the element and sets the initial pin values
     */
    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        super.prepareAndStartElement(startWhenPrepared);

        // Starts with the data bus as input, address 0, and both active-low strobes inactive at 1.
        dataBusPin.setModeInputNow();
        addressBusPin.setPinValueNow(0);
        rdPin.setPinValueNow(1);
        wrPin.setPinValueNow(1);
        // A fresh event drops any armed read or recorded time left from an earlier run.
        readEvent = new ReadEvent();
    }

    /**
     * Creates the GUI
     */
    @Override
    protected SimGuiScreenTxRx getNewSimGui() {
        return new SimGuiScreenTxRx(this);
    }

    @Override
    public SimGuiScreenTxRx getSimGui() {
        return (SimGuiScreenTxRx) super.getSimGui();
    }

    /**
     * The number of bits is fixed.
     */
    @Override
    public boolean canChangeElementNBits() {
        return false;
    }

    /**
     * Sends a char in the buffer. If the buffer is full, the char is omitted.
     */
    public synchronized void sendChar(int theChar) {
        // Synchronized with update(), which consumes the same buffer; once 128 bytes are waiting,
        // further bytes are dropped with no error.
        if (bytesToSend >= BUFFERSIZE) {
            return;
        }

        // The index wraps, e.g. pEnd 127 becomes 128 and then 0.
        bufferBytes[pEnd] = theChar;
        pEnd++;
        pEnd %= BUFFERSIZE;
        bytesToSend++;

        setModified();
    }

    /**
     * perform() stores the simulation time it fires at, so isOn() is true for updates at that
     * exact time; update() sets time back to -1 after use.
     */
    class ReadEvent extends RunningEvent {

        long time = -1;
        boolean armed;

        @Override
        protected void perform() {
            ModuleMUARTScreen.this.setModified();
            armed = false;
            time = applicationController.getSimulationTime();
        }

        public void setArmed() {
            armed = true;
        }

        public boolean isArmed() {
            return armed;
        }

        public boolean isOn() {
            return time == applicationController.getSimulationTime();
        }

        public boolean firstTime() {
            return time == -1;
        }
    }

    /**
     * The bus is sampled in the update() that runs moduleDelay later, after the strobes set up
     * below have settled.
     */
    protected void scheduleRead() {
        readEvent.setArmed();
        onTime(readEvent, moduleDelay);
    }

    /**
     * Updates the pin values according to this element's type.
     */
    @Override
    public synchronized void update() throws SException {

        int readValue;

        // At time zero both strobes are forced inactive.
        if (applicationController.getSimulationTime() == 0) {
            rdPin.setPinValueAfterDelay(1, 0);
            wrPin.setPinValueAfterDelay(1, 0);
        }

        // While chip-select is 1 the data bus is released and nothing else runs; the state and the
        // queue stay as they are until it drops.
        if (csPin.getPinValue() == 1) {
            dataBusPin.setModeInput(2);
            return;
        }

        // Resetting time makes sure one scheduled sample is used only once, even if update() runs
        // several times at that time.
        if (readEvent.isOn()) {
            readEvent.time = -1; // the read happens once, in the first update at its time

            switch (state) {

                case READ_STATE:

                    // Status byte: bit 2 wins over bit 0. E.g. 0x05 takes the error read, 0x01 the
                    // character read, and 0x00 ends the cycle with no second read.
                    readValue = dataBusPin.getPinValue();
                    rdPin.setPinValueAfterDelay(1, 0);

                    if ((readValue & 0x04) != 0) {
                        // The second read selects address 2, with RD low again after the RD high
                        // at delay 0 has closed the status read.
                        addressBusPin.setPinValueAfterDelay(2, 2);
                        rdPin.setPinValueAfterDelay(0, 2);
                        scheduleRead();
                        state = READ_ERROR;
                        break;
                    }

                    if ((readValue & 0x01) != 0) {
                        addressBusPin.setPinValueAfterDelay(2, 2);
                        rdPin.setPinValueAfterDelay(0, 2);
                        scheduleRead();
                        state = READ_CHAR;
                    } else {
                        state = NOT_READING;
                    }

                    break;

                case READ_ERROR:

                    readValue = dataBusPin.getPinValue();
                    // The error value is read only to complete the bus cycle; it is not passed on.
                    rdPin.setPinValueAfterDelay(1, 2);
                    state = NOT_READING;

                    break;

                case READ_CHAR:

                    readValue = dataBusPin.getPinValue();
                    rdPin.setPinValueAfterDelay(1, 2);

                    // The character is shown only if a GUI exists; the bus cycle finishes either
                    // way.
                    if (getTrueSimGui() != null) {
                        getSimGui().getUpdateMsg(readValue).execute();
                    }

                    state = NOT_READING;

                    break;

                default:
                    // Any unknown state falls back to 0, which is NOT_READING.
                    state = 0;
                    break;

            }
        }

        // A read starts only when idle and when no write is ready, so a ready write always goes
        // first.
        if (state == NOT_READING && rIntPin.getPinValue() == 1 && !(bytesToSend > 0 && sendNextByte)) {
            // Address 1 selects the status value; the data bus becomes input before RD falls.
            addressBusPin.setPinValueAfterDelay(1, 2);
            dataBusPin.setModeInput(2);
            rdPin.setPinValueAfterDelay(0, 2);
            wrPin.setPinValueAfterDelay(1, 2);
            scheduleRead();
            state = READ_STATE;
        }

        // Only a change to 1 counts, so a write interrupt held high does not release more than one
        // byte.
        if (wIntPin.isChanged() && wIntPin.getPinValue() == 1) {
            sendNextByte = true;
        }

        if (bytesToSend > 0 && sendNextByte && state == NOT_READING) {
            // Write cycle at address 3: data is placed at delay 5, WR falls at 6 and rises at 8,
            // so data is stable through the strobe. pBegin wraps from 127 to 0.
            addressBusPin.setPinValueAfterDelay(3, 2);
            rdPin.setPinValueAfterDelay(1, 2);
            wrPin.setPinValueAfterDelay(0, 6);
            dataBusPin.setModeOutput();
            dataBusPin.setPinValueAfterDelay(bufferBytes[pBegin], 5);
            wrPin.setPinValueAfterDelay(1, 8);
            pBegin++;
            pBegin %= BUFFERSIZE;
            bytesToSend--;
            sendNextByte = false;
        }

    }

}
