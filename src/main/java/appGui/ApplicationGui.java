package appGui;

import JSON.JsonObjectValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiApplicationSettings;

import core.AbstractGui;
import core.ApplicationController;
import core.DynamicGroupLayoutPanel;
import core.Globals;
import core.ModuleWithToolBar;
import core.SimulationStatusInformation;

import exceptions.SJsonParserException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.BorderFactory;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import cynoTor.SimGuiModuleToolBar;

import toolbars.DesignToolBar;
import toolbars.GuiWithSimulationToolBar;
import toolbars.HelpToolBar;
import toolbars.SimulationToolBarApplication;
import toolbars.SimulationToolBarModule;

/**
 * The main simulator user interface (UI).
 */
public final class ApplicationGui extends JFrame implements Globals, GuiWithSimulationToolBar {

    // Main method

    /**
     * Main method.
     *
     * @param args arguments (not used).
     */
    public static void main(String[] args) {
        // The constructor queues the circuit loading with invokeLater, and setVisible(true) runs
        // earlier in this same event. So the window is shown first, and the configuration file and
        // default circuit are read afterwards.
        SwingUtilities.invokeLater(() -> {
            new ApplicationGui().setVisible(true);
        });
    }

    /**
     * The user home directory path.
     */
    protected static final String USER_HOME_PATH_NAME = System.getProperty("user.home");

    /**
     * The simulator configuration file name.
     */
    protected static final String SIMULATOR_CONFIGURATION_FILE_NAME = "simulator.cfg";

    /**
     * The simulator configuration file path.
     */
    protected static final String SIMULATOR_CONFIGURATION_PATH_NAME = USER_HOME_PATH_NAME + File.separator + SIMULATOR_CONFIGURATION_FILE_NAME;

    /**
     * The JSON object field with the pathname of the currently loaded circuit file (a String value).
     */
    protected static final String FIELD_CIRCUIT_FILE_PATH_NAME = "circuitFilePathName";

    /**
     * The JSON object field with the type of the current default circuit file location (a String value). Valid values are: "Last used", "Same as simulator JAR", "User home", and "Custom".
     */
    protected static final String FIELD_CIRCUIT_FILE_LOCATION_TYPE = "circuitFileLocationType";

    /**
     * The JSON object field with the directory of the last used circuit file (a String value).
     */
    protected static final String FIELD_LAST_USED_CIRCUIT_FILE_DIRECTORY = "lastUsedCircuitFileDirectory";

    /**
     * The JSON object field with the custom circuit file location (a String value).
     */
    protected static final String FIELD_CUSTOM_CIRCUIT_FILE_DIRECTORY = "customCircuitFileDirectory";

    /**
     * The JSON object field with the current default drawing zoom scale (a percentage number).
     */
    protected static final String FIELD_DEFAULT_ZOOM_SCALE = "defaultZoomScale";

    /**
     * The JSON object field with the current default drawing grid visible state (a boolean value).
     */
    protected static final String FIELD_DEFAULT_GRID_VISIBLE = "defaultGridVisible";

    /**
     * The JSON object field with the current default auto start state (a boolean value).
     */
    protected static final String FIELD_DEFAULT_AUTO_START = "defaultAutoStart";

    /**
     * The JSON object field with the current default show connection colors state (a boolean value).
     */
    protected static final String FIELD_DEFAULT_SHOW_CONNECTION_COLORS = "defaultShowConnectionColors";

    /**
     * The JSON object field with the current default main window width percentage (an integer).
     */
    protected static final String FIELD_DEFAULT_MAIN_WINDOW_WIDTH_PERCENTAGE = "defaultMainWindowWidthPercentage";

    /**
     * The JSON object field with the current default main window height percentage (an integer).
     */
    protected static final String FIELD_DEFAULT_MAIN_WINDOW_HEIGHT_PERCENTAGE = "defaultMainWindowHeightPercentage";

    /**
     * The window title for the new circuit that is not saved in a file yet.
     */
    protected static final String NEW_UNSAVED_CIRCUIT_FILE_TITLE = "New circuit (unsaved)";

    /**
     * Default name for a new circuit file.
     */
    protected static final String NEW_CIRCUIT_FILE_TITLE = "NewCircuit";

    /**
     * The text shown in the circuit information panel for the circuit file that was loaded.
     */
    protected static final String CIRCUIT_FILE_LOADED_TEXT = "Circuit file loaded";

    /**
     * The name of the tab showing controls for designing the circuit.
     */
    protected static final String TAB_DESIGN = "Design";

    /**
     * The name of the tab showing information concerning the simulation of the modules in the circuit.
     */
    protected static final String TAB_SIMULATION = "Simulation";

    /**
     * The name of the tab showing help information.
     */
    protected static final String TAB_HELP = "Help";

    /**
     * The circuit drawing's real width.
     */
    protected static final int CIRCUIT_DRAWING_WIDTH = 3000;

    /**
     * The circuit drawing's real height.
     */
    protected static final int CIRCUIT_DRAWING_HEIGHT = 1500;

    /**
     * The default main window width percentage (relative to the screen width).
     */
    protected static final int DEFAULT_WINDOW_WIDTH_PERCENTAGE = 65;

    /**
     * The default main window height percentage (relative to the screen height).
     */
    protected static final int DEFAULT_WINDOW_HEIGHT_PERCENTAGE = 65;

    /**
     * The minimum percentage for the default main window width/height (relative to the screen dimension).
     */
    public static final int MINIMUM_DEFAULT_WINDOW_PERCENTAGE = 40;

    /**
     * The maximum percentage for the default main window width/height (relative to the screen dimension).
     */
    public static final int MAXIMUM_DEFAULT_WINDOW_PERCENTAGE = 100;

    /**
     * The default percentage of the main window height (relative to its height) corresponding to the tool bar above the circuit.
     */
    protected static final int TOOLBAR_HEIGHT_PERCENTAGE = 10;

    /**
     * The default percentage of the main window height (relative to its height) corresponding to the information panels at the bottom of the main window.
     */
    protected static final int BOTTOM_PANE_HEIGHT_PERCENTAGE = 15;

    /**
     * The default circuit file location is the last used directory in the previous session.
     */
    protected static final String LAST_LOCATION_TEXT = "Last used";

    /**
     * The default circuit file location is the simulator JAR directory.
     */
    protected static final String JAR_LOCATION_TEXT = "Same as simulator JAR";

    /**
     * The default circuit file location is the user home.
     */
    protected static final String USER_HOME_LOCATION_TEXT = "User home";

    /**
     * The default circuit file location is a custom directory.
     */
    protected static final String CUSTOM_LOCATION_TEXT = "Custom";

    /**
     * Current application GUI's full screen bounds.
     */
    protected Rectangle applicationGuiScreenBounds;

    /**
     * Loads the required fonts and font sizes for the UI.
     */
    public static void setRealUIFontSizes() {
        // Only keys present in the look-and-feel defaults table are visited.
        Enumeration<Object> keys = UIManager.getDefaults().keys();

        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);

            // Only FontUIResource values are replaced. deriveFont returns a plain Font, so a
            // second call skips the keys already adjusted and the size change does not compound.
            if (value instanceof javax.swing.plaf.FontUIResource) {
                Font font = (Font) value;
                UIManager.put(key, font.deriveFont((float) getRealFontSize(font.getSize())));
            }
        }
    }

    /**
     * Gets the best UI font size, taking into account the resolution of the screen.
     *
     * @param originalSize the font size used during the program's development.
     *
     * @return the real font size to be used.
     */
    public static int getRealFontSize(int originalSize) {
        // Small screens are tested first, and very large before large, so very large wins if both
        // hold. For an original size of 12 the result is 10 on a small screen, 18 on a very large
        // one, 16 on a large one, and 12 otherwise.
        return originalSize + (Globals.isScreenSmall() ? -2 : (Globals.isScreenVeryLarge() ? 6 : (Globals.isScreenLarge() ? 4 : 0)));
    }

    /**
     * Keeps the default location type for the circuit file. It is one of the {@code CircuitFileLocationTypes}.
     */
    protected CircuitFileLocationTypes currentDefaultCircuitFileLocationType;

    /**
     * The configuration dialog box to set the simulator general settings for the GUI.
     */
    protected ConfGuiApplicationSettings configGuiApplicationSettings;

    /**
     * The application controller.
     */
    protected ApplicationController applicationController;

    /**
     * The tool bar for controlling the simulation.
     */
    protected SimulationToolBarApplication simulationToolBar;

    /**
     * The tool bar for designing the circuit.
     */
    protected DesignToolBar designToolBar;

    /**
     * The tool bar for the help UI.
     */
    protected HelpToolBar helpToolBar;

    /**
     * The pathname of the simulator's default circuit file. This file was loaded during the initialization of the application and kept in the configuration file for easier retrieval again in later runs.
     * Note that a simulation session starts always in the Design mode with the default circuit or an empty one, if the default circuit file cannot be found.
     */
    protected String circuitFilePathName = null;

    /**
     * Keeps the directory of the last circuit file used (saved or loaded), useful for choosing again that directory (when the default circuit file location type is "Last used").
     */
    protected String lastUsedCircuitFileDirectory = null;

    /**
     * The current custom directory, when the circuit file location type is CUSTOM_LOCATION.
     */
    protected String customCircuitFileDirectory;

    /**
     * Keeps the default drawing zoom scale percentage (increase/decrease in size of modules and interconnections).
     */
    protected int defaultZoomScale;

    /**
     * Indicates if the grid in the circuit drawing is visible by default.
     */
    protected boolean defaultGridVisible;

    /**
     * Controls if modules' simulation is automatically started when the simulation runs (meaning that when the simulation is reset it is automatically started).
     */
    protected boolean defaultAutoStart;

    /**
     * Indicates if connection colors are showed in the circuit drawing by default.
     */
    protected boolean defaultShowConnectionColors;

    /**
     * Keeps the default main window width percentage (relative to the screen width).
     */
    protected int defaultMainWindowWidthPercentage;

    /**
     * Keeps the default main window height percentage (relative to the screen height).
     */
    protected int defaultMainWindowHeightPercentage;

    /**
     * The font size adjustment applied to all fonts of the simulator GUI.
     */
    protected int fontSizeAdjustment;

    /**
     * The tree listing all modules.
     */
    protected ModuleTree moduleTree;

    /**
     * Pane with main window and simulation messages (from top to bottom).
     */
    protected JSplitPane topBottomSplitPane;

    /**
     * Pane with available modules and visualization components (from left to right).
     */
    protected JSplitPane leftRightSplitPane;

    /**
     * Application tabbed pane.
     */
    protected JTabbedPane applicationTabbedPane;

    /**
     * Panel with design/simulation tool bar and circuit visualization panel.
     */
    protected JPanel visualizationPanel;

    /**
     * Panel with help topics scroll pane.
     */
    protected JPanel helpPanel;

    /**
     * Panel with help tool bar and help topics.
     */
    protected JPanel circuitHelpPanel;

    /**
     * Panel with the tool bar for designing the circuit or controlling the simulation.
     */
    protected JPanel applicationToolbar;

    /**
     * Panel with circuit information at the bottom (when in Design mode).
     */
    protected DynamicGroupLayoutPanel circuitInformationPanel;

    /**
     * "Circuit file loaded:" text label.
     */
    protected JLabel loadedCircuitTextLabel;

    /**
     * Circuit file label.
     */
    protected JLabel loadedCircuitFileLabel;

    /**
     * Number of modules label.
     */
    protected JLabel numberOfModulesLabel;

    /**
     * Number of modules with simulation status label.
     */
    protected JLabel numberOfModulesWithToolBarLabel;

    /**
     * Number of connections label.
     */
    protected JLabel numberOfConnectionsLabel;

    /**
     * Panel with table of modules with simulation status (when in Simulation mode).
     */
    protected SimulationStatusTableScrollPane simStatusTablePanel;

    /**
     * Simulation messages panel (when in Simulation mode).
     */
    protected JPanel simulationMessagesPanel;

    /**
     * Simulation messages scroll pane.
     */
    protected JScrollPane simulationMessagesScrollPane;

    /**
     * Simulation messages text area.
     */
    protected JTextArea simulationMessagesTextArea;

    /**
     * Panel with additional help information at the bottom (when in Help mode).
     */
    protected DynamicGroupLayoutPanel helpAdditionalInformationPanel;

    /**
     * Current top/bottom divider location in the main window split pane.
     */
    protected int topBottomDividerLocation;

    /**
     * Current left/right divider location in the main window split pane.
     */
    protected int leftRightDividerLocation;

    /**
     * Application menu.
     */
    protected JMenu applicationMenu;

    /**
     * About menu item.
     */
    protected JMenuItem aboutMenuItem;

    /**
     * Settings menu item.
     */
    protected JMenuItem settingsMenuItem;

    /**
     * Exit menu item.
     */
    protected JMenuItem exitMenuItem;

    /**
     * Sets the default placement for the circuit file.
     */
    public enum CircuitFileLocationTypes {

        LAST_LOCATION(LAST_LOCATION_TEXT),
        JAR_LOCATION(JAR_LOCATION_TEXT),
        USER_HOME_LOCATION(USER_HOME_LOCATION_TEXT),
        CUSTOM_LOCATION(CUSTOM_LOCATION_TEXT);

        private String locationTypeName;

        /**
         * Creates a default location type for the circuit file.
         *
         * @param name the name of the location type.
         */
        CircuitFileLocationTypes(String name) {
            locationTypeName = name;
        }

        /**
         * Gets the enum corresponding to the given type name.
         *
         * @param name the name of the location type.
         *
         * @return the enum corresponding to the given type name or {@code JAR_LOCATION} if not found.
         */
        public static CircuitFileLocationTypes getLocationType(String name) {
            // A switch on a String throws NullPointerException for null. The loader passes
            // JAR_LOCATION_TEXT as the default, so a missing field never arrives here as null. Any
            // unrecognised text, including an older value after one of the constants is renamed,
            // maps to JAR_LOCATION.
            switch (name) {
                case LAST_LOCATION_TEXT:
                    return LAST_LOCATION;
                case JAR_LOCATION_TEXT:
                    return JAR_LOCATION;
                case USER_HOME_LOCATION_TEXT:
                    return USER_HOME_LOCATION;
                case CUSTOM_LOCATION_TEXT:
                    return CUSTOM_LOCATION;
                default:
                    return JAR_LOCATION;
            }
        }

        /**
         * Gets the location type name.
         *
         * @return the location type name.
         */
        @Override
        public String toString() {
            // This text is what saveSimulatorConfiguration writes and what getLocationType matches
            // when loading, so the two must stay equal.
            return locationTypeName;
        }
    }

    /**
     * Creates a new instance of the simulator main window.
     */
    public ApplicationGui() {
        // resets the simulator settings
        resetSimulatorSettings();
        // the configuration dialogs are created when required
        configGuiApplicationSettings = null;
        // This must run before any Swing component is created, because components take their fonts
        // from UIManager when their look-and-feel is installed.
        setRealUIFontSizes();
        // creates the application controller
        applicationController = new ApplicationController(this);
        // The fixed drawing size is scaled with AbstractGui.realSize, the same scaling used for
        // the other pixel sizes in this class.
        applicationController.setDrawingSize(AbstractGui.realSize(CIRCUIT_DRAWING_WIDTH), AbstractGui.realSize(CIRCUIT_DRAWING_HEIGHT));

        moduleTree = new ModuleTree("All modules", "Available modules");
        createModuleTreeNodes();
        AbstractGui.setApplicationGui(this);
        // initComponents needs everything set up above. Its listeners and setMainWindowDimensions
        // call applicationController, and the Design tab wraps moduleTree.
        initComponents();
        // loads circuit later after the GUI was initialized
        SwingUtilities.invokeLater(() -> {
            // gets initial screen dimensions
            applicationGuiScreenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0].getDefaultConfiguration().getBounds();
            // loads the default simulator configuration
            if (!loadInitialSimulatorConfiguration()) {
                // This is reached on first run with no configuration file, after a parse or I/O
                // error, when no circuit path is stored, or when the stored circuit file no longer
                // exists. clearCircuit drops circuitFilePathName, so the rewritten configuration
                // no longer names the missing file, and a missing configuration file gets created.
                clearCircuit();
                // saves the simulator configuration file
                saveSimulatorConfigurationFile();
            }
            // Startup always ends in Design mode, whether or not a circuit was loaded. loadCircuit
            // does its parsing in a later event.
            activateDesign();
        });
    }

    /**
     * Gets the current default circuit file location type.
     *
     * @return the current default circuit file location type. It is one of the {@code CircuitFileLocationTypes}.
     */
    public CircuitFileLocationTypes getCurrentDefaultCircuitFileLocationType() {
        return currentDefaultCircuitFileLocationType;
    }

    /**
     * Sets the current default circuit file location type.
     *
     * @param newCurrentDefaultCircuitFileLocationType the new default circuit file location type. It is one of the {@code CircuitFileLocationTypes}.
     */
    public void setCurrentDefaultCircuitFileLocationType(CircuitFileLocationTypes newCurrentDefaultCircuitFileLocationType) {
        currentDefaultCircuitFileLocationType = newCurrentDefaultCircuitFileLocationType;
    }

    /**
     * Gets the current custom directory.
     *
     * @return the current custom directory.
     */
    public String getCustomCircuitFileDirectory() {
        return customCircuitFileDirectory;
    }

    /**
     * Sets the current custom directory.
     *
     * @param newCustomCircuitFileDirectory the new custom directory.
     */
    public void setCustomCircuitFileDirectory(String newCustomCircuitFileDirectory) {
        customCircuitFileDirectory = newCustomCircuitFileDirectory;
    }

    /**
     * Gets the default drawing zoom scale percentage (increase/decrease in size of modules and interconnections).
     *
     * @return the default drawing zoom scale percentage (increase/decrease in size of modules and interconnections).
     */
    public int getDefaultZoomScale() {
        return defaultZoomScale;
    }

    /**
     * Sets the default drawing zoom scale percentage (increase/decrease in size of modules and interconnections).
     *
     * @param newDefaultZoomScale the default drawing zoom scale percentage (increase/decrease in size of modules and interconnections).
     */
    public void setDefaultZoomScale(int newDefaultZoomScale) {
        defaultZoomScale = newDefaultZoomScale;
    }

    /**
     * Gets the current default drawing grid visible state.
     *
     * @return the current default drawing grid visible state.
     */
    public boolean getDefaultGridVisible() {
        return defaultGridVisible;
    }

    /**
     * Sets the current default drawing grid visible state.
     *
     * @param newDefaultGridVisible the new default drawing grid visible state.
     */
    public void setDefaultGridVisible(boolean newDefaultGridVisible) {
        defaultGridVisible = newDefaultGridVisible;
    }

    /**
     * Gets the current default auto start state.
     *
     * @return the current default auto start state.
     */
    public boolean getDefaultAutoStart() {
        return defaultAutoStart;
    }

    /**
     * Sets the current default auto start state.
     *
     * @param newDefaultAutoStart the new default auto start state.
     */
    public void setDefaultAutoStart(boolean newDefaultAutoStart) {
        defaultAutoStart = newDefaultAutoStart;
    }

    /**
     * Gets the current default connection colors state.
     *
     * @return the current default connection colors state.
     */
    public boolean getDefaultShowConnectionColors() {
        return defaultShowConnectionColors;
    }

    /**
     * Sets the current default connection colors state.
     *
     * @param newDefaultShowConnectionColors the new default connection colors state.
     */
    public void setDefaultShowConnectionColors(boolean newDefaultShowConnectionColors) {
        defaultShowConnectionColors = newDefaultShowConnectionColors;
    }

    /**
     * Gets the default main window width percentage (relative to the screen width).
     *
     * @return the default main window width percentage.
     */
    public int getDefaultMainWindowWidthPercentage() {
        return defaultMainWindowWidthPercentage;
    }

    /**
     * Sets the default main window width percentage (relative to the screen width).
     *
     * @param newDefaultMainWindowWidthPercentage the default new main window width percentage.
     */
    public void setDefaultMainWindowWidthPercentage(int newDefaultMainWindowWidthPercentage) {
        defaultMainWindowWidthPercentage = newDefaultMainWindowWidthPercentage;
    }

    /**
     * Checks whether a given default main window width percentage (relative to the screen width) is valid.
     *
     * @param newDefaultMainWindowWidthPercentage the given default new main window width percentage.
     *
     * @return true if the percentage width is valid, false otherwise.
     */
    public boolean isDefaultMainWindowWidthPercentageValid(int newDefaultMainWindowWidthPercentage) {
        // Both bounds are inclusive: 40 and 100 are valid, 39 and 101 are not. At 40 the circuit
        // area still gets 15% of the screen height, because setMainWindowDimensions subtracts 25
        // points for the tool bar and the bottom panel.
        return newDefaultMainWindowWidthPercentage >= MINIMUM_DEFAULT_WINDOW_PERCENTAGE && newDefaultMainWindowWidthPercentage <= MAXIMUM_DEFAULT_WINDOW_PERCENTAGE;
    }

    /**
     * Gets the default main window height percentage (relative to the screen height).
     *
     * @return the default main window height percentage.
     */
    public int getDefaultMainWindowHeightPercentage() {
        return defaultMainWindowHeightPercentage;
    }

    /**
     * Sets the default main window height percentage (relative to the screen height).
     *
     * @param newDefaultMainWindowHeightPercentage the default new main window height percentage.
     */
    public void setDefaultMainWindowHeightPercentage(int newDefaultMainWindowHeightPercentage) {
        defaultMainWindowHeightPercentage = newDefaultMainWindowHeightPercentage;
    }

    /**
     * Checks whether a given default main window height percentage (relative to the screen height) is valid.
     *
     * @param newDefaultMainWindowHeightPercentage the given default new main window height percentage.
     *
     * @return true if the percentage height is valid, false otherwise.
     */
    public boolean isDefaultMainWindowHeightPercentageValid(int newDefaultMainWindowHeightPercentage) {
        // Same inclusive 40 to 100 range as the width check.
        return newDefaultMainWindowHeightPercentage >= MINIMUM_DEFAULT_WINDOW_PERCENTAGE && newDefaultMainWindowHeightPercentage <= MAXIMUM_DEFAULT_WINDOW_PERCENTAGE;
    }

    /**
     * Gets the current font size adjustment applied to all fonts of the simulator GUI.
     *
     * @return the current font size adjustment applied to all fonts of the simulator GUI (positive to increase font sizes, negative to decrease them).
     */
    public int getFontSizeAdjustment() {
        return fontSizeAdjustment;
    }

    /**
     * Sets the font size adjustment to all fonts of the simulator GUI.
     *
     * @param newFontSizeAdjustment the new font size adjustment applied to all fonts of the simulator GUI (positive to increase font sizes, negative to decrease them).
     */
    public void setFontSizeAdjustment(int newFontSizeAdjustment) {
        fontSizeAdjustment = newFontSizeAdjustment;
    }

    /**
     * Resets the simulator settings.
     */
    public void resetSimulatorSettings() {
        // These values match the defaults the loader uses for missing fields, so the two places
        // must stay in step.
        customCircuitFileDirectory = null;
        // when the simulator is used for the first time, use the default jar location
        currentDefaultCircuitFileLocationType = CircuitFileLocationTypes.JAR_LOCATION;
        defaultZoomScale = 100;
        defaultGridVisible = true;
        defaultAutoStart = true;
        defaultShowConnectionColors = true;
        defaultMainWindowWidthPercentage = DEFAULT_WINDOW_WIDTH_PERCENTAGE;
        defaultMainWindowHeightPercentage = DEFAULT_WINDOW_HEIGHT_PERCENTAGE;
        fontSizeAdjustment = 0;
    }

    /**
     * Creates the tree nodes with available modules.
     */
    private void createModuleTreeNodes() {
        // Each enterLevel must be closed by exitLevel before the next group starts. The first
        // argument of addNode is the key that getModuleDescription looks up.
        moduleTree.enterLevel("Logic circuits");

        moduleTree.addNode("ModuleAND", "chip.png", "AND gate", "N-bits, P-inputs AND gate");
        moduleTree.addNode("ModuleNAND", "chip.png", "NAND gate", "N-bits, P-inputs NAND gate");
        moduleTree.addNode("ModuleOR", "chip.png", "OR gate", "N-bits, P-inputs OR gate");
        moduleTree.addNode("ModuleNOR", "chip.png", "NOR gate", "N-bits, P-inputs NOR gate");
        moduleTree.addNode("ModuleXOR", "chip.png", "XOR gate", "N-bits, P-inputs XOR gate");
        moduleTree.addNode("ModuleBuffer", "chip.png", "Buffer gate", "N-bits Buffer gate");
        moduleTree.addNode("ModuleBufferTristate", "chip.png", "Buffer gate with tristate", "N-bits Buffer gate with tristate");
        moduleTree.addNode("ModuleNOT", "chip.png", "NOT gate", "N-bits NOT gate");
        moduleTree.addNode("ModuleNOTTri", "chip.png", "NOT gate with tristate", "N-bits NOT gate with tristate");
        moduleTree.addNode("ModuleMultiplexer", "chip.png", "Multiplexer", "N-bits, P-selection inputs multiplexer");
        moduleTree.addNode("ModuleDecoder", "chip.png", "Decoder", "N-bits, P-selection inputs decoder");
        moduleTree.addNode("ModuleAdder", "chip.png", "Adder", "N-bits, P-inputs adder");
        moduleTree.addNode("ModuleCounter", "chip.png", "Counter", "N-bits counter with parallel load");
        moduleTree.addNode("ModuleLatch", "chip.png", "Latch", "N-bits latch");
        moduleTree.addNode("ModuleFlipFlop", "chip.png", "Flip-Flop", "N-bits, edge-triggered flip-flop");

        moduleTree.exitLevel();

        moduleTree.enterLevel("Simple devices");

        moduleTree.addNode("ModuleHexaDisplays", "chip.png", "Hexadecimal displays", "4-bits display (0 to F)");
        moduleTree.addNode("ModuleSevenSegmentsDisplays", "chip.png", "7-segments displays", "7-bits individual segments display");
        moduleTree.addNode("ModuleHexaInput", "chip.png", "Hexadecimal input", "N-bits hexadecimal number input (each digit 0 to F)");
        moduleTree.addNode("ModuleHexaOutput", "chip.png", "Hexadecimal output", "N-bits hexadecimal number output (each digit 0 to F)");
        moduleTree.addNode("ModuleKeypad", "chip.png", "Keypad", "N-lines, P-columns keypad");
        moduleTree.addNode("ModulePushButtons", "chip.png", "Push buttons", "N-bits push buttons");
        moduleTree.addNode("ModuleToggleButtons", "chip.png", "Toggle buttons", "N-bits toggle buttons");
        moduleTree.addNode("ModuleLeds", "chip.png", "Leds", "N-bits leds");
        moduleTree.addNode("ModuleRealTimeClock", "chip.png", "Real-time clock", "Real-time clock generator");
        moduleTree.addNode("ModuleReset", "chip.png", "Reset", "Impulse reset module");

        moduleTree.exitLevel();

        moduleTree.enterLevel("Peripherals");

        moduleTree.addNode("ModuleInputPeripheral", "chip.png", "Input peripheral", "N-ports input peripheral");
        moduleTree.addNode("ModuleOutputPeripheral", "chip.png", "Output peripheral", "N-ports output peripheral");
        moduleTree.addNode("ModuleMediaCenter", "chip.png", "Media center", "N-lines, P-columns pixel screen, image display, and sound and video player");

        moduleTree.exitLevel();

        moduleTree.enterLevel("Memories");

        moduleTree.addNode("ModulePROM", "chip.png", "PROM", "N-data bits, P-address bits PROM");
        moduleTree.addNode("ModuleRAM", "chip.png", "RAM", "N-data bits, P-address bits RAM");
        moduleTree.addNode("ModuleRAMInOut", "chip.png", "RAM (In + Out)", "N-data bits, P-address bits RAM with separate input and output");

        moduleTree.exitLevel();

        moduleTree.enterLevel("Processors");
        moduleTree.addNode("ModulePEPE16", "chip.png", "PEPE-16", "16-bits processor with PEPE architecture");
        moduleTree.addNode("ModulePEPE8", "chip.png", "PEPE-8", "8-bits processor with PEPE architecture");
        moduleTree.exitLevel();

        moduleTree.expandTopLevel();
    }

    /**
     * Gets the module description given its class name.
     *
     * @param moduleClassName the module's class name.
     *
     * @return the module's description.
     */
    public String getModuleDescription(String moduleClassName) {
        String description = moduleTree.getModuleDescription(moduleClassName);

        // Names not registered in the tree get a fixed placeholder instead of null.
        if (description != null) {
            return description;
        }

        return "Undefined module";
    }

    /**
     * Initializes the main window components.
     */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    protected void initComponents() {
        // Closing the window goes through exitApp, so the user can cancel in saveIfChanged. The
        // default close operation would hide the frame whatever the answer.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                exitApp();
            }
        });
        // Moving or resizing can place the window on another monitor, so both events recompute
        // which screen holds it.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                updateApplicationGuiScreenBounds();
            }

            @Override
            public void componentResized(ComponentEvent e) {
                updateApplicationGuiScreenBounds();
            }
        });

        JMenuBar menuBar = new JMenuBar();

        // enable the application menu
        applicationMenu = new JMenu("Application Menu");
        settingsMenuItem = new JMenuItem("Settings", AbstractGui.getFileImageIcon("settings-20.png"));
        aboutMenuItem = new JMenuItem("About", AbstractGui.getFileImageIcon("about-20.png"));
        exitMenuItem = new JMenuItem("Exit", AbstractGui.getFileImageIcon("exit-20.png"));

        settingsMenuItem.addActionListener((java.awt.event.ActionEvent evt) -> {
            settings();
        });
        aboutMenuItem.addActionListener((java.awt.event.ActionEvent evt) -> {
            about();
        });
        exitMenuItem.addActionListener((java.awt.event.ActionEvent evt) -> {
            exitApp();
        });

        applicationMenu.add(settingsMenuItem);
        applicationMenu.add(aboutMenuItem);
        applicationMenu.add(exitMenuItem);
        menuBar.add(applicationMenu);
        setJMenuBar(menuBar);

        topBottomSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        // A weight of 1.0 gives all gained or lost height to the top component, so the bottom
        // information panel keeps its height when the window is resized.
        topBottomSplitPane.setResizeWeight(1.0);
        topBottomSplitPane.setContinuousLayout(true);
        // keeps track of the divider location changes
        topBottomSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // Any divider move marks the circuit changed, including moves made by layout,
                // pack() or the activate methods. The field keeps the last position so the mode
                // switches can restore it.
                topBottomDividerLocation = topBottomSplitPane.getDividerLocation();
                applicationController.markCircuitChanged();
            }
        });

        leftRightSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        leftRightSplitPane.setContinuousLayout(true);
        // keeps track of the divider location changes
        leftRightSplitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // Same rule as the top/bottom divider: every move is recorded and marks the
                // circuit changed.
                leftRightDividerLocation = leftRightSplitPane.getDividerLocation();
                applicationController.markCircuitChanged();
            }
        });

        JScrollPane availableModules = new JScrollPane(moduleTree);
        availableModules.setBorder(BorderFactory.createTitledBorder("Available modules"));

        simStatusTablePanel = new SimulationStatusTableScrollPane();
        JPanel helpTabPanel = new JPanel(new BorderLayout());

        // This must be set before the JTabbedPane is created, so the colour is picked up when its
        // UI is installed.
        UIManager.put("TabbedPane.selected", LIGHT_YELLOW);
        applicationTabbedPane = new JTabbedPane();
        applicationTabbedPane.addTab(TAB_DESIGN, availableModules);
        applicationTabbedPane.addTab(TAB_SIMULATION, simStatusTablePanel);
        applicationTabbedPane.addTab(TAB_HELP, helpTabPanel);
        applicationTabbedPane.setOpaque(true);
        // selected tab can only change if the application mode allows
        applicationTabbedPane.setModel(new DefaultSingleSelectionModel() {
            @Override
            public void setSelectedIndex(int index) {
                // An index of -1 and re-selecting the current tab both return before any check.
                // This is what lets the activate methods call setSelectedIndex on the tab that is
                // already selected without prompting the user a second time.
                if (index == -1 || getSelectedIndex() == index) {
                    return;
                }

                // The checks below apply only when leaving Simulation mode for another tab. Moves
                // between Design and Help are never intercepted here.
                if (applicationController.isApplicationModeSimulation() && index != applicationTabbedPane.indexOfTab(TAB_SIMULATION)) {
                    // leaving the simulation tab
                    if (applicationController.isSimulationRunning() && index == applicationTabbedPane.indexOfTab(TAB_HELP)) {
                        // the simulation will stop if help is selected during simulation
                        int userChoice = JOptionPane.showConfirmDialog(ApplicationGui.this, "This will stop simulation. Continue?", "Warning", JOptionPane.OK_CANCEL_OPTION);

                        // Cancel, or closing the dialog, leaves both the tab and the running
                        // simulation unchanged.
                        if (userChoice != JOptionPane.OK_OPTION) {
                            return;
                        }
                    }

                    // verify if any simulation interface has unapplied changes
                    if (applicationController.getNumberModulesWithToolBar() > 0) {
                        // Both loops here are bounded by getNumberModulesWithToolBar, not by the
                        // length of the returned array.
                        ModuleWithToolBar[] modulesWithToolBar = applicationController.getModulesWithToolBar();
                        String message = "";

                        for (int i = 0; i < applicationController.getNumberModulesWithToolBar(); i++) {
                            // Modules for which getTrueSimGui returns null are skipped, so
                            // getSimGui is only asked about pending changes for the others.
                            if (modulesWithToolBar[i].getTrueSimGui() != null) {
                                if (modulesWithToolBar[i].getSimGui().areThereChanges()) {
                                    message += "--   " + modulesWithToolBar[i].getName() + "\n";
                                }
                            }
                        }

                        // An empty message means no interface has pending edits, and no dialog is
                        // shown.
                        if (!message.isEmpty()) {
                            // yes - at least one simulation interface has unapplied changes, confirm with the user
                            message = "The simulation interfaces of the following modules have unapplied changes:\n" + message;
                            message += "Do you want to accept all changes (YES), reject all changes (NO) or cancel the operation and remain in Simulation (CANCEL)?";

                            int userChoice = JOptionPane.showConfirmDialog(ApplicationGui.this, message, "Warning", JOptionPane.YES_NO_CANCEL_OPTION);

                            // NO has no case here, so nothing is applied and execution falls
                            // through to the tab change below. The pending edits stay unapplied in
                            // their interfaces.
                            switch (userChoice) {
                                case JOptionPane.YES_OPTION:
                                    // YES calls updateElementData on every module with a tool bar,
                                    // not only on those listed in the message.
                                    for (int i = 0; i < applicationController.getNumberModulesWithToolBar(); i++) {
                                        // updates module data using the simulation interface data
                                        modulesWithToolBar[i].getSimGui().updateElementData();
                                    }
                                    break;
                                // Both return without touching the selection, so any interface
                                // being edited keeps its state.
                                case JOptionPane.CANCEL_OPTION:
                                case JOptionPane.CLOSED_OPTION:
                                    // does not change tab but keeps any simulation interface that was being edited in the same state
                                    return;
                            }
                        }
                    }

                    // While a simulation runs, the tab change waits until the simulation has
                    // stopped.
                    if (applicationController.isSimulationRunning()) {
                        // tab can only change at the end of simulation by calling super during callback
                        applicationController.stopSimulation(() -> {
                            // invokeLater runs the deferred selection as a separate event on the
                            // event dispatch thread, whatever thread the stop callback arrives on.
                            SwingUtilities.invokeLater(() -> {
                                // Calling super bypasses the checks above, so the user is not
                                // asked a second time once the stop completes.
                                super.setSelectedIndex(index);
                            });
                        });
                        // Without this return the tab would switch before the simulation had
                        // stopped.
                        return;
                    }
                }

                // Reached when not in Simulation mode, when moving to the Simulation tab itself,
                // or after the prompts when no simulation is running.
                super.setSelectedIndex(index);
            }
        });

        // This fires only when the selection actually changes, and the tab title selects the mode.
        // Renaming a TAB_ constant changes both the visible title and the case matched in
        // changeApplicationMode.
        applicationTabbedPane.addChangeListener((ChangeEvent event) -> {
            JTabbedPane tabSource = (JTabbedPane) event.getSource();
            int selectedIndex = tabSource.getSelectedIndex();

            // -1 means no tab is selected, and no mode change follows.
            if (selectedIndex == -1) {
                return;
            }

            String tab = tabSource.getTitleAt(selectedIndex);

            changeApplicationMode(tab);
        });

        leftRightSplitPane.setLeftComponent(applicationTabbedPane);

        simulationToolBar = getNewSimulationToolBar();
        designToolBar = new DesignToolBar(this, false);

        applicationToolbar = new JPanel(new BorderLayout());
        applicationToolbar.add(designToolBar, BorderLayout.PAGE_START);
        applicationToolbar.add(simulationToolBar, BorderLayout.PAGE_END);
        // Both tool bars share one panel, and only one is visible at a time. Design's is visible
        // at startup.
        simulationToolBar.setVisible(false);

        visualizationPanel = new JPanel(new BorderLayout());
        visualizationPanel.add(applicationToolbar, BorderLayout.PAGE_START);

        // applicationController is itself the circuit component placed in the centre of the
        // visualization panel.
        applicationController.setBorder(BorderFactory.createTitledBorder("Circuit area"));
        visualizationPanel.add(applicationController, BorderLayout.CENTER);

        helpToolBar = new HelpToolBar(this);
        helpPanel = new JPanel();
        helpPanel.setBorder(BorderFactory.createTitledBorder("Help Topics"));
        circuitHelpPanel = new JPanel(new BorderLayout());
        circuitHelpPanel.add(helpToolBar, BorderLayout.PAGE_START);
        circuitHelpPanel.add(helpPanel, BorderLayout.CENTER);

        leftRightSplitPane.setRightComponent(visualizationPanel);
        topBottomSplitPane.setLeftComponent(leftRightSplitPane);

        circuitInformationPanel = new DynamicGroupLayoutPanel(false, false, "Circuit information");

        loadedCircuitTextLabel = new JLabel(CIRCUIT_FILE_LOADED_TEXT + ":");
        circuitInformationPanel.addComponent(loadedCircuitTextLabel);
        loadedCircuitFileLabel = new JLabel();
        loadedCircuitFileLabel.setOpaque(true);
        loadedCircuitFileLabel.setBackground(LIGHT_YELLOW);
        circuitInformationPanel.addComponent(loadedCircuitFileLabel);
        circuitInformationPanel.gotoNextLine();

        numberOfModulesLabel = new JLabel();
        numberOfModulesLabel.setOpaque(true);
        numberOfModulesLabel.setBackground(LIGHT_YELLOW);
        numberOfModulesWithToolBarLabel = new JLabel();
        numberOfModulesWithToolBarLabel.setOpaque(true);
        numberOfModulesWithToolBarLabel.setBackground(LIGHT_YELLOW);

        circuitInformationPanel.addLabel("Number of modules:");
        circuitInformationPanel.addComponent(numberOfModulesLabel);
        circuitInformationPanel.addLabel(" (");
        // Zero gaps keep the count directly between "(" and "with simulation status)".
        circuitInformationPanel.addHorizontalGap(0);
        circuitInformationPanel.addComponent(numberOfModulesWithToolBarLabel);
        circuitInformationPanel.addHorizontalGap(0);
        circuitInformationPanel.addLabel("with simulation status)");
        circuitInformationPanel.gotoNextLine();

        numberOfConnectionsLabel = new JLabel();
        numberOfConnectionsLabel.setOpaque(true);
        numberOfConnectionsLabel.setBackground(LIGHT_YELLOW);

        circuitInformationPanel.addLabel("Number of connections:");
        circuitInformationPanel.addComponent(numberOfConnectionsLabel);
        circuitInformationPanel.gotoNextLine();

        // creates simulation messages panel
        simulationMessagesPanel = new JPanel(new BorderLayout());
        simulationMessagesPanel.setBorder(BorderFactory.createTitledBorder("Simulation messages"));
        simulationMessagesScrollPane = new JScrollPane();
        simulationMessagesTextArea = new JTextArea();
        simulationMessagesTextArea.setEditable(false);

        // creates popup menu to the simulation messages panel
        JPopupMenu popupmenu = new JPopupMenu("Simulation messsages");
        JMenuItem copyMessage = new JMenuItem("Copy");
        copyMessage.addActionListener((java.awt.event.ActionEvent evt) -> {
            // Copy takes the whole message text, not just the selected part.
            StringSelection stringSelection = new StringSelection(simulationMessagesTextArea.getText());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, null);
        });
        JMenuItem clearMessage = new JMenuItem("Clear");
        clearMessage.addActionListener((java.awt.event.ActionEvent evt) -> {
            simulationMessagesTextArea.setText("");
        });
        popupmenu.add(copyMessage);
        popupmenu.add(clearMessage);
        simulationMessagesTextArea.add(popupmenu);

        simulationMessagesTextArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                // The menu opens on any mouse button press, not only the platform popup trigger,
                // and only when there is text.
                if (!simulationMessagesTextArea.getText().equals("")) {
                    // only shows the popup menu if there are simulation messages
                    popupmenu.show(simulationMessagesTextArea, evt.getX(), evt.getY());
                }
            }
        });

        simulationMessagesScrollPane.setViewportView(simulationMessagesTextArea);
        simulationMessagesPanel.add(simulationMessagesScrollPane, BorderLayout.CENTER);

        // creates help information panel
        helpAdditionalInformationPanel = new DynamicGroupLayoutPanel(false, false, "Additional help information");

        // sets the initial panel at the bottom
        topBottomSplitPane.setRightComponent(circuitInformationPanel);

        this.getContentPane().add(topBottomSplitPane, BorderLayout.CENTER);
        // This sizes and packs the frame before it is first shown.
        setMainWindowDimensions();
    }

    /**
     * Sets the main window dimensions based on the default percentage values applied to the screen dimensions.
     */
    public void setMainWindowDimensions() {
        // Each factor is one percent of the screen in pixels. On a 1920x1080 screen the factors
        // are 19.2 and 10.8.
        float primaryScreenWidthFactor = Globals.getPrimaryScreenWidth() / 100.0f;
        float primaryScreenHeightFactor = Globals.getPrimaryScreenHeight() / 100.0f;

        // The tabbed pane takes one fifth of the window width. At 65% on 1920x1080 this is
        // round(65 * 19.2 / 5) = 250 wide and (65 - 15) * 10.8 = 540 high.
        applicationTabbedPane.setPreferredSize(new Dimension(Math.round(defaultMainWindowWidthPercentage * primaryScreenWidthFactor / 5.0f), Math.round((defaultMainWindowHeightPercentage - BOTTOM_PANE_HEIGHT_PERCENTAGE) * primaryScreenHeightFactor)));

        // The circuit and help areas take the other four fifths, minus the tool bar and bottom
        // bands. At 65% on 1920x1080 this is round(998.4) = 998 by (65 - 10 - 15) * 10.8 = 432.
        Dimension mainPaneDimension = new Dimension(Math.round(defaultMainWindowWidthPercentage * primaryScreenWidthFactor * 4.0f / 5.0f), Math.round((defaultMainWindowHeightPercentage - TOOLBAR_HEIGHT_PERCENTAGE - BOTTOM_PANE_HEIGHT_PERCENTAGE) * primaryScreenHeightFactor));

        applicationController.setPreferredSize(mainPaneDimension);
        helpPanel.setPreferredSize(mainPaneDimension);

        // same dimension is used for all information panels at the bottom
        Dimension bottomPaneDimension = new Dimension(Math.round((defaultMainWindowWidthPercentage * primaryScreenWidthFactor)), Math.round(BOTTOM_PANE_HEIGHT_PERCENTAGE * primaryScreenHeightFactor));

        // At 65% on 1920x1080 every bottom panel is 1248 by 162, so switching modes does not
        // change the bottom height.
        circuitInformationPanel.setPreferredSize(bottomPaneDimension);
        simulationMessagesPanel.setPreferredSize(bottomPaneDimension);
        helpAdditionalInformationPanel.setPreferredSize(bottomPaneDimension);

        // pack() sizes the frame from the preferred sizes set above.
        pack();
        // The clear is queued so that it runs after the divider change events fired by pack() and
        // the following layout. Those events would otherwise leave a new or cleared circuit marked
        // as changed.
        SwingUtilities.invokeLater(() -> {
            applicationController.clearCircuitChanged();
        });
    }

    /**
     * Changes the application mode based on the tab selected.
     *
     * @param tab the new tab selected.
     */
    protected void changeApplicationMode(String tab) {
        // Titles other than the three tab names are ignored.
        switch (tab) {
            case TAB_DESIGN:
                activateDesign();
                break;
            case TAB_SIMULATION:
                activateSimulation();
                break;
            case TAB_HELP:
                activateHelp();
                break;
        }
    }

    /**
     * Opens the simulator settings GUI dialog box.
     */
    public void settings() {
        // The dialog is created on first use and then reused, so it keeps its state between
        // openings.
        if (configGuiApplicationSettings == null) {
            configGuiApplicationSettings = new ConfGuiApplicationSettings();
        }

        configGuiApplicationSettings.setVisible(true);
    }

    /**
     * Displays the about dialog.
     */
    protected void about() {
        ImageIcon ISTlogo = AbstractGui.getFileImageIcon("IST-logo.png");
        String message = "Computer Architecture Simulator\n"
                + "© 2021 Example Institute of Technology, Example University\n"
                + "Version = " + ApplicationController.getCurrentSimulatorVersion() + ", built on " + getJarBuildDateTime() + "\n"
                + "Contributors: \n"
                + "       Version 2:   Taylor Reed (main developer)\n"
                + "                             Casey Wood\n"
                + "                             \n"
                + "       Version 1:   Pat Smith (main developer), Chris Brown,\n"
                + "                             Dana White, Lee Green, Kim Black,\n"
                + "                             Robin Gray, Jamie Stone, Morgan Hill\n";

        JOptionPane.showMessageDialog(this, message, "About", JOptionPane.INFORMATION_MESSAGE, ISTlogo);
    }

    /**
     * Exits the simulator's user interface.
     */
    public void exitApp() {
        // The application exits only when saveIfChanged allows it. Cancel, closing the prompt, or
        // a cancelled or failed save keeps it running.
        if (saveIfChanged()) {
            dispose();
            // exits now the simulator's java virtual machine
            System.exit(0);
        }
    }

    /**
     * Saves the current settings to the simulator's configuration file.
     *
     * @return true if the simulator configuration file was saved, false otherwise.
     */
    public boolean saveSimulatorConfigurationFile() {
        // The file lives in the user's home directory, so it is found again regardless of where
        // the JAR is.
        File simulatorConfigurationFile = new File(SIMULATOR_CONFIGURATION_PATH_NAME);

        try {
            JsonFactory jfactory = new JsonFactory();
            // Creating the generator on the file replaces any previous contents.
            JsonGenerator jGen = jfactory.createGenerator(simulatorConfigurationFile, JsonEncoding.UTF8);

            // pretty prints the output
            jGen.useDefaultPrettyPrinter();

            saveSimulatorConfiguration(jGen);

            // close() flushes the generator's buffered output to the file.
            jGen.close();
            return true;
        } catch (Exception e) {
            // Failures are only printed to standard error. Callers that ignore the result carry on
            // normally.
            System.err.println("Error while saving the simulator's configuration file! " + e);
        }

        return false;
    }

    /**
     * Saves the simulator's configuration information as JSON fields.
     *
     * @param jGen the {@code JsonGenerator} to be used.
     *
     * @throws IOException if writing fails.
     */
    public void saveSimulatorConfiguration(JsonGenerator jGen) throws IOException {
        // Null strings are omitted rather than written, and the loader reads them back as null.
        // The location type, numbers and booleans are always written.
        jGen.writeStartObject();

        if (circuitFilePathName != null) {
            jGen.writeStringField(FIELD_CIRCUIT_FILE_PATH_NAME, circuitFilePathName);
        }

        // toString gives the exact text that getLocationType matches on load.
        jGen.writeStringField(FIELD_CIRCUIT_FILE_LOCATION_TYPE, currentDefaultCircuitFileLocationType.toString());

        if (lastUsedCircuitFileDirectory != null) {
            jGen.writeStringField(FIELD_LAST_USED_CIRCUIT_FILE_DIRECTORY, lastUsedCircuitFileDirectory);
        }

        if (customCircuitFileDirectory != null) {
            jGen.writeStringField(FIELD_CUSTOM_CIRCUIT_FILE_DIRECTORY, customCircuitFileDirectory);
        }

        jGen.writeNumberField(FIELD_DEFAULT_ZOOM_SCALE, defaultZoomScale);
        jGen.writeBooleanField(FIELD_DEFAULT_GRID_VISIBLE, defaultGridVisible);
        jGen.writeBooleanField(FIELD_DEFAULT_AUTO_START, defaultAutoStart);
        jGen.writeBooleanField(FIELD_DEFAULT_SHOW_CONNECTION_COLORS, defaultShowConnectionColors);
        jGen.writeNumberField(FIELD_DEFAULT_MAIN_WINDOW_WIDTH_PERCENTAGE, defaultMainWindowWidthPercentage);
        jGen.writeNumberField(FIELD_DEFAULT_MAIN_WINDOW_HEIGHT_PERCENTAGE, defaultMainWindowHeightPercentage);

        jGen.writeEndObject();
    }

    /**
     * Loads the simulator's initial configuration information and the current circuit file.
     *
     * @return true if the some current circuit file was loaded, false otherwise.
     */
    private boolean loadInitialSimulatorConfiguration() {
        File simulatorConfigurationFile = new File(SIMULATOR_CONFIGURATION_PATH_NAME);

        // the simulator configuration file exists, loads it
        if (simulatorConfigurationFile.exists() && simulatorConfigurationFile.isFile()) {
            try {
                SJsonParser jParser = new SJsonParser(simulatorConfigurationFile);

                // loads root object
                JsonObjectValue simulatorConfigurationObject = new JsonObjectValue(jParser);

                // Each default here matches resetSimulatorSettings, so a missing field behaves as
                // on first run.
                circuitFilePathName = simulatorConfigurationObject.getStringFieldValue(FIELD_CIRCUIT_FILE_PATH_NAME, null);
                currentDefaultCircuitFileLocationType = CircuitFileLocationTypes.getLocationType(simulatorConfigurationObject.getStringFieldValue(FIELD_CIRCUIT_FILE_LOCATION_TYPE, JAR_LOCATION_TEXT));
                lastUsedCircuitFileDirectory = simulatorConfigurationObject.getStringFieldValue(FIELD_LAST_USED_CIRCUIT_FILE_DIRECTORY, null);
                customCircuitFileDirectory = simulatorConfigurationObject.getStringFieldValue(FIELD_CUSTOM_CIRCUIT_FILE_DIRECTORY, null);
                defaultZoomScale = simulatorConfigurationObject.getIntFieldValue(FIELD_DEFAULT_ZOOM_SCALE, 100);
                defaultGridVisible = simulatorConfigurationObject.getBooleanFieldValue(FIELD_DEFAULT_GRID_VISIBLE, true);
                defaultAutoStart = simulatorConfigurationObject.getBooleanFieldValue(FIELD_DEFAULT_AUTO_START, true);
                defaultShowConnectionColors = simulatorConfigurationObject.getBooleanFieldValue(FIELD_DEFAULT_SHOW_CONNECTION_COLORS, true);
                defaultMainWindowWidthPercentage = simulatorConfigurationObject.getIntFieldValue(FIELD_DEFAULT_MAIN_WINDOW_WIDTH_PERCENTAGE, DEFAULT_WINDOW_WIDTH_PERCENTAGE);
                defaultMainWindowHeightPercentage = simulatorConfigurationObject.getIntFieldValue(FIELD_DEFAULT_MAIN_WINDOW_HEIGHT_PERCENTAGE, DEFAULT_WINDOW_HEIGHT_PERCENTAGE);
                jParser.close();
            } catch (SJsonParserException exception) {
                AbstractGui.showErrorMessage(exception.getMessage(), "Parser error while loading the simulator's configuration file");
                // Fields assigned before the failing read keep the values already read from the
                // file.
                return false;
            } catch (IOException exception) {
                AbstractGui.showErrorMessage(exception.getMessage(), "File system error while loading the simulator's configuration file");
                return false;
            }

            if (circuitFilePathName == null) {
                return false;
            } else {
                File circuitFile = new File(circuitFilePathName);

                // A stored path that no longer names a regular file counts as no circuit. The
                // caller then clears and rewrites the configuration.
                if (circuitFile.exists() && circuitFile.isFile()) {
                    // loads the default circuit file
                    loadCircuit(circuitFile);
                    // True means the load was started. loadCircuit parses in a later event and may
                    // still clear the circuit on error.
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Saves the current circuit to a specific file.
     *
     * @param file the circuit file.
     *
     * @return true if the circuit file was saved, false otherwise.
     */
    private boolean saveCircuit(File file) {
        // updates the simulator configuration file
        saveSimulatorConfigurationFile();

        // save the circuit file
        try {
            // The configuration is written first and its result is ignored, so a configuration
            // failure does not stop the circuit save. Callers set circuitFilePathName beforehand,
            // so the configuration records the path being written.
            JsonFactory jfactory = new JsonFactory();
            JsonGenerator jGen = jfactory.createGenerator(file, JsonEncoding.UTF8);

            jGen.useDefaultPrettyPrinter();
            applicationController.save(jGen);
            // close() flushes the buffered JSON to the file before reporting success.
            jGen.close();
            return true;
        } catch (IOException exception) {
            // An I/O failure is shown to the user and reported as false.
            AbstractGui.showErrorMessage(exception.getMessage(), "File system error while saving the circuit");
        }

        return false;
    }

    /**
     * Saves the current circuit.
     *
     * @return true if the circuit file was saved, false otherwise.
     */
    public boolean saveCircuit() {
        if (circuitFilePathName == null) {
            // the current circuit does not have a previous path name, do "Save As"
            return saveCircuitAs();
        } else {
            // tries to save the current circuit file
            File f = new File(circuitFilePathName);

            // The circuit is saved in place only while the path still names a regular file. A
            // deleted, moved or replaced path falls through to Save As.
            if (f.exists() && f.isFile()) {
                return saveCircuit(f);
            }

            // the circuit file was deleted or moved, do "Save As"
            return saveCircuitAs();
        }
    }

    /**
     * Saves the current circuit to a new file.
     *
     * @return true if the circuit file was saved, false otherwise.
     */
    public boolean saveCircuitAs() {
        File file;
        JFileChooser chooser;

        if (circuitFilePathName == null) {
            // the current circuit does not have a previous path name, get default location and do "Save As"
            chooser = new JFileChooser(getDefaultCircuitFileLocation());
            // With no current file, the chooser starts in the default location and suggests
            // "NewCircuit.cir".
            chooser.setSelectedFile(new File(NEW_CIRCUIT_FILE_TITLE + ".cir"));
        } else {
            // tries to get the location of the current circuit file
            chooser = new JFileChooser(circuitFilePathName);

            // tries to show it in the file chooser
            File f = new File(circuitFilePathName);

            if (f.exists() && f.isFile()) {
                chooser.setSelectedFile(f);
                chooser.ensureFileIsVisible(f);
            } else {
                // gets default location
                chooser = new JFileChooser(getDefaultCircuitFileLocation());
                chooser.setSelectedFile(new File(NEW_CIRCUIT_FILE_TITLE + ".cir"));
            }
        }

        // The filter only limits what is listed, and the user may still type any name.
        chooser.setFileFilter(new FileNameExtensionFilter("Circuit Files", "cir"));

        // shows the file chooser to select where to save the file
        int returnVal = chooser.showSaveDialog(this);

        // A cancelled or closed chooser saves nothing and returns false.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            // user did not approve the save file operation
            return false;
        }

        file = chooser.getSelectedFile();

        // The extension is added only when the name has no dot. "Adder" becomes "Adder.cir", while
        // "Adder.v2" is kept as typed.
        if (file.getName().indexOf('.') == -1) {
            // the selected file's name does not have a dot, add the circuit file extension
            file = new File(file.getAbsolutePath() + ".cir");
        }

        // if the file already exists, asks whether to replace it
        if (file.exists() && file.isFile()) {
            int userChoice = JOptionPane.showConfirmDialog(this, "The file already exists. Overwrite it?", "Warning", JOptionPane.YES_NO_OPTION);

            // Any answer but YES leaves the existing file untouched.
            if (userChoice != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        // saves the circuit to the file
        circuitFilePathName = file.getAbsolutePath();
        // The path is set before the write so that saveCircuit(File) stores it in the
        // configuration. The last used directory becomes the new file's parent.
        lastUsedCircuitFileDirectory = getCircuitFileDirectory();
        updateTitle();

        return saveCircuit(file);
    }

    /**
     * Loads a new circuit after getting its path name.
     */
    public void loadCircuit() {
        // Nothing happens when the user cancels the save prompt.
        if (saveIfChanged()) {
            // The chooser opens in the current circuit's directory, or in the default location
            // when there is no current circuit.
            JFileChooser chooser = new JFileChooser(getCircuitFileDirectory());
            chooser.setFileFilter(new FileNameExtensionFilter("Circuit Files", "cir"));

            int returnVal = chooser.showOpenDialog(this);

            if (returnVal != JFileChooser.APPROVE_OPTION) {
                // user did not approve the open file operation
                return;
            }

            loadCircuit(chooser.getSelectedFile());
        }
    }

    /**
     * Loads a new circuit file.
     *
     * @param file the circuit file to be loaded.
     */
    public void loadCircuit(final File file) {
        // clearCircuit nulls circuitFilePathName, so the path must be set after it.
        clearCircuit();

        circuitFilePathName = file.getAbsolutePath();
        lastUsedCircuitFileDirectory = getCircuitFileDirectory();

        // Parsing is queued to a later event so the banner can be painted before parsing occupies
        // the event thread.
        applicationController.showLoadingBanner();

        // load the circuit file later
        SwingUtilities.invokeLater(() -> {
            SJsonParser jParser = null;

            try {
                jParser = new SJsonParser(file);

                // loads root object
                JsonObjectValue circuitObject = new JsonObjectValue(jParser);

                // A false result clears the circuit, which also drops the stored path.
                if (!applicationController.load(circuitObject)) {
                    // could not load the circuit, clears it
                    clearCircuit();
                }
            } catch (SJsonParserException exception) {
                AbstractGui.showErrorMessage(exception.getMessage(), "Parser error while loading a circuit");
                clearCircuit();
            } catch (IOException exception) {
                AbstractGui.showErrorMessage(exception.getMessage(), "File system error while loading the circuit");
                clearCircuit();
            } finally {
                // The parser is closed in every outcome, including parse and I/O errors.
                try {
                    if (jParser != null) {
                        jParser.close();
                    }
                } catch (IOException exception) {
                    AbstractGui.showErrorMessage(exception.getMessage(), "Cannot close the parser");
                }
            }

            // This runs after every outcome. After a failure clearCircuit has already removed the
            // path, so the configuration no longer names that file.
            saveSimulatorConfigurationFile();
        });
    }

    /**
     * Starts editing a new circuit.
     */
    public void newCircuit() {
        // Nothing is cleared if the user cancels the save prompt.
        if (saveIfChanged()) {
            clearCircuit();

            // creates a new simulator configuration file
            saveSimulatorConfigurationFile();

            // starts editing a new circuit
            activateDesign();
        }
    }

    /**
     * Saves the current circuit and simulator settings if there is any change.
     *
     * @return true if the circuit and settings were saved, false otherwise (to forbid some operation until the user takes action - save or do not save).
     */
    public boolean saveIfChanged() {
        if (applicationController.isCircuitChanged()) {
            // confirms if the user wants to save the current circuit and settings that were changed but were not saved yet
            int userChoice = JOptionPane.showConfirmDialog(this, "The current circuit or the simulator settings have been changed and were not saved yet. Save them?", "Warning", JOptionPane.YES_NO_CANCEL_OPTION);

            // YES returns the result of saveCircuit, so cancelling the Save As chooser aborts the
            // caller's operation. NO has no case and reaches the final return true, discarding the
            // changes.
            switch (userChoice) {
                case JOptionPane.YES_OPTION:
                    // saves the changed circuit (and simulator settings)
                    return saveCircuit();
                case JOptionPane.CANCEL_OPTION:
                case JOptionPane.CLOSED_OPTION:
                    // does not continue the new operation
                    return false;
            }
        }

        return true;
    }

    /**
     * Clears the current circuit.
     */
    protected void clearCircuit() {
        // The path is nulled before updateTitle so the title and label show the unsaved-circuit
        // text.
        circuitFilePathName = null;
        updateTitle();
        applicationController.clear();
        // Every clear, including the one before each load, resizes the window to the default
        // percentages.
        setMainWindowDimensions();
    }

    /**
     * Updates the application window title.
     */
    public void updateTitle() {
        String title;

        if (circuitFilePathName == null) {
            updatePaddedLabel(loadedCircuitFileLabel, NEW_UNSAVED_CIRCUIT_FILE_TITLE);
            title = NEW_UNSAVED_CIRCUIT_FILE_TITLE;
        } else {
            // A circuit saved by a different simulator version is labelled with the version it was
            // imported from.
            if (applicationController.getCircuitSimulatorVersion().equals(ApplicationController.getCurrentSimulatorVersion())) {
                loadedCircuitTextLabel.setText(CIRCUIT_FILE_LOADED_TEXT + ":");
            } else {
                loadedCircuitTextLabel.setText(CIRCUIT_FILE_LOADED_TEXT + " (imported from version " + applicationController.getCircuitSimulatorVersion() + "):");
            }

            updatePaddedLabel(loadedCircuitFileLabel, circuitFilePathName);

            // The title is the file name without its extension: "/home/u/Adder.cir" gives "Adder",
            // and "/home/u/Adder" also gives "Adder".
            int dotIndex = circuitFilePathName.lastIndexOf('.');

            if (dotIndex == -1) {
                title = circuitFilePathName.substring(circuitFilePathName.lastIndexOf(File.separatorChar) + 1);
            } else {
                title = circuitFilePathName.substring(circuitFilePathName.lastIndexOf(File.separatorChar) + 1, dotIndex);
            }
        }

        setTitle("Architecture Simulator " + ApplicationController.getCurrentSimulatorVersion() + " [" + title + "]");
    }

    /**
     * Updates the number of modules in the currently loaded circuit. It is used by the GUI toolbars to allow editing the circuit (e.g., unlocking the drawing) only in Design mode.
     *
     * @param nModules number of modules contained in the circuit.
     */
    public void updateNumberOfModules(int nModules) {
        updatePaddedLabel(numberOfModulesLabel, String.valueOf(nModules));
        // The Simulation tab and the lock button are disabled while the circuit has no modules.
        applicationTabbedPane.setEnabledAt(applicationTabbedPane.indexOfTab(TAB_SIMULATION), nModules > 0);
        getDesignToolBar().setLockButtonEnabled(nModules > 0);
    }

    /**
     * Updates the number of modules with simulation status even if in Design.
     *
     * @param nModules the number of modules with simulation status even if in Design.
     */
    public void updateNumberOfModulesWithToolBar(int nModules) {
        updatePaddedLabel(numberOfModulesWithToolBarLabel, String.valueOf(nModules));
        simStatusTablePanel.setBorderTitle(nModules);
    }

    /**
     * Updates the number of connections in the currently loaded circuit.
     *
     * @param nConnections number of connections between modules in the circuit.
     */
    public void updateNumberOfConnections(int nConnections) {
        updatePaddedLabel(numberOfConnectionsLabel, String.valueOf(nConnections));
    }

    /**
     * Sets a label's text, padded with a space on each side.
     *
     * @param label the label.
     * @param text  text to be shown in the label after pre-padding and post-padding it with space.
     */
    public static void updatePaddedLabel(JLabel label, String text) {
        // The padding keeps the text clear of the coloured label edge: "12" becomes " 12 ".
        label.setText(" " + text + " ");
    }

    /**
     * Gets the user home directory path.
     *
     * @return the user home directory path.
     */
    public String getUserHomeDirectory() {
        return USER_HOME_PATH_NAME;
    }

    /**
     * Gets the simulator JAR file path name.
     *
     * @return the simulator JAR file path name or {@code null} if the JAR file could not be found.
     */
    public String getSimulatorJarPathName() {
        // The code source location is a URL path, so decoding turns escapes such as "%20" back
        // into spaces.
        try {
            // gets the application location path for the jar directory
            return URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is always supported, so this should not happen
        }

        return null;
    }

    /**
     * Gets the simulator JAR file directory.
     *
     * @return the simulator JAR file directory or {@code null} if the JAR file directory could not be found.
     */
    public String getSimulatorJarDirectory() {
        String simulatorJarPathName = getSimulatorJarPathName();

        if (simulatorJarPathName != null) {
            File file = new File(simulatorJarPathName);
            // From a JAR this is the JAR's directory. When running from a class directory it is
            // that directory's parent.
            return file.getParentFile().getAbsolutePath();
        }

        return null;
    }

    /**
     * Gets the build date/time of the simulator JAR file.
     *
     * @return the build date/time of the simulator JAR file.
     */
    public String getJarBuildDateTime() {
        String simulatorJarPathName = getSimulatorJarPathName();

        if (simulatorJarPathName != null) {
            Date date;
            String jarPathName = simulatorJarPathName;

            // Only a path ending in ".jar" is opened. Anything else shows the current time.
            if (jarPathName.endsWith(".jar")) {
                try {
                    JarFile jf = new JarFile(jarPathName);
                    ZipEntry manifest = jf.getEntry("META-INF/MANIFEST.MF");
                    // The ZipEntry keeps its metadata after the JarFile is closed, so getTime
                    // below still works.
                    jf.close();

                    if (manifest != null) {
                        date = new Date(manifest.getTime());
                    } else {
                        date = new Date();
                    }
                } catch (IOException e) {
                    // cannot read the JAR file, use current time
                    date = new Date();
                }
            } else {
                // not running from a JAR file, use current time
                date = new Date();
            }

            // The quoted " at " is literal text with its spaces, so there are two spaces on each
            // side of "at".
            return new SimpleDateFormat("yyyy-MM-dd ' at ' HH:mm:ss").format(date);
        }

        return null;
    }

    /**
     * Gets the directory with the current circuit file.
     *
     * @return the directory with the current circuit file.
     */
    public String getCircuitFileDirectory() {
        if (circuitFilePathName != null) {
            // Stored paths are absolute, so getParent has a directory to return.
            return Paths.get(circuitFilePathName).getParent().toString();
        }

        return getDefaultCircuitFileLocation();
    }

    /**
     * Gets the current default circuit file location.
     *
     * @return the current default circuit file location.
     */
    public String getDefaultCircuitFileLocation() {
        if (currentDefaultCircuitFileLocationType == null) {
            // This may return null when the JAR location is unknown. JFileChooser then opens the
            // user's default directory.
            return getSimulatorJarDirectory();
        }

        switch (currentDefaultCircuitFileLocationType) {
            case LAST_LOCATION:
                if (lastUsedCircuitFileDirectory == null) {
                    return getSimulatorJarDirectory();
                }

                return lastUsedCircuitFileDirectory;
            case JAR_LOCATION:
                return getSimulatorJarDirectory();
            case USER_HOME_LOCATION:
                return USER_HOME_PATH_NAME;
            case CUSTOM_LOCATION:
                // A blank custom directory falls back to the last used directory, and then to the
                // JAR directory.
                if (customCircuitFileDirectory == null || customCircuitFileDirectory.trim().isEmpty()) {
                    if (lastUsedCircuitFileDirectory == null) {
                        return getSimulatorJarDirectory();
                    }

                    return lastUsedCircuitFileDirectory;
                } else {
                    return customCircuitFileDirectory;
                }
            default:
                return getSimulatorJarDirectory();
        }
    }

    /**
     * Activates the design mode.
     */
    public void activateDesign() {
        // activates the "Design" tab
        applicationTabbedPane.setSelectedIndex(applicationTabbedPane.indexOfTab(TAB_DESIGN));
        // If the Design tab was not yet selected and the change was not deferred, the selection
        // above fires the change listener. That listener calls this method again before it
        // returns, so the steps below run twice and must give the same result when repeated.
        setTabsTextColor();

        applicationController.setDesignMode();
        leftRightSplitPane.setRightComponent(visualizationPanel);
        topBottomSplitPane.setRightComponent(circuitInformationPanel);
        // Swapping the right and bottom components can move the dividers, so the positions last
        // recorded by the divider listeners are restored afterwards.
        leftRightSplitPane.setDividerLocation(leftRightDividerLocation);
        topBottomSplitPane.setDividerLocation(topBottomDividerLocation);

        designToolBar.setVisible(true);
        simulationToolBar.setVisible(false);
        helpToolBar.setVisible(false);

        // initializes the design tool bar
        designToolBar.initToolbar();
    }

    /**
     * Activates the simulation mode.
     */
    private void activateSimulation() {
        // activates the "Simulation" tab
        applicationTabbedPane.setSelectedIndex(applicationTabbedPane.indexOfTab(TAB_SIMULATION));
        // As in activateDesign, a tab change made here can re-enter this method through the change
        // listener, so these steps also run twice.
        setTabsTextColor();

        leftRightSplitPane.setRightComponent(visualizationPanel);
        topBottomSplitPane.setRightComponent(simulationMessagesPanel);
        leftRightSplitPane.setDividerLocation(leftRightDividerLocation);
        topBottomSplitPane.setDividerLocation(topBottomDividerLocation);

        designToolBar.setVisible(false);
        simulationToolBar.setVisible(true);
        helpToolBar.setVisible(false);

        // initializes the simulation tool bar
        simulationToolBar.initToolbarApplication();
        // The simulation tool bar is initialised before the controller enters Simulation mode.
        applicationController.setSimulationMode();

        // clears simulation messages
        simulationMessagesTextArea.setText("");

        // updates simulation status table
        SwingUtilities.invokeLater(() -> {
            // The status table refresh runs in a later event, after the mode change above has been
            // processed.
            simStatusTablePanel.refresh();
        });
    }

    /**
     * Activates the help mode.
     */
    private void activateHelp() {
        // activates the "Help" tab
        applicationTabbedPane.setSelectedIndex(applicationTabbedPane.indexOfTab(TAB_HELP));
        // As in activateDesign, the steps below may run twice through the change listener.
        setTabsTextColor();

        applicationController.setHelpMode();

        leftRightSplitPane.setRightComponent(circuitHelpPanel);
        topBottomSplitPane.setRightComponent(helpAdditionalInformationPanel);
        leftRightSplitPane.setDividerLocation(leftRightDividerLocation);
        topBottomSplitPane.setDividerLocation(topBottomDividerLocation);

        designToolBar.setVisible(false);
        simulationToolBar.setVisible(false);
        helpToolBar.setVisible(true);

        // initializes the help tool bar
        helpToolBar.initToolbar();
    }

    /**
     * Sets the tab's text color according to the current selection.
     */
    public void setTabsTextColor() {
        int selectedTabIndex = applicationTabbedPane.getSelectedIndex();

        for (int i = 0; i < applicationTabbedPane.getTabCount(); i++) {
            // The selected tab is red and all others black.
            applicationTabbedPane.setForegroundAt(i, ((selectedTabIndex == i) ? Color.RED : Color.BLACK));
        }
    }

    /**
     * Signals that a simulation has started.
     */
    public void simulationHasStarted() {
        // disables application menu
        applicationMenu.setEnabled(false);
    }

    /**
     * Signals that a simulation has stopped.
     */
    public void simulationHasStopped() {
        // enables application menu
        applicationMenu.setEnabled(true);
    }

    /**
     * Signals that the simulation status has changed.
     *
     * @param status the new simulation status.
     */
    public void simulationStatusHasChanged(SimulationStatusInformation.SimulationStatus status) {
        // updates toolbar simulation state
        simulationToolBar.updateToolBarStatus(status);
    }

    @Override
    public ApplicationController getApplicationController() {
        return applicationController;
    }

    @Override
    public SimulationToolBarApplication getNewSimulationToolBar() {
        return new SimulationToolBarApplication(this);
    }

    @Override
    public SimulationToolBarApplication getSimulationToolBar() {
        return simulationToolBar;
    }

    @Override
    public boolean isStandby() {
        return applicationController.isStandby();
    }

    @Override
    public void checkChanges() {
        JCheckBox autoStartCheckBox = null;

        // In Help mode neither checkbox is used, and nothing is marked.
        if (applicationController.isApplicationModeDesign()) {
            autoStartCheckBox = designToolBar.getAutoStartCheckBox();
        } else if (applicationController.isApplicationModeSimulation()) {
            autoStartCheckBox = simulationToolBar.getAutoStartCheckBox();
        }

        // marks the circuit as changed if the auto start state was changed
        if (autoStartCheckBox != null && autoStartCheckBox.isSelected() != applicationController.isAutoStart()) {
            // Only a difference from the controller's value counts, so repeated calls with an
            // unchanged checkbox mark nothing.
            applicationController.markCircuitChanged();
            applicationController.setAutoStart(autoStartCheckBox.isSelected());
        }
    }

    @Override
    public void startAction() {
        applicationController.startSimulation();
    }

    @Override
    public void stopAction(ActionEvent evt) {
        // The null callback means nothing follows the stop, unlike the deferred tab change.
        applicationController.stopSimulation(null);
    }

    @Override
    public void resetAction(ActionEvent evt) {
        // Messages are cleared on reset, as when entering Simulation mode.
        applicationController.resetSimulation();
        // clears simulation messages
        simulationMessagesTextArea.setText("");
    }

    /**
     * Gets the left/right divider location in the main window split pane.
     *
     * @return the left/right divider location in the main window split pane.
     */
    public int getLeftRightDividerLocation() {
        // This returns the live pane position, not the field recorded by the listener.
        return leftRightSplitPane.getDividerLocation();
    }

    /**
     * Sets the left/right divider location in the main window split pane.
     *
     * @param location the left/right divider location in the main window split pane.
     */
    public void setLeftRightDividerLocation(int location) {
        // The field is set too, so the next mode switch restores this location.
        leftRightDividerLocation = location;
        leftRightSplitPane.setDividerLocation(location);
    }

    /**
     * Gets the top/bottom divider location in the main window split pane.
     *
     * @return the top/bottom divider location in the main window split pane.
     */
    public int getTopBottomDividerLocation() {
        return topBottomSplitPane.getDividerLocation();
    }

    /**
     * Sets the top/bottom divider location in the main window split pane.
     *
     * @param location the top/bottom divider location in the main window split pane.
     */
    public void setTopBottomDividerLocation(int location) {
        topBottomDividerLocation = location;
        topBottomSplitPane.setDividerLocation(location);
    }

    /**
     * Resets all dividers locations in the main window pane.
     */
    public void resetDividersLocation() {
        // Resetting to preferred sizes moves the dividers, which fires the divider listeners and
        // marks the circuit changed.
        leftRightSplitPane.resetToPreferredSizes();
        topBottomSplitPane.resetToPreferredSizes();
        pack();
    }

    /**
     * Returns the toolbar for designing the circuit.
     *
     * @return the toolbar for designing the circuit.
     */
    public DesignToolBar getDesignToolBar() {
        return designToolBar;
    }

    /**
     * Returns the simulation status table.
     *
     * @return the simulation status table.
     */
    public SimulationStatusTableScrollPane getSimulationStatusTablePanel() {
        return simStatusTablePanel;
    }

    /**
     * Updates the constant reference for the application GUI's full screen bounds.
     */
    void updateApplicationGuiScreenBounds() {
        GraphicsDevice[] graphicsDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

        // determines the graphic device for the biggest intersection of the title with each screen
        Rectangle titlebarRectangle = this.getBounds();
        // The test rectangle is the title bar strip: the frame bounds with the height of the top
        // inset.
        titlebarRectangle.setSize((int) titlebarRectangle.getWidth(), this.getInsets().top);
        double intersectionArea = 0.0;
        int screenNumber = 0;

        for (int i = 0; i < graphicsDevices.length; i++) {
            Rectangle graphicsDeviceBounds = graphicsDevices[i].getDefaultConfiguration().getBounds();

            if (graphicsDeviceBounds.intersects(titlebarRectangle)) {
                Rectangle intersectionRectangle = graphicsDeviceBounds.intersection(titlebarRectangle);
                double area = intersectionRectangle.getWidth() * intersectionRectangle.getHeight();

                // The strict comparison keeps the first screen on ties. If no screen intersects,
                // for example with a top inset of 0, screen 0 is used.
                if (area > intersectionArea) {
                    intersectionArea = area;
                    screenNumber = i;
                }
            }
        }

        Rectangle newApplicationGuiScreenBounds = graphicsDevices[screenNumber].getDefaultConfiguration().getBounds();
        // only informs the controller if there was really a change in the value of the screen's bounds
        if (!newApplicationGuiScreenBounds.equals(applicationGuiScreenBounds)) {
            applicationGuiScreenBounds = newApplicationGuiScreenBounds;
            // signals that the application screen has changed
            applicationController.applicationScreenHasChanged();
        }
    }

    /**
     * Returns current application GUI's full screen bounds.
     *
     * @return current application GUI's full screen bounds.
     */
    public Rectangle getApplicationGuiScreenBounds() {
        return applicationGuiScreenBounds;
    }

    /**
     * Prints a message in the simulation prints panel.
     *
     * @param message the message to be printed.
     */
    public void printSimulationMessage(String message) {
        SwingUtilities.invokeLater(() -> {
            // The text area is changed only on the event thread. The simulation time is read when
            // this task runs, not when the message was posted.
            simulationMessagesTextArea.append("*** Simulation time: " + applicationController.getSimulationTime() + "  -  " + message + "\n\n");
        });
    }

    /**
     * Panel with scrollable simulation status table of modules.
     */
    public class SimulationStatusTableScrollPane extends JScrollPane {

        /**
         * The modules simulation status table.
         */
        private SimulationStatusTable simStatusTable;

        /**
         * Creates a panel with scrollable simulation status table of modules.
         */
        public SimulationStatusTableScrollPane() {
            simStatusTable = new SimulationStatusTable();
            setViewportView(simStatusTable);
            // The title starts at "None" until the count is first updated.
            setBorderTitle(0);
        }

        /**
         * Refreshes the simulation status table.
         */
        public void refresh() {
            if (simStatusTable != null) {
                simStatusTable.refresh();
            }
        }

        /**
         * Updates the simulation status row of a specific module.
         *
         * @param moduleWithToolBar the module whose simulation status must be updated.
         */
        public void refreshModule(ModuleWithToolBar moduleWithToolBar) {
            if (simStatusTable != null) {
                simStatusTable.refreshModuleRow(moduleWithToolBar);
            }
        }

        /**
         * Sets the border title of the modules simulation status scroll pane.
         *
         * @param nModules the number of modules with a simulation status panel.
         */
        public void setBorderTitle(int nModules) {
            // A count of 0 shows "None" instead of a number.
            setBorder(BorderFactory.createTitledBorder("Modules with simulation status (" + (nModules == 0 ? "None" : String.valueOf(nModules)) + ")"));
        }
    }

    /**
     * Module simGui's table class.
     */
    private class SimulationStatusTable extends JTable {

        /**
         * The default double click interval, in milliseconds.
         */
        protected static final int DEFAULT_DOUBLE_CLICK_INTERVAL = 400;

        /**
         * The row height, in pixels.
         */
        protected static final int ROW_HEIGTH_PIXELS = 26;

        /**
         * The simulation status table's model.
         */
        protected SimulationStatusTableModel simStatusTableModel;

        /**
         * Number of mouse clicks.
         */
        protected int mouseClicks;

        /**
         * Mouse double click timer.
         */
        protected Timer doubleClickTimer;

        /**
         * Interval for detecting a double click.
         */
        protected int double_click_interval;

        /**
         * Creates a simulation status table.
         */
        public SimulationStatusTable() {
            super();

            mouseClicks = 0;
            doubleClickTimer = null;
            double_click_interval = DEFAULT_DOUBLE_CLICK_INTERVAL;

            simStatusTableModel = new SimulationStatusTableModel();
            // Setting the model while automatic column creation is still on creates the four
            // columns that setupColumns then configures.
            setModel(simStatusTableModel);
            // creates columns
            simStatusTableModel.setupColumns(this);

            // Widths are set by resizeColumnWidth, and getScrollableTracksViewportWidth keeps the
            // table as wide as the viewport.
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // With automatic creation off, a structure change from the model no longer rebuilds
            // the columns, which would drop the renderers and widths set by setupColumns.
            setAutoCreateColumnsFromModel(false);
            setCellSelectionEnabled(false);
            setRowSelectionAllowed(true);
            getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The renderers draw their own cell border lines, so there is no spacing between
            // cells.
            setIntercellSpacing(new java.awt.Dimension(0, 0));
            getTableHeader().setReorderingAllowed(false);
            setColumnSelectionAllowed(false);
            setShowGrid(true);
            setRowHeight(AbstractGui.realSize(ROW_HEIGTH_PIXELS));
            configureEnclosingScrollPane();

            // Column widths are recomputed on every ancestor resize, so the last column follows
            // the pane width.
            addHierarchyBoundsListener(new HierarchyBoundsAdapter() {
                @Override
                public void ancestorResized(HierarchyEvent e) {
                    super.ancestorResized(e);
                    resizeColumnWidth();
                }
            });

            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(final MouseEvent evt) {
                    // shows the simulator GUI even if there is a mouse double click, so it is activated
                    if (SwingUtilities.isLeftMouseButton(evt)) {
                        // Pressing an already selected row does not change the selection, so the
                        // selection listener does not fire. The interface is opened here instead.
                        if (getSelectedRow() > -1) {
                            // row already selected, just opens its module GUI (in the case of double click)
                            simStatusTableModel.showSimGuiRow(getSelectedRow());
                        }

                        mouseClicks++;

                        // The first press starts a daemon timer that does not keep the JVM alive.
                        // A second press before it fires counts as a double click. A third press
                        // is ignored until the timer resets the count.
                        if (mouseClicks == 1) {
                            doubleClickTimer = new Timer("doubleClickTimer", true);
                            doubleClickTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // no double click was done in the time interval, just opens the module GUI of the clicked row
                                    if (mouseClicks == 1) {
                                        // A single press opens the row under the point of that
                                        // first press.
                                        simStatusTableModel.showSimGuiRow(rowAtPoint(evt.getPoint()));
                                    }

                                    // The count is reset after every interval, so the next press
                                    // starts over.
                                    mouseClicks = 0;
                                }
                            }, double_click_interval);
                        } else if (mouseClicks == 2) {
                            simStatusTableModel.doubleClickAt(SimulationStatusTable.this, rowAtPoint(evt.getPoint()), columnAtPoint(evt.getPoint()));
                        }
                    }
                }

                @Override
                public void mouseEntered(MouseEvent evt) {
                    // While the pointer is over the table the main window cannot take focus, and
                    // it becomes focusable again on exit.
                    ApplicationGui.this.setFocusableWindowState(false);
                }

                @Override
                public void mouseExited(MouseEvent evt) {
                    ApplicationGui.this.setFocusableWindowState(true);
                }
            });

            // Selecting a new row opens its interface. Presses on the current row are handled in
            // mousePressed.
            getSelectionModel().addListSelectionListener((event) -> {
                if (getSelectedRow() > -1) {
                    // row just selected, open its module GUI
                    simStatusTableModel.showSimGuiRow(getSelectedRow());
                }
            });
        }

        /**
         * Refreshes this simulation status table.
         */
        public void refresh() {
            // No event is fired for an empty table.
            if (getRowCount() > 0) {
                simStatusTableModel.fireTableDataChanged();
            }
        }

        /**
         * Updates the simulation status row of a specific module.
         *
         * @param moduleWithToolBar the module whose simulation status must be updated.
         */
        public void refreshModuleRow(ModuleWithToolBar moduleWithToolBar) {
            simStatusTableModel.refreshModule(moduleWithToolBar);
        }

        @Override
        public boolean getScrollableTracksViewportWidth() {
            // the table always fills the viewport width
            return true;
        }

        /**
         * Resizes column width.
         */
        protected void resizeColumnWidth() {
            // The last column takes whatever width is left. At scale 1 with a 300-pixel parent,
            // the first three columns use 26 + 26 + 70 = 122 and the name column gets 178.
            int cumulativeWidth = 0;

            for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
                TableColumn column = columnModel.getColumn(columnIndex);

                if (columnIndex < getColumnCount() - 1) {
                    // not the last column
                    int width = simStatusTableModel.getColumnPreferredWidth(columnIndex);
                    column.setPreferredWidth(width);

                    cumulativeWidth += width;
                } else {
                    // last column occupies all remaining table width
                    column.setPreferredWidth((int) (getParent().getSize().getWidth()) - cumulativeWidth);
                }
            }
        }
    }

    /**
     * Simulation status table's model.
     */
    private class SimulationStatusTableModel extends AbstractTableModel {

        // column indexes

        /**
         * Number of columns.
         */
        private final static int N_COLUMNS = 4;

        /**
         * Auto start column index.
         */
        private final static int AUTOSTART_COLUMN_INDEX = 0;

        /**
         * Simulation master column index.
         */
        private final static int MASTER_COLUMN_INDEX = 1;

        /**
         * Simulation status column index.
         */
        private final static int STATUS_COLUMN_INDEX = 2;

        /**
         * Name column index.
         */
        private final static int NAME_COLUMN_INDEX = 3;

        // column headers (names) displayed on the table

        /**
         * Autostart column header.
         */
        private final static String AUTOSTART_HEADER = "A";

        /**
         * Simulation master column header.
         */
        private final static String MASTER_HEADER = "M";

        /**
         * Status column header.
         */
        private final static String STATUS_HEADER = "Status";

        /**
         * Name column header.
         */
        private final static String NAME_HEADER = "Name";

        // column header tool tips

        /**
         * Name tool tip.
         */
        public final static String NAME_TOOL_TIP = "Module name";

        /**
         * The column names.
         */
        protected String[] columnNames;

        /**
         * The column widths.
         */
        protected int[] columnWidths;

        /**
         * The column tool tips.
         */
        protected String[] columnToolTips;

        /**
         * Creates a simulation status table's model.
         */
        public SimulationStatusTableModel() {
            super();

            columnNames = new String[N_COLUMNS];

            columnNames[AUTOSTART_COLUMN_INDEX] = AUTOSTART_HEADER;
            columnNames[MASTER_COLUMN_INDEX] = MASTER_HEADER;
            columnNames[STATUS_COLUMN_INDEX] = STATUS_HEADER;
            columnNames[NAME_COLUMN_INDEX] = NAME_HEADER;

            columnWidths = new int[N_COLUMNS];

            columnWidths[AUTOSTART_COLUMN_INDEX] = AUTOSTART_WIDTH_PIXELS;
            columnWidths[MASTER_COLUMN_INDEX] = MASTER_WIDTH_PIXELS;
            columnWidths[STATUS_COLUMN_INDEX] = STATUS_WIDTH_PIXELS;
            columnWidths[NAME_COLUMN_INDEX] = NAME_WIDTH_PIXELS;

            columnToolTips = new String[N_COLUMNS];

            columnToolTips[AUTOSTART_COLUMN_INDEX] = "Starts automatically (editable only when in a standby status: Ready, Stopped, or Not Ready)";
            columnToolTips[MASTER_COLUMN_INDEX] = "Master: starts/pauses/stops the other modules with status (editable only when in a standby status: Ready, Stopped, or Not Ready)";
            columnToolTips[STATUS_COLUMN_INDEX] = "Simulation status";
            columnToolTips[NAME_COLUMN_INDEX] = NAME_TOOL_TIP;
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public int getRowCount() {
            // Rows come straight from the controller's count. getValueAt returns null because the
            // renderer reads each module directly by row.
            return applicationController.getNumberModulesWithToolBar();
        }

        @Override
        public int getColumnCount() {
            return N_COLUMNS;
        }

        @Override
        public Object getValueAt(int row, int col) {
            return null;
        }

        /**
         * Shows the module simGui of a row.
         *
         * @param row the row for which the module simGui should be opened.
         */
        public void showSimGuiRow(int row) {
            // Rows outside 0 to getRowCount() - 1 are ignored.
            if (row > -1 && row < getRowCount()) {
                ModuleWithToolBar module = applicationController.getModulesWithToolBar()[row];

                // opens the module's simulation GUI
                module.getSimGui().setVisible(true);
            }
        }

        /**
         * Does action for double clicking a table's row and column.
         *
         * @param simStatusTable the modules simulation status table.
         * @param row            the row where the double click happened.
         * @param col            the column where the double click happened.
         */
        public void doubleClickAt(SimulationStatusTable simStatusTable, int row, int col) {
            if (row > -1 && row < getRowCount()) {
                ModuleWithToolBar module = applicationController.getModulesWithToolBar()[row];
                SimGuiModuleToolBar simGui = module.getSimGui();
                SimulationToolBarModule moduleSimulationToolBar = simGui.getSimulationToolBar();

                // opens the simulation GUI
                simGui.setVisible(true);

                // The toggles apply only when the module is not suspended and is in standby,
                // matching the column tooltips. Otherwise the double click just opens the
                // interface.
                if (!module.isSuspended() && module.isStandby()) {
                    // does an action on the module
                    if (col == AUTOSTART_COLUMN_INDEX) {
                        // double-click on Autostart field toggles the module's auto start
                        moduleSimulationToolBar.changeAutoStart(!module.isCurrentAutoStart());
                        // updates the cell
                        fireTableCellUpdated(row, col);
                    } else if (col == MASTER_COLUMN_INDEX) {
                        // double-click on Master field toggles the module's simulation master state
                        moduleSimulationToolBar.changeSimulationMaster(!module.isCurrentSimulationMaster());
                        // updates the cell
                        fireTableCellUpdated(row, col);
                    }
                }
            }
        }

        /**
         * Sets up the columns of a table.
         *
         * @param simStatusTable the modules simulation status table.
         */
        public void setupColumns(SimulationStatusTable simStatusTable) {
            // cell renderer for the simulation status table
            DefaultTableCellRenderer simulationStatusTableCellRenderer = new DefaultTableCellRenderer() {
                // One renderer instance draws every cell, so each case sets icon, text, alignment
                // and background itself. Nothing then carries over from the previous cell.
                @Override
                public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    // reads the current variable value from the module
                    ModuleWithToolBar module = applicationController.getModulesWithToolBar()[row];

                    // sets the toolTip
                    setToolTipText(columnToolTips[column]);

                    // sets the cell border lines (left line only on the first column)
                    setBorder(BorderFactory.createMatteBorder(0, (column == 0 ? 1 : 0), 1, 1, table.getGridColor()));

                    switch (column) {
                        case AUTOSTART_COLUMN_INDEX:
                            boolean autoStart = module.isCurrentAutoStart();

                            setIcon(autoStart ? AUTO_START_ICON : NO_AUTO_START_ICON);
                            setText(null);
                            setHorizontalAlignment(SwingConstants.CENTER);

                            // Suspended modules are red first. Otherwise in standby a user change
                            // is highlighted, and outside standby the cell takes the header grey.
                            if (module.isSuspended()) {
                                // signals that the module is suspended
                                setBackground(Color.RED);
                            } else if (module.isStandby()) {
                                // changes background color if the module's autoStart state was changed by the user
                                AbstractGui.checkChangedComponentColors(this, module.isCurrentAutoStart() != module.isAutoStart());
                            } else {
                                // simulator is not in standby, makes the column look like a normal column cell
                                setBackground(HEADER_COLOR);
                            }
                            break;
                        case MASTER_COLUMN_INDEX:
                            boolean master = module.isCurrentSimulationMaster();

                            setIcon(master ? MASTER_ICON : SLAVE_ICON);
                            setText(null);
                            setHorizontalAlignment(SwingConstants.CENTER);

                            if (module.isSuspended()) {
                                // signals that the module is suspended
                                setBackground(Color.RED);
                            } else if (module.isStandby()) {
                                // changes background color if the module's simulation master state was changed by the user
                                AbstractGui.checkChangedComponentColors(this, module.isCurrentSimulationMaster() != module.isSimulationMaster());
                            } else {
                                // simulator is not in standby, makes the column look like a normal column cell
                                setBackground(HEADER_COLOR);
                            }
                            break;
                        case STATUS_COLUMN_INDEX:
                            SimulationStatusInformation.SimulationStatus status = module.getSimulationStatus();

                            setIcon(null);
                            setText(status.getText());
                            setHorizontalAlignment(SwingConstants.CENTER);
                            // Status text and background both come from the status value itself.
                            setBackground(status.getColor());
                            break;
                        case NAME_COLUMN_INDEX:
                            setIcon(null);
                            setText(" " + module.getName());
                            setHorizontalAlignment(SwingConstants.LEADING);
                            // Only the name column shows the selected-row colour.
                            setBackground(isSelected ? AbstractGui.SELECTED_ROW_COLOR : Color.WHITE);
                            break;
                    }

                    return this;
                }
            };

            // header cell renderer with centered bold text
            DefaultTableCellRenderer tableCellHeaderRenderer = new DefaultTableCellRenderer() {
                @Override
                public synchronized Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    // sets the column name
                    setText(columnNames[column]);
                    // Deriving bold from a font that is already bold leaves it unchanged, so
                    // repeated rendering is stable.
                    setFont(getFont().deriveFont(Font.BOLD));
                    setBackground(HEADER_COLOR);
                    setHorizontalAlignment(SwingConstants.CENTER);

                    // sets the toolTip
                    setToolTipText(columnToolTips[column]);

                    // sets the header border lines (left line only on the first column)
                    setBorder(BorderFactory.createMatteBorder(1, (column == 0 ? 1 : 0), 1, 1, table.getGridColor()));

                    return this;
                }
            };

            // sets values
            for (int i = 0; i < N_COLUMNS; i++) {
                // Columns 0 to 3 exist because setModel created them before this call.
                TableColumn tableColumn = simStatusTable.getColumnModel().getColumn(i);

                tableColumn.setCellRenderer(simulationStatusTableCellRenderer);
                tableColumn.setPreferredWidth(columnWidths[i]);
                // The minimum width also bounds the last column when resizeColumnWidth computes a
                // negative remainder.
                tableColumn.setMinWidth(MIN_COLUMN_WIDTH_PIXELS);
                // Users cannot drag column widths. resizeColumnWidth controls them.
                tableColumn.setResizable(false);
            }

            simStatusTable.getTableHeader().setDefaultRenderer(tableCellHeaderRenderer);
        }

        /**
         * Updates the simulation status row of a specific module.
         *
         * @param moduleWithToolBar the module whose simulation status must be updated.
         */
        public void refreshModule(ModuleWithToolBar moduleWithToolBar) {
            ModuleWithToolBar[] modulesWithToolBar = applicationController.getModulesWithToolBar();

            for (int i = 0; i < applicationController.getNumberModulesWithToolBar(); i++) {
                // Modules are matched by identity. A module not in the list fires no event.
                if (modulesWithToolBar[i] == moduleWithToolBar) {
                    fireTableRowsUpdated(i, i);
                    break;
                }
            }
        }

        /**
         * Gets a column's preferred width.
         *
         * @param column the column index.
         *
         * @return the column's preferred width.
         */
        public int getColumnPreferredWidth(int column) {
            return columnWidths[column];
        }
    }

    /**
     * The default header color.
     */
    protected static final Color HEADER_COLOR = new Color(220, 220, 220);

    /**
     * The autostart enabled icon.
     */
    protected static final ImageIcon AUTO_START_ICON = AbstractGui.getFileImageIcon("autostart-24.png");

    /**
     * The autostart disabled icon.
     */
    protected static final ImageIcon NO_AUTO_START_ICON = AbstractGui.getFileImageIcon("no-autostart-24.png");

    /**
     * The master icon.
     */
    protected static final ImageIcon MASTER_ICON = AbstractGui.getFileImageIcon("master-24.png");

    /**
     * The slave icon.
     */
    protected static final ImageIcon SLAVE_ICON = AbstractGui.getFileImageIcon("slave-24.png");

    /**
     * The autostart width, in pixels.
     */
    protected static final int AUTOSTART_WIDTH_PIXELS = AbstractGui.realSize(26);

    /**
     * The master width, in pixels.
     */
    protected static final int MASTER_WIDTH_PIXELS = AbstractGui.realSize(26);

    /**
     * The status width, in pixels.
     */
    protected static final int STATUS_WIDTH_PIXELS = AbstractGui.realSize(70);

    /**
     * The name width, in pixels.
     */
    protected static final int NAME_WIDTH_PIXELS = AbstractGui.realSize(130);

    /**
     * The minimum column width, in pixels.
     */
    protected static final int MIN_COLUMN_WIDTH_PIXELS = AbstractGui.realSize(20);
}
