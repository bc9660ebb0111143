/*
 * Drives the shared main window as its user does. It checks the menu, palette and toolbars, saves
 * a wired circuit and loads it back, and answers the questions that New and Exit ask about unsaved
 * changes. The window and its circuit outlive each test, so every test leaves with no dialog open
 * and the Design tab shown.
 */
package appGui;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import core.ApplicationController;
import core.Module;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The main window, its circuit files and its menu, as the user drives them. */
class ApplicationGuiTest {

    /**
     * Dialogs are closed before switching to Design, so a dialog left showing by a failing test
     * does not stay open into the next one.
     */
    @AfterEach
    void leave() {
        closeDialogs();
        design();
    }

    @Test
    void mainWindowShowsMenuTabsPaletteAndToolbarsAndWritesTheConfiguration() {
        ApplicationGui gui = gui();
        assertEquals("Application Menu", gui.getJMenuBar().getMenu(0).getText());
        assertEquals("Settings About Exit", onEdt(() -> gui.getJMenuBar().getMenu(0).getItem(0).getText() + " " + gui.getJMenuBar().getMenu(0).getItem(1).getText()
                + " " + gui.getJMenuBar().getMenu(0).getItem(2).getText()));
        JTree palette = onEdt(() -> find(gui.getContentPane(), JTree.class, t -> true));
        // Builds "[a, b, ...]" from the first level of the palette tree: index 0 opens with "["
        // and the later children are joined with ", ".
        assertEquals("[Logic circuits, Simple devices, Peripherals, Memories, Processors]", onEdt(() -> {
            StringBuilder levels = new StringBuilder();
            Object root = palette.getModel().getRoot();
            for (int i = 0; i < palette.getModel().getChildCount(root); i++) {
                levels.append(i == 0 ? "[" : ", ").append(palette.getModel().getChild(root, i));
            }
            return levels + "]";
        }));
        assertTrue(onEdt(() -> gui.getDesignToolBar().isShowing()));
        // simulator.cfg is looked for in the temporary home that TestSimulator sets as user.home.
        assertTrue(new File(home(), "simulator.cfg").isFile());
        onEdt(() -> gui.changeApplicationMode(ApplicationGui.TAB_HELP));
        assertTrue(onEdt(() -> gui.helpPanel.isShowing()));
    }

    @Test
    void saveAsThenLoadKeepModulesAndWiresAndTheConfigurationNamesTheLastCircuit() throws Exception {
        clear();
        Module buttons = drop("ModuleToggleButtons", 20, 20);
        Module leds = drop("ModuleLeds", 300, 20);
        wire(pin(buttons, "OUT"), pin(leds, "IN"));
        File file = new File(home(), "saved.cir");
        saveAs(file);
        assertFalse(controller().isCircuitChanged());
        assertTrue(new String(Files.readAllBytes(new File(home(), "simulator.cfg").toPath())).contains(file.getAbsolutePath()));

        clear();
        load(file);
        assertEquals("[Toggle buttons, Leds]", modules().stream().map(Module::getName).toList().toString());
        // Pins joined by the wire share one connection object; the next assertion checks that it
        // exists, since assertSame would also pass with both null.
        assertSame(pin(module("Toggle buttons", Module.class), "OUT").getConnection(), pin(module("Leds", Module.class), "IN").getConnection());
        assertNotNull(pin(module("Leds", Module.class), "IN").getConnection());
    }

    @Test
    void newAndExitAskAboutUnsavedChangesAndAboutAndSettingsOpen() {
        clear();
        drop("ModuleAND", 20, 20);
        // dialog() queues exitApp on the Swing thread and waits for the question to show, because
        // the modal dialog holds that call until it is answered.
        JDialog question = dialog(() -> gui().exitApp());
        assertTrue(onEdt(() -> find(question, JOptionPane.class, p -> true).getMessage().toString().contains("not saved yet")));
        click(question, "Cancel");
        assertTrue(gui().isDisplayable(), "Cancel keeps the simulator open");
        JDialog closed = dialog(() -> gui().newCircuit());
        // Sends a window-closing event, as the title bar's close button does, to check that
        // dismissing the question without an answer also keeps the circuit.
        onEdt(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
        settle();
        assertFalse(modules().isEmpty(), "closing the question keeps the changes");
        click(dialog(() -> gui().newCircuit()), "No");
        assertTrue(modules().isEmpty(), "No drops the changes");
        // New takes the grid from the settings' default, and the Grid box shows it at once
        onEdt(() -> gui().setDefaultGridVisible(false));
        onEdt(() -> gui().newCircuit());
        JCheckBox grid = onEdt(() -> find(gui().getDesignToolBar(), JCheckBox.class, b -> true));
        assertFalse(onEdt(grid::isSelected));
        // The test expects this click to count as a change to the circuit, which is why the later
        // New asks its question and is answered No.
        onEdt(() -> grid.doClick());
        settle();
        assertTrue(gridDrawn(), "one click shows the grid");
        onEdt(() -> gui().setDefaultGridVisible(true));
        click(dialog(() -> gui().newCircuit()), "No");
        assertTrue(onEdt(grid::isSelected) && gridDrawn());

        JDialog about = dialog(() -> gui().about());
        assertNotNull(onEdt(() -> find(about, JOptionPane.class, p -> true).getIcon()));
        click(about, "OK");
        JDialog settings = dialog(() -> gui().settings());
        assertTrue(onEdt(() -> settings.getTitle() != null && settings.isShowing()));
        click(settings, "Close");
    }

    /**
     * Reads whether the drawing's layer named "Grid" shows the grid; both the Grid box and the
     * settings' default are expected to control it.
     */
    private static boolean gridDrawn() {
        return onEdt(() -> ((ApplicationController.LayerGridSimulator) controller().getEditor().getLayerManager().findLayerNamed("Grid")).isGridVisible());
    }
}
