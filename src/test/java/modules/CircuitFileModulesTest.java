package modules;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Color;
import java.io.File;
import java.util.List;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import core.Module;

/** The modules that only a circuit file creates, each loaded, saved back and run in a circuit. */
class CircuitFileModulesTest {

    /** A pin of a circuit file: class, id, name, bits and the id of its connection (-1: none). */
    static String ioPin(String type, int id, String name, int bits, int connection) {
        return "{\"className\":\"" + type + "\",\"elementID\":" + id + ",\"name\":\"" + name + "\",\"numberOfBits\":" + bits
                + ",\"pinStartBit\":0,\"connStartBit\":0,\"pinSide\":\"" + (type.startsWith("In") ? "LEFT" : "RIGHT")
                + "\",\"pinShape\":\"RECT\",\"pinConnectionID\":" + connection + "}";
    }

    /** A module of a circuit file with its simulation window open; fields holds its own fields. */
    static String mod(String type, int id, int bits, String fields) {
        return "{\"className\":\"" + type + "\",\"elementID\":" + id + ",\"name\":\"" + type.substring(6) + "\",\"numberOfBits\":"
                + bits + ",\"moduleDelay\":5,\"simGuiVisibleInSimulation\":true," + fields + "}";
    }

    /** A wire of a circuit file between two pins. */
    static String link(int id, int bits, int from, int to) {
        return "{\"className\":\"Connection\",\"elementID\":" + id + ",\"name\":\"w" + id + "\",\"numberOfBits\":" + bits
                + ",\"segments\":[{\"sourcePinID\":" + from + ",\"targetPinID\":" + to
                + ",\"points\":[{\"X\":0,\"Y\":0},{\"X\":9,\"Y\":0}]}]}";
    }

    static String leds(int id, int connection) {
        return mod("ModuleLeds", id, 1, "\"inPin\":" + ioPin("InPin", id + 1, "IN", 1, connection));
    }

    static String switches(int id, int connection) {
        return mod("ModuleSwitch", id, 1, "\"outPinsArray\":[" + ioPin("OutPin", id + 1, "OUT0", 1, connection) + "]");
    }

    /** Writes, loads, saves back and loads again a circuit, then starts its simulation. */
    static void run(String name, String wires, String... modules) {
        File file = file(name + ".cir", "{\"savedWithSimulatorVersion\":\"2.1.2\",\"connections\":[" + wires + "],\"modules\":["
                + String.join(",", modules) + "]}");
        load(file);
        assertEquals(modules.length, modules().size(), closeDialogs());
        onEdt(() -> gui().saveCircuit());
        load(file);
        assertEquals(modules.length, modules().size(), closeDialogs());
        simulate();
    }

    static int in(String module) {
        return pin(module(module, Module.class), "IN").getPinValue();
    }

    @AfterEach
    void leave() {
        design();
    }

    @Test
    void switchDrivesItsOutput() {
        run("switch", link(10, 1, 2, 4), switches(1, 10), leds(3, 10));
        JRadioButton bit = findAll(module("Switch", ModuleSwitch.class).getSimGui().getContentPane(), JRadioButton.class).get(0);
        onEdt(() -> bit.doClick());
        assertTrue(waitFor(() -> in("Leds") == 1, 5000));
        onEdt(() -> bit.doClick());
        assertTrue(waitFor(() -> in("Leds") == 0, 5000));
    }

    @Test
    void trafficLightShowsItsInput() {
        run("traffic", link(10, 1, 2, 4), switches(1, 10),
                mod("ModuleTrafficLight", 3, 1, "\"addressPin\":" + ioPin("InPin", 4, "ADDRESS", 3, 10)));
        ModuleTrafficLight light = module("TrafficLight", ModuleTrafficLight.class);
        List<JRadioButton> lamps = onEdt(() -> findAll(light.getSimGui().getContentPane(), JRadioButton.class));
        onEdt(() -> findAll(module("Switch", ModuleSwitch.class).getSimGui().getContentPane(), JRadioButton.class).get(0).doClick());
        assertTrue(waitFor(() -> lamps.get(2).getIcon() != null, 5000), "red on");
        onEdt(() -> findAll(module("Switch", ModuleSwitch.class).getSimGui().getContentPane(), JRadioButton.class).get(0).doClick());
        assertTrue(waitFor(() -> lamps.get(2).getIcon() == null, 5000), "red off");
    }

    @Test
    void variableLightDimsByItsTriggerDelay() {
        // the zero crossing triggers the TRIAC 2 units late: 98 of 100 units between trigger and crossing
        run("light", link(10, 1, 3, 2), mod("ModuleVariableLight", 1, 1, "\"period\":50,\"realTime\":false,\"triacControlPin\":"
                + ioPin("InPin", 2, "TRIAC_CONTROL", 1, 10) + ",\"zeroCrossPin\":" + ioPin("OutPin", 3, "ZERO_CROSSING", 1, 10)));
        Button bulb = findAll(module("VariableLight", ModuleVariableLight.class).getSimGui().getContentPane(), Button.class).get(0);
        assertTrue(waitFor(() -> Color.magenta.darker().darker().equals(bulb.getBackground()), 5000), "" + bulb.getBackground());
    }

    @Test
    void simulationTimeClockTicks() {
        run("clock", link(10, 1, 2, 4), mod("ModuleSimulationTimeClock", 1, 1, "\"clockPeriod\":20,\"startAutomatically\":true,"
                + "\"clockOutPin\":" + ioPin("OutPin", 2, "CLOCK_OUT", 1, 10)), leds(3, 10));
        ModuleSimulationTimeClock clock = module("SimulationTimeClock", ModuleSimulationTimeClock.class);
        assertTrue(waitFor(() -> clock.getCycles() > 3 && in("Leds") == 1, 5000));
        assertTrue(waitFor(() -> in("Leds") == 0, 5000));
    }
}
