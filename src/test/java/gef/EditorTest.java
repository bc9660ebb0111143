/*
 * Drives the design editor through TestSimulator helpers and synthetic Swing key and mouse events.
 * It checks that dropped modules get figures on the drawing and that wires create and share
 * simulation connections. It also checks that moving, selecting, deleting, reordering, zooming,
 * hiding the grid and locking the editor act on both the drawing and the simulation model. Each
 * test clears the design first and goes back to design mode afterwards.
 */
package gef;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import core.Module;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Design editing: the project's modules, pins and wires joined by the graph editor. */
class EditorTest {

    /**
     * Returns to the Design view after each test, including a failing one.
     */
    @AfterEach
    void leave() {
        design();
    }

    /**
     * Dispatches a raw key press straight to the editor's drawing component on the Swing thread,
     * then calls settle so the checks that follow see its effect.
     */
    private static void key(int code, int modifiers) {
        onEdt(() -> {
            JComponent drawing = controller().getEditor().getJComponent();
            drawing.dispatchEvent(new KeyEvent(drawing, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
        });
        settle();
    }

    /**
     * Presses at 30, 40 inside the module figure's bounds, drags down by the given amount and
     * releases, so the press lands on the figure rather than on empty drawing.
     */
    private static void drag(Module module, int down) {
        onEdt(() -> {
            JComponent drawing = controller().getEditor().getJComponent();
            Point at = new Point(module.getGraphModule().getFigModule().getBounds().x + 30, module.getGraphModule().getFigModule().getBounds().y + 40);
            drawing.dispatchEvent(new MouseEvent(drawing, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, at.x, at.y, 1, false, MouseEvent.BUTTON1));
            drawing.dispatchEvent(new MouseEvent(drawing, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, at.x, at.y + down, 0, false, MouseEvent.BUTTON1));
            drawing.dispatchEvent(new MouseEvent(drawing, MouseEvent.MOUSE_RELEASED, 0, 0, at.x, at.y + down, 1, false, MouseEvent.BUTTON1));
        });
        settle();
    }

    @Test
    void droppedModulesAreWiredMovedSelectedAndDeletedWithTheirWires() {
        clear();
        Module buttons = drop("ModuleToggleButtons", 20, 20);
        Module and = drop("ModuleAND", 300, 20);
        assertTrue(onEdt(() -> controller().getEditor().getLayerManager().getActiveLayer().getContents().contains(and.getGraphModule().getFigModule())),
                "the module's figure is on the drawing");

        wire(pin(buttons, "OUT"), pin(and, "IN0"));
        wire(pin(buttons, "OUT"), pin(and, "IN1"));
        assertNotNull(pin(and, "IN0").getConnection(), "a wire makes the simulation connection");
        assertSame(pin(and, "IN0").getConnection(), pin(and, "IN1").getConnection());
        // Edge count after the two wires, used to show that a third, duplicate wire adds none.
        int edges = onEdt(() -> controller().getGraphModel().getEdges().size());
        wire(pin(buttons, "OUT"), pin(and, "IN0"));
        assertEquals(edges, onEdt(() -> controller().getGraphModel().getEdges().size()), "a duplicate wire is refused");
        String tip = onEdt(() -> and.getGraphModule().getFigPin(pin(and, "IN0")).getTipString(null));
        assertTrue(tip.startsWith("IN0 (module \"AND\"); width = 1 bit; type = Input"), tip);

        drag(and, 100);
        // Dropped at y 20 and dragged 100 down, the module ends at 120.
        assertEquals(120, and.getPositionY());

        key(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
        // Two module figures plus one figure per wire edge.
        assertEquals(2 + edges, onEdt(() -> controller().getEditor().getSelectionManager().getFigs().size()), "Ctrl+A selects all");
        key(KeyEvent.VK_ESCAPE, 0);
        assertTrue(onEdt(() -> controller().getEditor().getSelectionManager().getFigs().isEmpty()), "Esc deselects");

        // Only the AND gate is selected, so Delete removes it and leaves the buttons module.
        onEdt(() -> controller().getEditor().getSelectionManager().select(and.getGraphModule().getFigModule()));
        click(gui().getDesignToolBar(), "Delete");
        assertEquals(1, modules().size());
        assertNull(pin(buttons, "OUT").getConnection(), "deleting the module removes its wires from the simulation");
        assertEquals(0, onEdt(() -> controller().getGraphModel().getEdges().size()));
    }

    @Test
    void zoomGridLockAndReorder() {
        clear();
        Module back = drop("ModuleLeds", 20, 20);
        Module front = drop("ModuleLeds", 30, 30);
        onEdt(() -> controller().getEditor().getSelectionManager().select(front.getGraphModule().getFigModule()));
        // With front selected, the back command moves it to index 0 of the layer, under the other
        // module; the front command moves it back to index 1.
        click(gui().getDesignToolBar(), "Back ");
        assertEquals(0, onEdt(() -> controller().getEditor().getLayerManager().getActiveLayer().getContents().indexOf(front.getGraphModule().getFigModule())));
        click(gui().getDesignToolBar(), "Front ");
        assertEquals(1, onEdt(() -> controller().getEditor().getLayerManager().getActiveLayer().getContents().indexOf(front.getGraphModule().getFigModule())));

        onEdt(() -> controller().updateZoomScale(150));
        assertEquals(150, controller().getZoomScale());
        // Restores the normal scale after the zoom check.
        onEdt(() -> controller().updateZoomScale(100));
        onEdt(() -> controller().updateGridVisible(false));
        settle(); // the grid changes in a later Swing task
        assertFalse(controller().getGridVisible());
        onEdt(() -> controller().updateGridVisible(true));

        onEdt(() -> controller().setEditorLocked(true));
        assertTrue(controller().isEditorLocked());
        onEdt(() -> controller().getEditor().getSelectionManager().deselectAll());
        drag(back, 50);
        assertEquals(20, back.getPositionY(), "a locked editor moves nothing");
        assertTrue(onEdt(() -> controller().getEditor().getSelectionManager().getFigs().isEmpty()), "a locked editor selects nothing");
        onEdt(() -> controller().setEditorLocked(false));
    }
}
