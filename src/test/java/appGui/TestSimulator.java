package appGui;

import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import core.ApplicationController;
import core.Globals.ApplicationMode;
import core.Module;

import gef.GraphModule;

import pins.Pin;
import pins.Pin.FixedStatus;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import modules.ModuleToggleButtons;

/**
 * Starts the simulator's main window once for the tests (with a temporary user home) and drives it as its user does:
 * loading circuit files, switching between the Design and Simulation tabs, and reading the dialogs it shows.
 */
public final class TestSimulator {

    /**
     * Opened once and shared by every test class in the JVM. Access goes through the synchronized
     * gui().
     */
    private static ApplicationGui gui;

    private static File home;

    private TestSimulator() {
    }

    /**
     * Gets the main window, opening it the first time.
     *
     * @return the main window.
     */
    public static synchronized ApplicationGui gui() {
        if (gui == null) {
            try {
                home = Files.createTempDirectory("simulator-home").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Must be set before the window is built, so that the configuration file is read and
            // written in the temporary folder.
            System.setProperty("user.home", home.getPath());
            onEdt(() -> {
                gui = new ApplicationGui();
                gui.setVisible(true);
            });
            // Lets the startup actions the window queued run before any test uses it.
            settle();
        }
        return gui;
    }

    /**
     * Gets the controller of the circuit drawing and simulation.
     *
     * @return the application controller.
     */
    public static ApplicationController controller() {
        return gui().getApplicationController();
    }

    /**
     * Gets the temporary user home of the tests.
     *
     * @return the user home directory.
     */
    public static File home() {
        // home is only set when the window first opens, so without this call it could still be
        // null.
        gui();
        return home;
    }

    /**
     * Runs an action in the Swing thread and waits for it; fails with the text of the open dialogs if it does not end.
     *
     * @param action the action.
     */
    public static void onEdt(Runnable action) {
        onEdt(() -> {
            action.run();
            return null;
        });
    }

    /**
     * Runs an action in the Swing thread and returns its result; fails with the text of the open dialogs if it does
     * not end within 30 seconds (a modal dialog waits for its user).
     *
     * @param action the action.
     * @param <T> the result type.
     * @return the action's result.
     */
    public static <T> T onEdt(Callable<T> action) {
        // Already on the Swing thread: the action runs directly. Queuing it and waiting would wait
        // on this very thread until the timeout.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return action.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        FutureTask<T> task = new FutureTask<>(action);
        SwingUtilities.invokeLater(task);
        try {
            // An action that opens a modal dialog does not return until the dialog closes. On
            // timeout, closeDialogs reports the dialogs' text and disposes them so later tests can
            // go on.
            return task.get(30, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            fail("the Swing thread is blocked; open dialogs: " + closeDialogs());
        } catch (Exception e) {
            // FutureTask wraps the action's own exception in an ExecutionException, so its cause
            // is rethrown.
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
        // Reached only for the compiler. fail always throws.
        return null;
    }

    /**
     * Lets the Swing thread run what the simulator queued for later (it queues actions within actions).
     */
    public static void settle() {
        // Each empty task runs after whatever earlier tasks queued, so six rounds flush actions
        // queued up to six levels deep.
        for (int i = 0; i < 6; i++) {
            onEdt(() -> {
            });
        }
    }

    /**
     * Waits until a condition holds.
     *
     * @param condition the condition.
     * @param millis the longest wait.
     * @return whether the condition holds.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The condition is tested before the deadline is checked, so even a zero wait tests it
        // once.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The condition is polled every 20 ms on the calling thread, not on the Swing
                // thread.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt visible to the caller and reports the wait as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Writes a circuit file in a temporary folder.
     *
     * @param name the file name.
     * @param text the file contents.
     * @return the file.
     */
    public static File file(String name, String text) {
        // Written in the temporary home, replacing a file of the same name.
        File file = new File(home(), name);
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /**
     * Saves the circuit in a file as the SaveAs button does, choosing the file in its dialog.
     *
     * @param file the circuit file.
     */
    public static void saveAs(File file) {
        // The file chooser is modal, so dialog() opens it later and this thread fills it in.
        JDialog chooser = dialog(() -> gui().saveCircuitAs());
        onEdt(() -> {
            JFileChooser fileChooser = find(chooser, JFileChooser.class, c -> true);
            fileChooser.setSelectedFile(file);
            // Acts as pressing the chooser's Save button.
            fileChooser.approveSelection();
        });
        settle();
    }

    /**
     * Loads a circuit file as the Load button does, in the Design tab.
     *
     * @param file the circuit file.
     */
    public static void load(File file) {
        // Loading is done in the Design tab, and design() first waits for any simulation to stop.
        design();
        onEdt(() -> gui().loadCircuit(file));
        settle();
    }

    /**
     * Saves the circuit in a file of the temporary folder, as Save does.
     *
     * @param name the file name.
     * @return the file.
     */
    public static File save(String name) {
        File file = new File(home(), name);
        onEdt(() -> {
            // Closing the generator at the end of the try flushes the file before this method
            // returns. An IOException comes out wrapped in IllegalStateException.
            try (JsonGenerator jGen = new JsonFactory().createGenerator(file, JsonEncoding.UTF8)) {
                controller().save(jGen);
            }
            return null;
        });
        return file;
    }

    /**
     * Starts an empty circuit in the Design tab, dropping the current one unsaved.
     */
    public static void clear() {
        design();
        onEdt(() -> gui().clearCircuit());
        settle();
    }

    /**
     * Switches to the Simulation tab (which starts the simulation when auto start is on).
     */
    public static void simulate() {
        onEdt(() -> gui().changeApplicationMode(ApplicationGui.TAB_SIMULATION));
        settle();
    }

    /**
     * Switches to the Design tab and waits for the simulation to stop (its modules answer the stop request later).
     */
    public static void design() {
        onEdt(() -> gui().changeApplicationMode(ApplicationGui.TAB_DESIGN));
        // Modules answer the stop request later, so the running flag is polled.
        if (!waitFor(() -> !controller().isSimulationRunning(), 5000)) {
            fail("the simulation did not stop");
        }
        settle();
    }

    /**
     * Gets the modules of the circuit drawing.
     *
     * @return the modules.
     */
    public static List<Module> modules() {
        return onEdt(() -> {
            List<Module> modules = new ArrayList<>();
            for (Object node : controller().getGraphModel().getNodes()) {
                // Every graph node is taken to be a GraphModule; any other node makes the cast
                // throw.
                modules.add(((GraphModule) node).getSModule());
            }
            return modules;
        });
    }

    /**
     * Gets a module of the circuit by its name.
     *
     * @param name the module's name.
     * @param type the module's class.
     * @param <M> the module's class.
     * @return the module.
     */
    public static <M extends Module> M module(String name, Class<M> type) {
        for (Module module : modules()) {
            if (module.getName().equals(name)) {
                // The first module with that name. A wrong type makes the cast throw
                // ClassCastException.
                return type.cast(module);
            }
        }
        fail("no module named " + name + " in " + modules());
        return null;
    }

    /**
     * Draws a wire from a pin to another with the mouse, as the user does in the Design tab.
     *
     * @param from the pin where the drag starts.
     * @param to the pin where it ends.
     */
    public static void wire(Pin from, Pin to) {
        onEdt(() -> {
            JComponent drawing = controller().getEditor().getJComponent();
            Point start = center(from);
            Point end = center(to);
            // Press, one drag straight to the end point, then release, with the button mask off on
            // release as for a real mouse.
            drawing.dispatchEvent(new MouseEvent(drawing, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, start.x, start.y, 1, false, MouseEvent.BUTTON1));
            drawing.dispatchEvent(new MouseEvent(drawing, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, end.x, end.y, 0, false, MouseEvent.BUTTON1));
            drawing.dispatchEvent(new MouseEvent(drawing, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, end.x, end.y, 1, false, MouseEvent.BUTTON1));
        });
        settle();
    }

    private static Point center(Pin pin) {
        Rectangle bounds = pin.getContainerModule().getGraphModule().getFigPin(pin).getBounds();
        // The zoom is a percentage. At 150, a pin with x 30 and width 20 has its centre at 40 and
        // is pressed at 60 on screen.
        double scale = controller().getZoomScale() / 100.;
        return new Point((int) ((bounds.x + bounds.width / 2) * scale), (int) ((bounds.y + bounds.height / 2) * scale));
    }

    /**
     * Drops a module of the palette on the drawing, as dragging its class name does.
     *
     * @param className the module's class name.
     * @param x the drop position.
     * @param y the drop position.
     * @return the new module.
     */
    public static Module drop(String className, int x, int y) {
        // The count before the drop tells whether a module was created. A refused drop usually
        // leaves a dialog, whose text the failure shows.
        int before = modules().size();
        onEdt(() -> controller().createModuleFromDragAndDrop(className, new Point(x, y)));
        settle();
        List<Module> modules = modules();
        if (modules.size() != before + 1) {
            fail("no module " + className + " created; dialogs: " + closeDialogs());
        }
        // The new module is taken to be the last node of the graph.
        return modules.get(modules.size() - 1);
    }

    /**
     * Gets a pin of a module by its name.
     *
     * @param module the module.
     * @param name the pin's name.
     * @return the pin.
     */
    public static Pin pin(Module module, String name) {
        Pin pin = module.getPinByName(name);
        if (pin == null) {
            fail("no pin " + name + " in " + module.getName());
        }
        return pin;
    }

    /**
     * Fixes an unconnected input pin to 0 or 1, as the "Fixed to" choice of the configuration dialog does.
     *
     * @param module the module.
     * @param name the pin's name.
     * @param status the fixed status.
     */
    public static void fix(Module module, String name, FixedStatus status) {
        Pin pin = pin(module, name);
        // Keeps the pin's bit ranges and changes only its fixed status.
        onEdt(() -> pin.updatePinData(pin.getStartPinBit(), pin.getStartConnectionBit(), status));
    }

    /**
     * Sets the toggle buttons of a module's simulation window (opened as a click on the module does) to show a value,
     * clicking those that differ.
     *
     * @param buttons the toggle buttons module (in a running simulation).
     * @param value the value.
     */
    public static void toggle(ModuleToggleButtons buttons, int value) {
        onEdt(() -> buttons.showGui(ApplicationMode.SIMULATION, false, 1));
        onEdt(() -> {
            List<JToggleButton> list = findAll(buttons.getSimGui().getContentPane(), JToggleButton.class);
            // Bit 0 is the last button. With four buttons, value 5 (binary 101) selects the
            // buttons at indexes 3 and 1.
            for (int bit = 0; bit < list.size(); bit++) {
                // the buttons are laid out from the most significant bit
                JToggleButton button = list.get(list.size() - 1 - bit);
                // Only buttons that differ are clicked, since a click toggles and would undo a
                // right one.
                if (button.isSelected() != ((value >> bit & 1) == 1)) {
                    button.doClick();
                }
            }
        });
        settle();
    }

    /**
     * Runs an action that opens a dialog, and waits for the dialog (a new one, or a modal one shown again).
     *
     * @param opener the action.
     * @return the dialog.
     */
    public static JDialog dialog(Runnable opener) {
        // Snapshot of the windows before the opener runs, taken on the Swing thread.
        List<Window> before = onEdt(() -> List.of(Window.getWindows()));
        // invokeLater rather than onEdt, since a modal dialog would block onEdt until it closed.
        SwingUtilities.invokeLater(opener);
        List<JDialog> found = new ArrayList<>();
        if (!waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // A modal dialog hidden and shown again is already in the snapshot, so any showing
                // modal dialog also counts.
                if (window instanceof JDialog && window.isShowing() && (!before.contains(window) || ((JDialog) window).isModal())) {
                    found.add((JDialog) window);
                    return true;
                }
            }
            return false;
        }, 10000)) {
            fail("no dialog opened");
        }
        // Holds exactly one dialog, since the check returns on its first match.
        return found.get(0);
    }

    /**
     * Clicks the button of a window that shows a text.
     *
     * @param window the window.
     * @param text the button's text.
     */
    public static void click(Container window, String text) {
        // The first button with exactly that text. fail throws when none has it.
        onEdt(() -> find(window, AbstractButton.class, button -> text.equals(button.getText())).doClick());
        settle();
    }

    /**
     * Finds a component of a type in a container.
     *
     * @param container the container.
     * @param type the component's class.
     * @param condition what the component must satisfy.
     * @param <C> the component's class.
     * @return the first such component.
     */
    public static <C extends Component> C find(Container container, Class<C> type, Predicate<C> condition) {
        // Depth first: a container comes before the components inside it.
        for (C component : findAll(container, type)) {
            if (condition.test(component)) {
                return component;
            }
        }
        fail("no such " + type.getSimpleName() + " in " + container.getName());
        return null;
    }

    /**
     * Finds the components of a type in a container, in their layout order.
     *
     * @param container the container.
     * @param type the components' class.
     * @param <C> the components' class.
     * @return the components.
     */
    public static <C extends Component> List<C> findAll(Container container, Class<C> type) {
        List<C> found = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            // Also searches inside matching components, so nested matches are found too.
            if (component instanceof Container) {
                found.addAll(findAll((Container) component, type));
            }
        }
        return found;
    }

    /**
     * Closes the open dialogs.
     *
     * @return the messages that they showed.
     */
    public static String closeDialogs() {
        StringBuilder text = new StringBuilder();
        // Messages are read before disposal. Disposal is queued on the Swing thread, since this
        // may run on a test thread.
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing()) {
                appendMessages(((JDialog) window).getContentPane(), text);
                SwingUtilities.invokeLater(window::dispose);
            }
        }
        return text.toString();
    }

    private static void appendMessages(Container container, StringBuilder text) {
        for (Component component : container.getComponents()) {
            // Only option panes give text; their own children are not searched.
            if (component instanceof JOptionPane) {
                text.append(((JOptionPane) component).getMessage()).append('\n');
            } else if (component instanceof Container) {
                appendMessages((Container) component, text);
            }
        }
    }
}
