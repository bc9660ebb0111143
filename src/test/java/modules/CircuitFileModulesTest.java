/*
 * Builds circuit files as JSON text, loads each into the running simulator, saves and reloads it,
 * then drives the modules through their simulation windows and checks pin values or what the
 * windows show. Circuit hands out element IDs from one counter shared by pins, modules and bus
 * parts, and records the pins of each named net. json then writes one Connection per net that
 * joins its first two pins, so a net needs at least two pins and a third one is not wired. Some
 * tests load a file and then drop and wire more modules in the Design tab before simulating. After
 * each test, stop returns to Design and waits for the simulation to end.
 */
package modules;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import appGui.TestSimulator;

import java.awt.Button;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import core.Module;
import core.ModuleWithSimGui;
import pins.Pin;

/** The modules that only a circuit file creates, each loaded, saved back, reloaded and run in a circuit. */
class CircuitFileModulesTest {

    /** Writes the JSON of a circuit file, numbering its elements and wiring the pins that name the same net. */
    static final class Circuit {
        /**
         * The next element ID, taken by every pin, module and bus part in the order their strings
         * are built; wires are numbered from 1000 in json instead.
         */
        private int id = 1;
        /**
         * The JSON of each module in order; load compares its size with the number of modules the
         * simulator loaded.
         */
        private final List<String> modules = new ArrayList<>();
        /**
         * Insertion order matters: pin gives a pin the connection ID 1000 plus its net's position
         * among the keys, and json numbers the wires in the same key order, so both agree.
         */
        private final Map<String, List<Integer>> nets = new LinkedHashMap<>();
        /**
         * A net takes the width of the first pin put on it, which becomes the width of its wire.
         */
        private final Map<String, Integer> widths = new LinkedHashMap<>();

        /**
         * A pin on a net: null for none, "=0" or "=1" for a free pin fixed to that value, and "net@b" for a net whose
         * bit b is the pin's bit 0.
         */
        String pin(String type, String name, int bits, String net) {
            // An ID is taken even for a pin on no net.
            int pin = id++;
            String start = "0", fixed = "";
            // Stays -1 for a pin on no net and for a fixed pin.
            int connection = -1;
            if (net != null && net.startsWith("=")) {
                // For example, "=1" adds "pinFixedStatus":"1" and leaves the pin unconnected.
                fixed = ",\"pinFixedStatus\":\"" + net.substring(1) + "\"";
            } else if (net != null) {
                String[] parts = net.split("@");
                // For example, "ad@2" puts the pin on net "ad" with pinStartBit 2, and plain "ad"
                // gives start bit 0.
                start = parts.length > 1 ? parts[1] : "0";
                nets.computeIfAbsent(parts[0], n -> new ArrayList<>()).add(pin);
                widths.putIfAbsent(parts[0], bits);
                // For example, a pin on the third distinct net gets connection 1002, the ID json
                // gives that net's wire.
                connection = 1000 + new ArrayList<>(nets.keySet()).indexOf(parts[0]);
            }
            // Every type whose name contains "In" (InPin, InOutPin, PullDownInPin,
            // RisingEdgeTriggeredInPin) is drawn on the left, and the others on the right.
            return "{\"className\":\"" + type + "\",\"elementID\":" + pin + ",\"name\":\"" + name + "\",\"numberOfBits\":" + bits
                + ",\"pinStartBit\":" + start + ",\"connStartBit\":0,\"pinSide\":\"" + (type.contains("In") ? "LEFT" : "RIGHT")
                + "\",\"pinShape\":\"RECT\",\"pinConnectionID\":" + connection + fixed + "}";
        }

        /** A module with its simulation window open; fields are its own fields ("name":value pairs). */
        Circuit module(String type, int bits, String... fields) {
            String own = String.join(",", fields);
            // The name drops the first six characters of the type, so "ModuleLeds" becomes "Leds",
            // the name the tests pass to module. A module that does not set moduleDelay gets a
            // delay of 5. The fields, pins included, were built before this call, so they hold
            // lower IDs than the module.
            modules.add("{\"className\":\"" + type + "\",\"elementID\":" + id++ + ",\"name\":\"" + type.substring(6) + "\",\"numberOfBits\":"
                + bits + (own.contains("\"moduleDelay\"") ? "" : ",\"moduleDelay\":5") + ",\"simGuiVisibleInSimulation\":true," + own + "}");
            return this;
        }

        /** The slave bus of a module on the nets data, address, rd and wr, with its chip select fixed to 0. */
        String bus(String control, int bits, int addressBits, String data, String address, String rd, String wr) {
            // Takes two IDs, one for the addressable control and one for the bus interface, then
            // one for each of its five pins in the order DATA, CS, ADDRESS, RD, WR.
            return "\"addressable control\":{\"className\":\"" + control + "\",\"elementID\":" + id++ + ",\"name\":\"c\",\"numberOfBits\":"
                + bits + ",\"nWordParts\":1,\"addressNBits\":" + addressBits + "},\"bus interface\":{\"className\":"
                + "\"ModuleExtensionSlaveBusReadWrite\",\"elementID\":" + id++ + ",\"name\":\"b\",\"numberOfBits\":" + bits
                + ",\"dataBusPin\":" + pin("InOutPin", "DATA", bits, data) + ",\"csPin\":" + pin("InPin", "CS", 1, "=0")
                + ",\"addressBusPin\":" + pin("InPin", "ADDRESS", addressBits, address) + ",\"rdPin\":" + pin("InPin", "RD", 1, rd)
                + ",\"wrPin\":" + pin("InPin", "WR", 1, wr) + "}";
        }

        /** Writes, loads, saves back and loads again the circuit, then starts its simulation. */
        void run(String name) {
            load(name);
            simulate();
        }

        /** Writes, loads, saves back and loads again the circuit. */
        void load(String name) {
            // Any running simulation is stopped first, so the file is loaded in Design with
            // nothing running.
            stop();
            java.io.File file = file(name + ".cir", json());
            // The first round loads the written JSON and saves it. The second loads what the
            // simulator saved and saves again, so a module that the save loses fails the module
            // count in the second round.
            for (int i = 0; i < 2; i++) {
                TestSimulator.load(file);
                // closeDialogs is called before the comparison, so a dialog raised by the load is
                // closed whether the count matches or not, and its result becomes the failure
                // message.
                assertEquals(modules.size(), modules().size(), closeDialogs());
                onEdt(() -> gui().saveCircuit());
            }
        }

        String json() {
            List<String> wires = new ArrayList<>();
            int n = 0;
            for (Map.Entry<String, List<Integer>> net : nets.entrySet()) {
                // Wire n gets ID 1000 + n, the connection ID its pins were given. It runs from the
                // net's first pin to its second along one segment of two points.
                wires.add("{\"className\":\"Connection\",\"elementID\":" + (1000 + n++) + ",\"name\":\"w\",\"numberOfBits\":"
                    + widths.get(net.getKey()) + ",\"segments\":[{\"sourcePinID\":" + net.getValue().get(0) + ",\"targetPinID\":"
                    + net.getValue().get(1) + ",\"points\":[{\"X\":0,\"Y\":0},{\"X\":9,\"Y\":0}]}]}");
            }
            return "{\"savedWithSimulatorVersion\":\"2.1.2\",\"connections\":[" + String.join(",", wires) + "],\"modules\":["
                + String.join(",", modules) + "]}";
        }
    }

    static String field(String name, String value) {
        return "\"" + name + "\":" + value;
    }

    static String array(String... items) {
        return "[" + String.join(",", items) + "]";
    }

    static String leds(Circuit c, String net) {
        return field("inPin", c.pin("InPin", "IN", 1, net));
    }

    static String switches(Circuit c, String net) {
        return field("outPinsArray", array(c.pin("OutPin", "OUT0", 1, net)));
    }

    /** The MUART screen on the nets of its bus and of its interrupt inputs. */
    static String muartScreen(Circuit c, String data, String address, String rd, String wr, String readInt, String writeInt) {
        return String.join(",", field("dataBusPin", c.pin("InOutPin", "DATA", 8, data)), field("addressBusPin", c.pin("OutPin", "ADDRESS", 4, address)),
            field("rdPin", c.pin("OutPin", "RD", 1, rd)), field("wrPin", c.pin("OutPin", "WR", 1, wr)), field("csPin", c.pin("InPin", "CS", 1, null)),
            field("rIntPin", c.pin("PullDownInPin", "RD_INT", 1, readInt)), field("wIntPin", c.pin("PullDownInPin", "WR_INT", 1, writeInt)));
    }

    /**
     * The content pane of the simulation window of the module with that name.
     */
    static <M extends ModuleWithSimGui> java.awt.Container window(String name, Class<M> type) {
        return module(name, type).getSimGui().getContentPane();
    }

    /**
     * Sends one KEY_TYPED event per character on the event thread, so the text goes through the
     * area's key handling rather than setText.
     */
    static void type(JTextArea area, String text) {
        onEdt(() -> {
            for (char key : text.toCharArray()) {
                area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
            }
        });
    }

    /**
     * The value on the IN pin of the named module.
     */
    static int in(String module) {
        return pin(module(module, Module.class), "IN").getPinValue();
    }

    /** Goes to the Design tab and waits for the simulation to stop (its modules answer the stop request later). */
    static void stop() {
        design();
        assertTrue(waitFor(() -> !controller().isSimulationRunning(), 5000), "the simulation stops");
    }

    @AfterEach
    void leave() {
        // Every test ends with the simulation stopped, so the next load starts from Design.
        stop();
    }

    @Test
    void switchDrivesItsOutput() {
        Circuit c = new Circuit();
        // Net "s" joins the switch's OUT0 to the LEDs' IN.
        c.module("ModuleSwitch", 1, switches(c, "s")).module("ModuleLeds", 1, leds(c, "s")).run("switch");
        // The only radio button of a one-bit switch; each click flips its bit.
        JRadioButton bit = findAll(window("Switch", ModuleSwitch.class), JRadioButton.class).get(0);
        onEdt(() -> bit.doClick());
        assertTrue(waitFor(() -> in("Leds") == 1, 5000));
        onEdt(() -> bit.doClick());
        assertTrue(waitFor(() -> in("Leds") == 0, 5000));
    }

    @Test
    void trafficLightShowsItsInput() {
        Circuit c = new Circuit();
        // Net "s" takes the width of its first pin, the switch's single bit, so the switch drives
        // only bit 0 of the 3-bit address.
        c.module("ModuleSwitch", 1, switches(c, "s")).module("ModuleTrafficLight", 1, field("addressPin", c.pin("InPin", "ADDRESS", 3, "s")))
            .run("traffic");
        // The lamp buttons are collected once on the event thread; the waits below read their
        // icons.
        List<JRadioButton> lamps = onEdt(() -> findAll(window("TrafficLight", ModuleTrafficLight.class), JRadioButton.class));
        JRadioButton bit = findAll(window("Switch", ModuleSwitch.class), JRadioButton.class).get(0);
        onEdt(() -> bit.doClick());
        // With address 1, the third lamp button (index 2) gets an icon, and it loses it again at
        // address 0.
        assertTrue(waitFor(() -> lamps.get(2).getIcon() != null, 5000), "red on");
        onEdt(() -> bit.doClick());
        assertTrue(waitFor(() -> lamps.get(2).getIcon() == null, 5000), "red off");
    }

    @Test
    void variableLightDimsByItsTriggerDelay() {
        // the zero crossing triggers the TRIAC 2 units late: 98 of 100 units between trigger and crossing
        Circuit c = new Circuit();
        // Net "z" feeds the module's own zero-crossing output back into its TRIAC control input;
        // realTime is false and the period is 50.
        c.module("ModuleVariableLight", 1, "\"period\":50,\"realTime\":false", field("triacControlPin", c.pin("InPin", "TRIAC_CONTROL", 1, "z")),
            field("zeroCrossPin", c.pin("OutPin", "ZERO_CROSSING", 1, "z"))).run("light");
        Button bulb = findAll(window("VariableLight", ModuleVariableLight.class), Button.class).get(0);
        // The background is the failure message, so a wrong colour is shown.
        assertTrue(waitFor(() -> Color.magenta.darker().darker().equals(bulb.getBackground()), 5000), "" + bulb.getBackground());
    }

    @Test
    void simulationTimeClockTicks() {
        Circuit c = new Circuit();
        // A clock period of 20 that starts by itself and drives the LEDs on net "k".
        c.module("ModuleSimulationTimeClock", 1, "\"clockPeriod\":20,\"startAutomatically\":true", field("clockOutPin", c.pin("OutPin", "CLOCK_OUT", 1, "k")))
            .module("ModuleLeds", 1, leds(c, "k")).run("clock");
        ModuleSimulationTimeClock clock = module("SimulationTimeClock", ModuleSimulationTimeClock.class);
        // More than three cycles with the LED at 1, then the LED at 0, shows the output both rises
        // and falls.
        assertTrue(waitFor(() -> clock.getCycles() > 3 && in("Leds") == 1, 5000));
        assertTrue(waitFor(() -> in("Leds") == 0, 5000));
    }

    @Test
    void muartSendsBytesThatItsScreenShows() {
        // TX2 loops to RX1 and TX1 to RX2; the screen reads RX1 through the bus and writes what is typed to TX2
        Circuit c = new Circuit();
        // The MUART's interrupt outputs go on nets i0 and i1, which the screen takes as its read
        // and write interrupt inputs. Its bus uses nets d, ad, rd and wr, the same ones the
        // screen's bus pins drive, with 4 address bits.
        c.module("ModuleMUART", 8, field("clockInPin", c.pin("InPin", "CLOCK_IN", 1, null)), field("tx1Pin", c.pin("OutPin", "TX1", 1, "a")),
            field("rx1Pin", c.pin("InPin", "RX1", 1, "b")), field("tx2Pin", c.pin("OutPin", "TX2", 1, "b")), field("rx2Pin", c.pin("InPin", "RX2", 1, "a")),
            field("interruptPinsArray", array(c.pin("OutPin", "INT0", 1, "i0"), c.pin("OutPin", "INT1", 1, "i1"))),
            c.bus("ModuleExtensionMUART", 8, 4, "d", "ad", "rd", "wr"));
        // the screen reads the bus 2 units after its read strobe plus its delay: the MUART answers after its own delay of 5
        c.module("ModuleMUARTScreen", 8, "\"moduleDelay\":10", muartScreen(c, "d", "ad", "rd", "wr", "i0", "i1")).run("muart");
        List<JTextField> registers = findAll(window("MUART", ModuleMUART.class), JTextField.class);
        // The test uses the last register field as the one for TX2 and the one before it for TX1.
        JTextField rdu2 = registers.get(registers.size() - 1);
        onEdt(() -> {
            // Hex 41 is the code of "A", which goes out on TX2, comes back on RX1 and appears on
            // the screen. postActionEvent enters it as the Enter key would.
            rdu2.setText("41");
            rdu2.postActionEvent();
        });
        JTextArea screen = findAll(window("MUARTScreen", ModuleMUARTScreen.class), JTextArea.class).get(0);
        assertTrue(waitFor(() -> "A".equals(screen.getText()), 5000), screen.getText());
        // a byte written while the transmitter is busy is lost
        assertTrue(waitFor(() -> (module("MUART", ModuleMUART.class).readReg(ModuleMUART.REP) & ModuleMUART.ETX2) != 0, 5000));
        type(screen, "Hi");
        // Each typed character goes out on TX2 and back on RX1, so "AHi" shows that both arrived
        // in order.
        assertTrue(waitFor(() -> "AHi".equals(screen.getText()), 5000), screen.getText());
        // the screen reads on after an interrupt that brings no character: the end of a byte sent on TX1
        JTextField rdu1 = registers.get(registers.size() - 2);
        onEdt(() -> {
            // This byte goes out on TX1 into RX2 and never reaches the screen's text.
            rdu1.setText("55");
            rdu1.postActionEvent();
        });
        // Waits for the ETX1 bit, so the TX1 byte is finished before "!" is typed.
        assertTrue(waitFor(() -> (module("MUART", ModuleMUART.class).readReg(ModuleMUART.REP) & ModuleMUART.ETX1) != 0, 5000));
        type(screen, "!");
        // The final text is exactly "AHi!", so the byte sent on TX1 added nothing to it.
        assertTrue(waitFor(() -> "AHi!".equals(screen.getText()), 5000), screen.getText());
    }

    @Test
    void textScreenShowsCharactersWrittenToIt() {
        // a PEPE-16 runs its program from a RAM below 8000H and writes the characters to the text screen at 8000H
        Circuit c = new Circuit();
        // Only load is called: the bus pins are on no net and are wired by hand below, and the
        // simulation starts after the program is set.
        c.module("ModuleTextScreen", 16, field("InPin", c.pin("InPin", "EN", 1, null)), c.bus("ModuleExtensionTextScreen", 16, 1, null, null, null, null))
            .load("text");
        ModuleTextScreen text = module("TextScreen", ModuleTextScreen.class);
        ModulePEPE16 pepe = (ModulePEPE16) drop("ModulePEPE16", 100, 300);
        Module ram = drop("ModuleRAM", 400, 300);
        Module not = drop("ModuleNOT", 400, 100);
        for (String name : new String[] {"ADDRESS", "DATA", "RD", "WR", "SWA"}) {
            // The processor's ADDRESS, DATA, RD, WR and SWA go to the RAM's pins of the same
            // names.
            wire(pin(pepe, name), pin(ram, name));
        }
        for (String name : new String[] {"ADDRESS", "DATA", "RD", "WR"}) {
            wire(pin(pepe, name), pin(text, name));
        }
        // The same ADDRESS wire feeds the RAM's CS directly and the text screen's CS through the
        // NOT. Once both take bit 15, the two chip selects always get opposite values.
        wire(pin(pepe, "ADDRESS"), pin(ram, "CS"));
        wire(pin(pepe, "ADDRESS"), pin(not, "IN"));
        wire(pin(not, "OUT"), pin(text, "CS"));
        // Each pin keeps its wire but takes a new start bit, set on the event thread, and stays
        // free of any fixed value.
        for (Pin bit : new Pin[] {pin(text, "ADDRESS"), pin(ram, "CS"), pin(not, "IN")}) {
            // the text screen takes address bit 1 (character or cursor word), the chip selects bit 15
            onEdt(() -> bit.updatePinData(bit == pin(text, "ADDRESS") ? 1 : 15, 0, Pin.FixedStatus.FREE));
        }
        // The program writes 0102H to 8002H, whose address bit 1 is 1 (the cursor word). It then
        // writes 48H and 69H, the codes of "H" and "i", to 8000H, where bit 1 is 0 (the character
        // word).
        java.io.File program = file("text.asm", String.join("\n", "        PLACE 0", "        MOV R1, 8000H", "        MOV R2, 0102H",
            "        MOV [R1+2], R2", "        MOV R2, 48H", "        MOV [R1], R2", "        MOV R2, 69H", "        MOV [R1], R2", "halt:   JMP halt", ""));
        // The program file is set before simulate starts the processor.
        onEdt(() -> pepe.setProgramFilePathName(program.getPath()));
        simulate();
        JTextArea screen = findAll(window("TextScreen", ModuleTextScreen.class), JTextArea.class).get(0);
        // the cursor goes to line 1, column 2 (offset 82) before the characters; the bus floats before the program runs
        assertTrue(waitFor(() -> screen.getText().length() >= 84 && screen.getText().startsWith("Hi", 82), 20000), screen.getText() + closeDialogs());
    }

    @Test
    void elevatorMovesOnItsMotorAndReportsItsFloorSensors() {
        Circuit c = new Circuit();
        // The 2-bit toggle value drives the elevator's motor signals over net "m".
        c.module("ModuleToggleButtons", 2, field("outPin", c.pin("OutPin", "OUT", 2, "m")));
        // RESET is fixed at 1, the motor signals come from net "m", and every other pin is on no
        // net.
        c.module("ModuleElevator", 8, field("callButtonsPin", c.pin("OutPin", "BUTT", 6, null)), field("cabinButtonsSensorsPin", c.pin("OutPin", "SENS", 8, null)),
            field("callLightsPin", c.pin("PullDownInPin", "BLEDS", 6, null)), field("cabinLightsPin", c.pin("PullDownInPin", "CLEDS", 4, null)),
            field("motorSignalsPin", c.pin("PullDownInPin", "MOTOR", 2, "m")), field("levelSignalsPin", c.pin("PullDownInPin", "LEVEL", 2, null)),
            field("doorSignalPin", c.pin("PullDownInPin", "DOOR", 1, null)), field("resetSignalPin", c.pin("InPin", "RESET", 1, "=1")),
            field("intPin", c.pin("OutPin", "STOP", 1, null)), field("rtClockPin", c.pin("OutPin", "RTClock", 1, null)),
            c.bus("ModuleExtensionElevator", 8, 2, null, null, null, null)).run("elevator");
        Pin sensors = pin(module("Elevator", ModuleElevator.class), "SENS");
        // 0x10 is bit 4 of SENS; floor 1 shows as bit 5 (0x20) below.
        assertTrue(waitFor(() -> sensors.getPinValue() == 0x10, 5000), "the car waits at floor 0");
        // Value 1 on the motor signals moves the car up.
        toggle(module("ToggleButtons", ModuleToggleButtons.class), 1);
        assertTrue(waitFor(() -> sensors.getPinValue() == 0, 2000), "the car leaves floor 0 going up");
        assertTrue(waitFor(() -> sensors.getPinValue() == 0x20, 5000), "the car reaches floor 1");
        // Value 0 stops the motor.
        toggle(module("ToggleButtons", ModuleToggleButtons.class), 0);
        // waitFor must give false: SENS keeps 0x20 for all of the 1.5 seconds.
        assertFalse(waitFor(() -> sensors.getPinValue() != 0x20, 1500), "the stopped car stays at floor 1");
    }

    @Test
    void crepeShowsAndEditsItsRegistersAndFlags() {
        Circuit c = new Circuit();
        c.module("ModuleCREPE", 16, field("clockInPin", c.pin("InPin", "CLOCK_IN", 1, null)), field("resetPin", c.pin("PullUpInPin", "RESET", 1, null)),
            field("dataPin", c.pin("InPin", "DATA", 8, null)), field("intaPin", c.pin("OutPin", "INTA", 1, null)),
            field("interruptPinsArray", array(c.pin("InPin", "INT0", 1, null), c.pin("InPin", "INT1", 1, null), c.pin("InPin", "INT2", 1, null),
                c.pin("InPin", "INT3", 1, null))),
            field("portPinsArray", array(c.pin("InOutPin", "PORT_A", 8, null), c.pin("InOutPin", "PORT_B", 8, null), c.pin("InOutPin", "PORT_C", 8, null),
                c.pin("InOutPin", "PORT_D", 8, null))),
            field("t2Pin", c.pin("OutPin", "T2", 1, null)), field("cPin", c.pin("InPin", "C", 1, null)), field("tx1Pin", c.pin("OutPin", "TX1", 1, null)),
            field("rx1Pin", c.pin("InPin", "RX1", 1, null)), field("tx2Pin", c.pin("OutPin", "TX2", 1, null)), field("rx2Pin", c.pin("InPin", "RX2", 1, null)))
            .run("crepe");
        ModuleCREPE crepe = module("CREPE", ModuleCREPE.class);
        // The file lists 18 pins: CLOCK_IN, RESET, DATA, INTA, four interrupts, four ports, T2, C,
        // TX1, RX1, TX2 and RX2. The count is unchanged after the save and reload.
        assertEquals(18, crepe.getPins().length, "one clock input after saving and loading");
        assertNotNull(crepe.getAddressableData(), "its memory after loading");
        JTable registers = findAll(crepe.getSimGui().getContentPane(), JTable.class).get(0);
        onEdt(() -> {
            // Entered as hex text: "1234" in row 1, column 1 sets register 1, and "5A" in column 3
            // of row RPA sets that auxiliary register.
            registers.setValueAt("1234", 1, 1);
            registers.setValueAt("5A", ModuleCREPE.RPA, 3);
        });
        assertEquals(0x1234, crepe.getRegister(1));
        assertEquals(0x5A, crepe.getAuxReg(ModuleCREPE.RPA));
        // The table shows the register back in the same hex form.
        assertEquals("1234", onEdt(() -> registers.getValueAt(1, 1)));
        onEdt(() -> find(crepe.getSimGui().getContentPane(), JCheckBox.class, box -> "C".equals(box.getText())).doClick());
        // Clicking C leaves fC as the only flag set, so the others were all 0.
        assertEquals(ModuleCREPE.fC, crepe.getFlags());
    }

    @Test
    void picPassesAnInterruptOnAndGivesItsVector() {
        Circuit c = new Circuit();
        // Eight request pins IR0 to IR7, and only IR2 is on net "ir"; they take their IDs before
        // the switch's pins.
        String[] requests = new String[8];
        for (int i = 0; i < 8; i++) {
            requests[i] = c.pin("RisingEdgeTriggeredInPin", "IR" + i, 1, i == 2 ? "ir" : null);
        }
        c.module("ModuleSwitch", 2, field("outPinsArray", array(c.pin("OutPin", "OUT0", 1, "ir"), c.pin("OutPin", "OUT1", 1, "ack"))))
            .module("ModulePIC", 8, c.bus("ModuleExtensionPIC", 8, 1, null, null, null, null), field("interrupt request pins", array(requests)),
                field("interrupt acknowledge pin", c.pin("InPin", "INTA", 1, "ack")), field("interrupt pin", c.pin("OutPin", "INT", 1, null)),
                field("vector pin", c.pin("TristateOutPin", "VECTOR", 8, null)))
            .run("pic");
        ModulePIC pic = module("PIC", ModulePIC.class);
        List<JRadioButton> bits = findAll(window("Switch", ModuleSwitch.class), JRadioButton.class);
        // As the test uses them, the second radio button drives OUT0 (the IR2 request) and the
        // first drives OUT1 (INTA).
        JRadioButton request = bits.get(1), acknowledge = bits.get(0);
        // A second round checks that the PIC takes a new request after the first is served. IR2
        // reacts to a rising edge, so the request is set back to 0 at the end of each round.
        for (int time = 0; time < 2; time++) {
            onEdt(() -> request.doClick());
            assertTrue(waitFor(() -> pin(pic, "INT").getPinValue() == 1, 5000), "a rising IR2 raises INT");
            onEdt(() -> acknowledge.doClick());
            // The vector is 2, the number of the request line that was raised.
            assertTrue(waitFor(() -> pin(pic, "INT").getPinValue() == 0 && pin(pic, "VECTOR").getPinValue() == 2, 5000), "INTA gets vector 2");
            onEdt(() -> acknowledge.doClick());
            // Once INTA returns to 0, the vector output stops driving the bus.
            assertTrue(waitFor(() -> pin(pic, "VECTOR").getCurrentStrength() == Pin.PinValueStrength.NONE, 5000), "the vector leaves the bus");
            onEdt(() -> request.doClick());
        }
    }
}
