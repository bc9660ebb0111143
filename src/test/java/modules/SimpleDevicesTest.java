/*
 * Places palette devices in one circuit, starts the simulation, drives them through their
 * simulation windows or toggled inputs, and polls each output with waitFor. A two-digit hex input
 * feeds three kinds of display, toggle buttons feed a keypad's lines, a push button feeds a LED
 * and a real-time clock feeds a counter. A second test wires a reset device to a LED and to a
 * counter's clock.
 */
package modules;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import core.Globals.ApplicationMode;
import core.Module;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pins.Pin.FixedStatus;

/** The simple devices of the palette show and drive values in a running circuit, through their simulation windows. */
class SimpleDevicesTest {

    @AfterEach
    void leave() {
        design();
    }

    /**
     * Sends a left-button press or release at (1, 1) straight to the component, so press and
     * release can be checked apart, then lets the GUI settle.
     */
    private static void mouse(Component button, int id) {
        onEdt(() -> button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(), 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
        settle();
    }

    @Test
    void displaysKeypadButtonsLedsAndClockWork() {
        clear();
        ModuleHexaInput input = (ModuleHexaInput) drop("ModuleHexaInput", 20, 20);
        ModuleHexaDigits[] displays = {(ModuleHexaDigits) drop("ModuleHexaDisplays", 300, 20), (ModuleHexaDigits) drop("ModuleHexaOutput", 300, 160),
            (ModuleHexaDigits) drop("ModuleSevenSegmentsDisplays", 300, 300)};
        ModuleToggleButtons lines = (ModuleToggleButtons) drop("ModuleToggleButtons", 20, 450);
        Module keypad = drop("ModuleKeypad", 300, 450);
        ModulePushButtons push = (ModulePushButtons) drop("ModulePushButtons", 20, 650);
        ModuleLeds led = (ModuleLeds) drop("ModuleLeds", 300, 650);
        Module clock = drop("ModuleRealTimeClock", 20, 800);
        Module counter = drop("ModuleCounter", 300, 800);
        onEdt(() -> {
            input.changeNHexaDigits(2);
            lines.changeElementNBits(4);
        });
        for (Module display : displays) {
            wire(pin(input, "OUT"), pin(display, "IN"));
        }
        wire(pin(lines, "OUT"), pin(keypad, "IN"));
        wire(pin(push, "OUT"), pin(led, "IN"));
        wire(pin(clock, "CLOCK_OUT"), pin(counter, "CLOCK_IN"));
        fix(counter, "ENABLE", FixedStatus.FIXED_1);
        fix(counter, "UP", FixedStatus.FIXED_1);
        simulate();

        onEdt(() -> input.showGui(ApplicationMode.SIMULATION, false, 1));
        // The first text field in the input's window is its value entry.
        onEdt(() -> find(input.getSimGui().getContentPane(), JTextField.class, f -> true).setText("3C"));
        for (ModuleHexaDigits display : displays) {
            // Each display gets 3CH cut to the width of its IN pin: 8 bits keep 3CH, while 4 bits
            // would leave CH.
            int shown = 0x3C & (1 << pin(display, "IN").getElementNBits()) - 1;
            assertTrue(waitFor(() -> display.getValue() == shown, 3000), display.getName() + " shows " + display.getValue());
        }
        // the input's window shown again keeps the typed value
        onEdt(() -> input.getSimGui().setVisible(false));
        onEdt(() -> input.showGui(ApplicationMode.SIMULATION, false, 1));
        settle();
        assertEquals(0x3C, input.getValue());

        // key 5 of the 4-column keypad is on line 1, column 1: driving line 1 reads column 1
        toggle(lines, 2);
        onEdt(() -> keypad.showGui(ApplicationMode.SIMULATION, false, 1));
        JButton key = onEdt(() -> find(((ModuleKeypad) keypad).getSimGui().getContentPane(), JButton.class, b -> "5".equals(b.getText())));
        mouse(key, MouseEvent.MOUSE_PRESSED);
        // Column 1 comes back as bit 1, so OUT reads 2 while the key is held and 0 once it is
        // released.
        assertTrue(waitFor(() -> pin(keypad, "OUT").getPinValue() == 2, 3000));
        mouse(key, MouseEvent.MOUSE_RELEASED);
        assertTrue(waitFor(() -> pin(keypad, "OUT").getPinValue() == 0, 3000));

        onEdt(() -> push.showGui(ApplicationMode.SIMULATION, false, 1));
        // The push button is the one with no text.
        JButton button = onEdt(() -> find(push.getSimGui().getContentPane(), JButton.class, b -> b.getText() == null || b.getText().isEmpty()));
        mouse(button, MouseEvent.MOUSE_PRESSED);
        assertTrue(waitFor(() -> led.getValue() == 1, 3000), "the led lights while the button is pressed");
        mouse(button, MouseEvent.MOUSE_RELEASED);
        assertTrue(waitFor(() -> led.getValue() == 0, 3000));

        // With ENABLE and UP fixed to 1 the counter counts up on clock edges, so reaching 2 needs
        // repeated ticks.
        assertTrue(waitFor(() -> pin(counter, "OUT").getPinValue() >= 2, 5000), "the real-time clock ticks the counter");
    }

    @Test
    void resetGoesTo0AtStartThenTo1() {
        clear();
        Module reset = drop("ModuleReset", 20, 20);
        ModuleLeds led = (ModuleLeds) drop("ModuleLeds", 300, 20);
        Module counter = drop("ModuleCounter", 300, 200);
        wire(pin(reset, "OUT"), pin(led, "IN"));
        wire(pin(reset, "OUT"), pin(counter, "CLOCK_IN"));
        fix(counter, "ENABLE", FixedStatus.FIXED_1);
        fix(counter, "UP", FixedStatus.FIXED_1);
        simulate();
        // the counter counts the one rising edge of the reset line
        assertTrue(waitFor(() -> led.getValue() == 1 && pin(counter, "OUT").getPinValue() == 1, 3000), "the reset line rises after going to 0");
    }
}
