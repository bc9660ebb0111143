/*
 * Drops logic modules into a cleared Design tab, wires them to toggle buttons and checks their
 * outputs while the simulation runs. The first test steps three inputs through all eight
 * combinations and compares the gates, adder, buffers, multiplexer and decoder with values
 * computed here. The second drives a clock and a data line through a fixed sequence and checks a
 * counter, latch and flip-flop after each step. check polls, because outputs change only after the
 * simulation carries each toggle through.
 */
package modules;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import core.Module;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pins.Pin.FixedStatus;
import pins.Pin.PinValueStrength;

/** The logic modules of the palette, dropped and wired in the Design tab, compute in the running circuit. */
class LogicModulesTest {

    @AfterEach
    void leave() {
        // Back to Design after each test, so the next clear and drops happen outside the
        // simulation.
        design();
    }

    private static int out(Module module, String pin) {
        return pin(module, pin).getPinValue();
    }

    private static void check(String what, BooleanSupplier condition) {
        // Polls for up to 3 seconds and fails with what as its message.
        assertTrue(waitFor(condition, 3000), what);
    }

    @Test
    void gatesMultiplexerDecoderAndAdderFollowTheirInputs() {
        clear();
        ModuleToggleButtons a = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 20);
        ModuleToggleButtons b = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 220);
        ModuleToggleButtons c = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 420);
        String[] gates = {"ModuleAND", "ModuleNAND", "ModuleOR", "ModuleNOR", "ModuleXOR", "ModuleAdder"};
        Module[] gate = new Module[gates.length];
        for (int i = 0; i < gates.length; i++) {
            // Gates are stacked 110 pixels apart. Every one takes a on IN0 and b on IN1, and only
            // the adder also takes c, as its carry.
            gate[i] = drop(gates[i], 300, 20 + 110 * i);
            wire(pin(a, "OUT"), pin(gate[i], "IN0"));
            wire(pin(b, "OUT"), pin(gate[i], "IN1"));
        }
        wire(pin(c, "OUT"), pin(gate[5], "CARRY_IN"));
        Module buffer = drop("ModuleBuffer", 600, 20);
        Module not = drop("ModuleNOT", 600, 120);
        Module tristate = drop("ModuleBufferTristate", 600, 220);
        Module notTristate = drop("ModuleNOTTri", 600, 340);
        Module mux = drop("ModuleMultiplexer", 900, 20);
        Module decoder = drop("ModuleDecoder", 900, 300);
        for (Module module : new Module[] {buffer, not, tristate, notTristate}) {
            wire(pin(a, "OUT"), pin(module, "IN"));
        }
        wire(pin(b, "OUT"), pin(tristate, "ENABLE"));
        wire(pin(c, "OUT"), pin(notTristate, "ENABLE"));
        wire(pin(a, "OUT"), pin(mux, "IN0"));
        wire(pin(b, "OUT"), pin(mux, "IN1"));
        wire(pin(c, "OUT"), pin(mux, "SEL0"));
        wire(pin(a, "OUT"), pin(decoder, "A0"));
        wire(pin(b, "OUT"), pin(decoder, "A1"));
        // ENABLE is fixed at 1, so the decoder always follows A0 and A1.
        fix(decoder, "ENABLE", FixedStatus.FIXED_1);
        simulate();
        for (int v = 0; v < 8; v++) {
            // The three inputs are the bits of v; for example v = 6 gives x = 0, y = 1, z = 1.
            int x = v & 1, y = v >> 1 & 1, z = v >> 2;
            toggle(a, x);
            toggle(b, y);
            toggle(c, z);
            String inputs = " for " + x + "," + y + "," + z;
            check("AND, NAND, OR, NOR, XOR" + inputs, () -> out(gate[0], "OUT") == (x & y) && out(gate[1], "OUT") == 1 - (x & y)
                    && out(gate[2], "OUT") == (x | y) && out(gate[3], "OUT") == 1 - (x | y) && out(gate[4], "OUT") == (x ^ y));
            // For example, x = y = z = 1 sums to 3: OUT is 1 and CARRY_OUT is 1.
            check("adder" + inputs, () -> out(gate[5], "OUT") == (x + y + z & 1) && out(gate[5], "CARRY_OUT") == (x + y + z) >> 1);
            check("buffer, NOT" + inputs, () -> out(buffer, "OUT") == x && out(not, "OUT") == 1 - x);
            // b enables the tristate buffer; with b at 0 its output drives nothing, strength NONE.
            // c plays the same part for the tristate NOT.
            check("tristate buffer" + inputs, () -> y == 1 ? out(tristate, "OUT") == x && pin(tristate, "OUT").getCurrentStrength() == PinValueStrength.STRONG
                    : pin(tristate, "OUT").getCurrentStrength() == PinValueStrength.NONE);
            check("tristate NOT" + inputs, () -> z == 1 ? out(notTristate, "OUT") == 1 - x && pin(notTristate, "OUT").getCurrentStrength() == PinValueStrength.STRONG
                    : pin(notTristate, "OUT").getCurrentStrength() == PinValueStrength.NONE);
            // c on SEL0 picks IN1 (b) when 1 and IN0 (a) when 0.
            check("multiplexer" + inputs, () -> out(mux, "OUT") == (z == 1 ? y : x));
            check("decoder" + inputs, () -> {
                for (int i = 0; i < 8; i++) {
                    // Only the output numbered x + 2y is 0, so x = 1, y = 1 drives OUT3 low. OUT4
                    // to OUT7 are expected at 1 for every input.
                    if (out(decoder, "OUT" + i) != (i == x + 2 * y ? 0 : 1)) {
                        return false;
                    }
                }
                return true;
            });
        }
    }

    @Test
    void counterCountsClockEdgesWhileTheLatchFollowsAndTheFlipFlopSamples() {
        clear();
        ModuleToggleButtons clock = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 20);
        ModuleToggleButtons d = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 220);
        ModuleToggleButtons enable = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 420);
        Module counter = drop("ModuleCounter", 300, 20);
        Module latch = drop("ModuleLatch", 300, 250);
        Module flipFlop = drop("ModuleFlipFlop", 300, 450);
        for (Module module : new Module[] {counter, latch, flipFlop}) {
            wire(pin(clock, "OUT"), pin(module, "CLOCK_IN"));
        }
        wire(pin(enable, "OUT"), pin(counter, "ENABLE"));
        // UP is fixed at 1, so every counted edge adds one.
        fix(counter, "UP", FixedStatus.FIXED_1);
        for (Module module : new Module[] {latch, flipFlop}) {
            wire(pin(d, "OUT"), pin(module, "D"));
            // The latch and the flip-flop both run with ENABLE, CLEAR and OUT_ENABLE fixed at 1.
            fix(module, "ENABLE", FixedStatus.FIXED_1);
            fix(module, "CLEAR", FixedStatus.FIXED_1);
            fix(module, "OUT_ENABLE", FixedStatus.FIXED_1);
        }
        simulate();
        // Enabled before the first step, so the first rising edge is counted.
        toggle(enable, 1);
        // clock, D (set first), then the counter, latch Q and flip-flop Q expected
        int[][] steps = {{0, 1, 0, 0, 0}, {1, 1, 1, 1, 1}, {1, 0, 1, 0, 1}, {0, 0, 1, 0, 1}, {0, 1, 1, 0, 1}, {1, 0, 2, 0, 0}, {0, 1, 2, 1, 0}, {1, 1, 3, 1, 1}};
        for (int[] step : steps) {
            // D changes before the clock. In the step {0, 1, 2, 1, 0} the latch, still open with
            // the clock at 1, takes D = 1 and then keeps it when the clock falls. The flip-flop
            // keeps the 0 it sampled at the previous rising edge.
            toggle(d, step[1]);
            toggle(clock, step[0]);
            check("clock " + step[0] + ", D " + step[1], () -> out(counter, "OUT") == step[2] && out(latch, "Q") == step[3]
                    && out(latch, "Q_NOT") == 1 - step[3] && out(flipFlop, "Q") == step[4]);
        }
        // a clock that rose while the counter was disabled is no edge when it is enabled again
        toggle(clock, 0);
        toggle(enable, 0);
        toggle(clock, 1);
        toggle(enable, 1);
        toggle(clock, 0);
        toggle(clock, 1);
        // The counter was at 3 after the steps, and only the last rise, made while enabled,
        // counts, giving 4.
        check("enabled again", () -> out(counter, "OUT") == 4);
    }
}
