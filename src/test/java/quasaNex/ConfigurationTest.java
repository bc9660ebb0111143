/*
 * Drives each palette module's configuration dialog through real mouse events on the Design
 * editor. The palette tree's transfer handler lists the module class names; each is dropped alone
 * and double-clicked, and the dialog must be the module's own and close on Close. Two more tests
 * change a gate's name and inputs, and an output peripheral's outputs. They then check that pins
 * and names exist after applying, and for the gate, after a save and reload.
 */
package quasaNex;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import core.Module;

import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The configuration dialog of each palette module, opened by a double click in the Design tab. */
class ConfigurationTest {

    /**
     * Open dialogs are closed and the Design view is restored after each test, so one failure does
     * not leave a dialog behind for the next test.
     */
    @AfterEach
    void leave() {
        closeDialogs();
        design();
    }

    private static JDialog configure(Module module) {
        return dialog(() -> {
            JComponent drawing = controller().getEditor().getJComponent();
            Rectangle bounds = module.getGraphModule().getFigModule().getBounds();
            int x = bounds.x + bounds.width / 2, y = bounds.y + bounds.height / 2;
            // A press and a release with a click count of 2 at the centre of the module figure
            // make the double click that opens the dialog.
            drawing.dispatchEvent(new MouseEvent(drawing, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 2, false, MouseEvent.BUTTON1));
            drawing.dispatchEvent(new MouseEvent(drawing, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 2, false, MouseEvent.BUTTON1));
        });
    }

    /** The class names that dragging the palette's modules exports. */
    private static List<String> palette() {
        return onEdt(() -> {
            JTree tree = find(gui().getContentPane(), JTree.class, t -> true);
            // A private clipboard receives the exports, so the system clipboard is left as it was.
            Clipboard clipboard = new Clipboard("palette");
            List<String> classes = new ArrayList<>();
            Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
                // Category nodes allow children even when empty, so only leaves that forbid
                // children, the module nodes, are exported.
                if (node.isLeaf() && !node.getAllowsChildren()) {
                    tree.setSelectionPath(new TreePath(node.getPath()));
                    tree.getTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY);
                    // The exported string is the class name that drop uses in the test below.
                    classes.add((String) clipboard.getData(DataFlavor.stringFlavor));
                }
            }
            return classes;
        });
    }

    @Test
    void everyPaletteModuleOpensItsConfigurationDialog() {
        List<String> classes = palette();
        // The palette must list exactly 33 modules.
        assertEquals(33, classes.size());
        for (String className : classes) {
            // The circuit is cleared so each module is dropped and double-clicked on its own.
            clear();
            Module module = drop(className, 40, 40);
            JDialog config = configure(module);
            assertSame(module.getConfigGui(), config, className);
            click(config, "Close");
            assertFalse(config.isShowing(), className);
        }
    }

    @Test
    void aGateDialogChangesTheNameAndInputsAndTheCircuitFileKeepsThem() {
        clear();
        Module and = drop("ModuleAND", 40, 40);
        ConfGuiModuleNInputs config = (ConfGuiModuleNInputs) configure(and);
        onEdt(() -> {
            config.numberOfInputsComboBox.setSelectedItem(3);
            // The name field is found by its current text, AND.
            find(config, JTextArea.class, t -> "AND".equals(t.getText())).setText("Gate");
        });
        click(config, "Apply & close");
        assertFalse(config.isShowing());
        assertEquals("Gate", and.getName());
        // Inputs are numbered from IN0, so a third input appears as IN2.
        assertNotNull(and.getPinByName("IN2"), "a third input");
        load(save("config.cir"));
        Module loaded = module("Gate", Module.class);
        // Reloading builds a new module, found by its new name, that must still have three inputs.
        assertNotSame(and, loaded);
        assertNotNull(loaded.getPinByName("IN2"));
    }

    @Test
    void anOutputPeripheralLoadedWithoutOutputsGetsThemInItsDialog() throws Exception {
        clear();
        drop("ModuleOutputPeripheral", 40, 40);
        File file = save("outputs.cir");
        Files.writeString(file.toPath(), Files.readString(file.toPath())
                .replaceAll("\"nOutputPinsArray\":\\[.*?\\]", "\"nOutputPinsArray\":[]"));
        load(file);
        Module loaded = modules().get(0);
        assertNull(loaded.getPinByName("OUT_PORT"));
        ConfGuiModuleNOutputs config = (ConfGuiModuleNOutputs) configure(loaded);
        onEdt(() -> config.numberOfOutputsComboBox.setSelectedItem(2));
        click(config, "Apply & close");
        assertNotNull(loaded.getPinByName("OUT_PORT1"), "a second output");
    }
}
