/*
 * Wires modules so that a rule of the pins shows at a LED or a gate output, then waits for it
 * during simulation. Two tristate drivers share one line; fixed inputs survive a save and reload
 * and refuse wires. A pull-down input holds an undriven line at 0.
 */
package pins;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import core.Module;

import modules.ModuleLeds;
import modules.ModuleToggleButtons;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pins.Pin.FixedStatus;

/** The rules of the pins that every circuit rests on, through the modules that use them. */
class PinsTest {

    @AfterEach
    void leave() {
        design();
    }

    @Test
    void aTristateOutputLeavesTheLineToAnotherDriverAndFixedInputsAreSavedAndReadBack() {
        clear();
        ModuleToggleButtons data = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 20);
        ModuleToggleButtons select = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 220);
        Module first = drop("ModuleBufferTristate", 300, 20);
        Module not = drop("ModuleNOT", 300, 150);
        Module second = drop("ModuleNOTTri", 300, 250);
        ModuleLeds line = (ModuleLeds) drop("ModuleLeds", 600, 20);
        Module gate = drop("ModuleOR", 600, 220);
        wire(pin(data, "OUT"), pin(first, "IN"));
        wire(pin(data, "OUT"), pin(second, "IN"));
        wire(pin(select, "OUT"), pin(first, "ENABLE"));
        wire(pin(select, "OUT"), pin(not, "IN"));
        // Through the NOT the two drivers are enabled by opposite levels of select, so one drives
        // the line at a time.
        wire(pin(not, "OUT"), pin(second, "ENABLE"));
        wire(pin(first, "OUT"), pin(line, "IN"));
        wire(pin(second, "OUT"), pin(line, "IN"));
        fix(gate, "IN0", FixedStatus.FIXED_1);
        fix(gate, "IN1", FixedStatus.FIXED_0);
        simulate();
        toggle(data, 1);
        // With data at 1 and the buffer off, the inverting tristate drives a real 0, not high
        // impedance.
        assertTrue(waitFor(() -> line.getValue() == 0 && !line.isHighImpedance(), 3000), "the NOT drives the line while the buffer is tristate");
        toggle(select, 1);
        // Toggling select swaps the drivers, so the buffer now passes data's 1.
        assertTrue(waitFor(() -> line.getValue() == 1, 3000), "the buffer drives the line while the NOT is tristate");
        // OR of the fixed 1 and 0 gives 1 with no wire on either input.
        assertEquals(1, pin(gate, "OUT").getPinValue(), "inputs fixed to 1 and 0");
        design();

        load(save("pins.cir"));
        Module loaded = module("OR", Module.class);
        assertEquals(FixedStatus.FIXED_1, pin(loaded, "IN0").getCurrentFixedStatus());
        assertEquals(FixedStatus.FIXED_0, pin(loaded, "IN1").getCurrentFixedStatus());
        // Asks the pin's graph figure whether it accepts a connection, given the controller's
        // graph model and no target pin.
        assertFalse(onEdt(() -> loaded.getGraphModule().getFigPin(pin(loaded, "IN0")).getGraphPin().canConnectTo(controller().getGraphModel(), null)), "a fixed pin takes no wire");
    }

    @Test
    void aPullDownInputHoldsAFreeLineAt0() {
        clear();
        Module elevator = drop("ModuleElevator", 20, 20);
        ModuleLeds line = (ModuleLeds) drop("ModuleLeds", 600, 20);
        // Only the elevator's DOOR pin and the LED share this line, so no output drives it.
        wire(pin(elevator, "DOOR"), pin(line, "IN"));
        simulate();
        assertTrue(waitFor(() -> line.getValue() == 0 && !line.isHighImpedance() && pin(elevator, "DOOR").getPinValue() == 0, 3000),
                "nothing drives the line: the elevator's pull-down input holds it at 0");
    }
}
