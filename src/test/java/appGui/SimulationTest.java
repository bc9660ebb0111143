/*
 * Builds a circuit in which a real-time clock drives a counter and a reset drives a LED, then runs
 * it from the simulation toolbar. It checks the status table, the wire colours, and pausing,
 * stepping and resuming in the clock's window. It also checks that Stop, Restart and Reset move
 * the status between RUNNING, STOPPED and READY.
 */
package appGui;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import core.Globals.ApplicationMode;
import core.Module;
import core.SimulationStatusInformation.SimulationStatus;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;

import modules.ModuleLeds;
import modules.ModuleRealTimeClock;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import pins.Pin.FixedStatus;

import toolbars.SimulationToolBarApplication;

/** The simulation toolbar, the simulation status table and a module's simulation window with its toolbar. */
class SimulationTest {

    /**
     * The test turns auto start and connection colours off on the shared controller, so both are
     * switched back on for the tests that follow.
     */
    @AfterEach
    void leave() {
        onEdt(() -> {
            controller().setAutoStart(true);
            controller().setShowConnectionColors(true);
        });
        design();
    }

    private static int count(Module counter) {
        return pin(counter, "OUT").getPinValue();
    }

    private static Color color(Module module) {
        // Gives the line colour of the first segment of the wire into the module's IN pin, read on
        // the Swing thread.
        return onEdt(() -> pin(module, "IN").getConnection().getSegments()[0].getGraphConnectionSegment().getFigConnectionSegment().getLineColor());
    }

    private static boolean status(SimulationStatus status) {
        return waitFor(() -> controller().getSimulationStatus() == status, 5000);
    }

    @Test
    void theToolbarStartsStopsRestartsAndResetsAndTheModuleWindowPausesStepsAndResumes() {
        clear();
        ModuleRealTimeClock clock = (ModuleRealTimeClock) drop("ModuleRealTimeClock", 20, 20);
        Module counter = drop("ModuleCounter", 300, 20);
        Module reset = drop("ModuleReset", 20, 250);
        ModuleLeds led = (ModuleLeds) drop("ModuleLeds", 300, 250);
        wire(pin(clock, "CLOCK_OUT"), pin(counter, "CLOCK_IN"));
        wire(pin(reset, "OUT"), pin(led, "IN"));
        // With ENABLE and UP fixed to 1 they need no wires; the test then expects each clock tick
        // to raise the counter's output.
        fix(counter, "ENABLE", FixedStatus.FIXED_1);
        fix(counter, "UP", FixedStatus.FIXED_1);
        onEdt(() -> clock.setClockPeriod(200));
        // Auto start is on when the test begins, because leave() turns it back on, so one click
        // turns it off, as the next line checks.
        onEdt(() -> gui().getDesignToolBar().getAutoStartCheckBox().doClick());
        assertFalse(controller().isAutoStart());
        simulate();
        assertFalse(controller().isSimulationRunning(), "without auto start the Simulation tab does not start");
        JComponent bar = gui().getSimulationToolBar();
        JTable table = onEdt(() -> find(gui().getSimulationStatusTablePanel(), JTable.class, t -> true));
        // Row 0, column 3 of the status table, rendered as a label, holds the clock's name with a
        // leading space.
        assertEquals(" Real-time clock", onEdt(() -> ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 3), 0, 3)).getText()));
        assertEquals(1, onEdt(table::getRowCount), "the table lists the modules with a simulation window");

        click(bar, "Start");
        assertTrue(status(SimulationStatus.RUNNING));
        assertTrue(waitFor(() -> count(counter) >= 2, 5000), "the clock ticks the counter");
        assertTrue(waitFor(() -> Color.RED.equals(color(led)), 3000), "a wire at 1 is red");
        // The connection-colours box is told apart from the toolbar's other check boxes by its
        // tooltip.
        onEdt(() -> find(bar, JCheckBox.class, c -> SimulationToolBarApplication.SHOW_CONNECTION_COLORS_TIP.equals(c.getToolTipText())).doClick());
        assertTrue(waitFor(() -> Color.BLACK.equals(color(led)), 3000), "without connection colors the wires are black");

        onEdt(() -> clock.showGui(ApplicationMode.SIMULATION, false, 1));
        JComponent window = clock.getSimGui().getRootPane();
        click(window, "Pause");
        assertTrue(waitFor(clock::isPaused, 3000));
        // Cycles are counted from the paused value: Step must add exactly one and leave the clock
        // paused, and Resume must add at least three more.
        int cycles = clock.getCycles();
        click(window, "Step");
        assertTrue(waitFor(() -> clock.getCycles() == cycles + 1 && clock.isPaused(), 3000), "a step runs one clock cycle");
        click(window, "Resume");
        assertTrue(waitFor(() -> clock.getCycles() >= cycles + 3, 3000), "resumed");

        click(bar, "Stop");
        assertTrue(status(SimulationStatus.STOPPED));
        click(bar, "Restart");
        assertTrue(status(SimulationStatus.RUNNING));
        click(bar, "Stop");
        assertTrue(status(SimulationStatus.STOPPED));
        // Reset is clicked only after Stop; the status then goes to READY and the counter's output
        // reads 0 again.
        click(bar, "Reset");
        assertTrue(status(SimulationStatus.READY));
        assertEquals(0, count(counter), "the reset clears the modules");
    }
}
