package core;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import appGui.ApplicationGui;

import com.fasterxml.jackson.core.JsonGenerator;

import connections.Connection;

import core.SimulationStatusInformation.SimulationStatus;

import events.SenderReactionWhenRequestFinishes;
import events.SimulationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.SException;
import exceptions.SInternalException;
import exceptions.SJsonParserException;

import gef.FigModule;
import gef.FigPin;
import gef.GraphConnectionSegment;
import gef.GraphModule;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.tigris.gef.base.DeleteFromModelAction;
import org.tigris.gef.base.Editor;
import org.tigris.gef.base.LayerGrid;
import org.tigris.gef.base.LayerManager;
import org.tigris.gef.base.RemoveFromGraphAction;
import org.tigris.gef.base.SelectAllAction;
import org.tigris.gef.event.GraphSelectionEvent;
import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.presentation.DefaultGraphModel;
import org.tigris.gef.graph.presentation.JGraph;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigText;
import org.tigris.gef.undo.UndoableAction;

import cynoTor.DropTargetStringsFiles;

/**
 * Central class for all simulation control.
 * ApplicationController instantiates, controls, stores and provides elements
 * such as modules and connections.
 * ApplicationController is also responsible for building, configuring, loading
 * and saving the circuit, as well as managing the simulation timeline.
 * 
 */
public class ApplicationController extends JGraph
                                   implements
                                   Globals,
                                   GraphListener,
                                   GraphSelectionListener,
                                   SimulationStatusEntity
                                   {

  /**
   * The simulator current version (major.minor.update)
   */
  public static final String CURRENT_SIMULATOR_VERSION = "2.1.2";
  
  /**
   * The simulator initial version (the version in which it was when we first versioned it). 
   */
  public static final String INITIAL_SIMULATOR_VERSION = "2.0.0";
  
  /**
   * The date and time when this version of the simulator was built.<br>
   * Only for version INITIAL_SIMULATOR_VERSION.
   */
  private static final String INITIAL_SIMULATOR_BUILD_DATE_TIME = "2019-11-10  at  20:32:23";
  
  /**
   * The circuit comment field name
   */
  private static final String FIELD_COMMENT = "comment";
  
  /**
   * The comment text
   */
  private static final String COMMENT = "This is a JSON file describing a digital circuit," +
                                        " which can be loaded into the " +
                                        "SEPE" +
                                        " (" +
                                        "Simulador Especial Para Ensino" +
                                        "), a computer architecture simulator.";
  
  /**
   * The simulator version field name
   */
  public static final String FIELD_SIMULATOR_VERSION = "savedWithSimulatorVersion";
  
  /**
   * The simulator build date and time field name, which is the date and time when the current version of the simulator was built.
   */
  private static final String FIELD_SIMULATOR_DATE_TIME = "savedWithSimulatorBuildOn";
  
  /**
   * The editor locked field name, which indicates if the editor is locked (<code>true</code>) or not (<code>false</code>).
   */
  private static final String FIELD_EDITOR_LOCKED = "editorLocked";

  /**
   * The automatically start simulation field name, which indicates if execution should start immediately when the simulation mode is entered, or not.
   */
  private static final String FIELD_AUTO_START = "startAutomatically";

  /**
   * The show connection colors field name, which indicates if connections must be colored according to their status or not.
   */
  private static final String FIELD_SHOW_CONNECTION_COLORS = "showConnectionColors";

  /**
   * The zoom scale field name.
   */
  private static final String FIELD_ZOOM_SCALE = "zoomScale";

  /**
   * The grid visible field name, which indicates if grid is visible or not.
   */
  private static final String FIELD_GRID_VISIBLE = "gridVisible";

  /**
   * The primary screen width field name (in pixels)
   */
  private static final String FIELD_CIRCUIT_PRIMARY_SCREEN_WIDTH = "primary screen width";

  /**
   * The primary screen height field name (in pixels)
   */
  private static final String FIELD_CIRCUIT_PRIMARY_SCREEN_HEIGHT = "primary screen height";
  
  /**
   * The JSON object field name with the window parameters.
   */
  private static final String FIELD_APPLICATION_GUI_WINDOW = "window";

  /**
   * The JSON object field name of the X absolute location of the window in pixels.
   */
  private static final String FIELD_X_ABSOLUTE = "X absolute";

  /**
   * The JSON object field name of the Y absolute location of the window in pixels.
   */
  private static final String FIELD_Y_ABSOLUTE = "Y absolute";

  /**
   * The JSON object field name of the X relative location of the window in pixels.
   */
  private static final String FIELD_X_RELATIVE = "X relative";

  /**
   * The JSON object field name of the Y relative location of the window in pixels.
   */
  private static final String FIELD_Y_RELATIVE = "Y relative";
  
  /**
   * The JSON object field name of the width of the window in pixels.
   */
  private static final String FIELD_WIDTH = "width";

  /**
   * The JSON object field name of the height of the window in pixels.
   */
  private static final String FIELD_HEIGHT = "height";

  /**
   * The JSON object field name of the left/right divider location of the window.
   */
  private static final String FIELD_LEFT_RIGHT_DIVIDER_LOCATION = "leftRightDividerLocation";

  /**
   * The JSON object field name of the top/bottom divider location of the window.
   */
  private static final String FIELD_TOP_BOTTOM_DIVIDER_LOCATION = "topBottomDividerLocation";
  
  /**
   * The connections list field name
   */
  private static final String FIELD_CONNECTIONS = "connections";
  
  /**
   * The modules list field name
   */
  private static final String FIELD_MODULES = "modules";
  
  /**
   * Action name: delete
   */
  private static final String DELETE_ACTION = "delete";

  /**
   * Action name: select
   */
  private static final String SELECT_ACTION = "select";

  /**
   * Action name: deselect
   */
  private static final String DESELECT_ACTION = "deselect";
  
  /**
   * Default zoom scale (in percent)
   */
  public static final int DEFAULT_ZOOM_SCALE = 100;

  /**
   * Minimum zoom scale (in percent)
   */
  public static final int MINIMUM_ZOOM_SCALE = 10;

  /**
   * Maximum zoom scale (in percent)
   */
  public static final int MAXIMUM_ZOOM_SCALE = 500;
  
  /**
   * Zoom scale variation
   */
  private static final int ZOOM_SCALE_VARIATION = 5;

  /**
   * Default editor automatically start simulation
   */
  public static final boolean DEFAULT_AUTO_START = true;

  /**
   * Default editor show connection colors
   */
  public static final boolean DEFAULT_SHOW_CONNECTION_COLORS = true;

  /**
   * Default editor grid visible
   */
  public static final boolean DEFAULT_GRID_VISIBLE = true;

  /**
   * Maximum number of events to be run at each cycle
   */
  protected static final int MAX_EVENTS_PER_CYCLE = 100;

  /**
   * Max number of loop iterations in the same simulation time.<br>
   * If, in the same simulation time, more than MAX_ITERATIONS_PER_SIMULATION_TIME iterations
   * are detected, the simulation is interrupted and a warning message is produced.
   */
  protected static final int MAX_ITERATIONS_PER_SIMULATION_TIME = 100000;

  /**
   * Waiting status guard interval (in ms).<br>
   * Exists to avoid excessive switching between RUNNING and WAITING states.
   */
  protected static final int WAITING_STATUS_GUARD_INTERVAL = 100;
  
  /**
   * Default tool tip dismiss delay, restored when the mouse leaves the simulation editor.
   */
  protected static final int DEFAULT_TOOLTIP_DISMISS_DELAY = ToolTipManager.sharedInstance().getDismissDelay();

  /**
   * Tool tip dismiss delay used in the simulation editor.<br>
   * Tool tip dismissal delay in milliseconds.
   */
  protected static final int EDITOR_TOOLTIP_DISMISS_DELAY = 15000;   // 15 seconds

  /**
   * The simulator version used in the current circuit.<br>
   * It is initialized to the current version and updated every time a new circuit is loaded or a new one starts.
   */
  protected String circuitSimulatorVersion;

  /**
   * The date and time when the version of the simulator used to save the circuit was built.
   */
  protected String circuitSimulatorBuildDateTime;

  /**
   * The locked state of the editor
   */
  protected boolean editorLocked;

  /**
   * The automatically start of simulation activation state: <code>true</code> if execution is to be started immediately after the start of simulation, or <code>false</code> otherwise.
   */
  protected boolean autoStart;
  
  /**
   * The show connection colors state: <code>true</code> if connection colors should be applied to the connections, or <code>false</code> otherwise.
   */
  protected boolean showConnectionColors;
  
  /**
   * The current value of the zoom scale (in percent)
   */
  protected int zoomScale;

  /**
   * The grid visible state: <code>true</code> if the grid is to be displayed, or <code>false</code> otherwise.
   */
  protected boolean gridVisible;

  /**
   * The modules present in the circuit
   */
  protected Vector<Module> circuitModules;
  
  /**
   * The connections present in the circuit
   */
  protected Vector<Connection> circuitConnections;
  
  /**
   * The application GUI.
   */
  protected ApplicationGui applicationGui;
  
  /**
   * The GEF graphic model containing the modules and connections of the circuit
   */
  protected DefaultGraphModel defaultGraphModel;
  
  /**
   * The GEF editor
   */
  protected Editor editor;
  
  /**
   * The "Loading..." banner
   */
  protected FigText loadingBanner;

  /**
   * The operation mode of the application (DESIGN, SIMULATION or HELP).<br>
   * All elements in the circuit (modules, pins and connections) behave differently according to the
   * operating mode.<br>
   * Initialized to ApplicationMode.DESIGN
   */
  protected ApplicationMode applicationMode;
  
  /**
   * Flag indicating that there were modifications in the circuit since the last save
   */
  protected boolean circuitChanged;
  
  /**
   * The saved circuit main screen width in pixels.
   */
  protected int circuitPrimaryScreenWidth;

  /**
   * The saved circuit main screen height in pixels.
   */
  protected int circuitPrimaryScreenHeight;

  /**
   * The modules that have graphics.<br>
   * This vector is just like circuitModules, but only with the modules that have graphics.
   */
  protected Vector<ModuleWithToolBar> circuitModulesWithToolBar;
  
  /**
   * The modules with graphics present in the circuit.<br>
   * Derived from circuitModulesWithToolBar as a plain array when entering simulation mode.
   */
  protected ModuleWithToolBar[] modulesWithToolBar;

  /**
   * The simulation master module that suspended other modules of the circuit
   */
  protected ModuleWithToolBar currentMaster;  

  /**
   * The modules that are interested in receiving master events, as described in {@link #addMasterListener(Module)}.
   */
  protected Vector<Module> masterListernerModules;

  /**
   * Lock used for simulationEvents changes
   */
  public Object simulationEventsLock;
  
  /**
   * Simulation events
   */
  protected SortedSet<SimulationEvent> simulationEvents;

  /**
   * Simulation time
   */
  protected long simulationTime;

  /**
   * Lock for the modified elements
   */
  public Object modifiedLock;
  
  /**
   * Array of the ElementWithPins objects marked as modified, indexed by their simulation ID.
   */
  protected ElementWithPins[] modifiedElementsWithPinsArray;

  /**
   * Array of the ElementWithPins objects being updated by the simulation thread, indexed by their simulation ID.<br>
   * It is swapped with modifiedElementsWithPinsArray at each update iteration.
   */
  protected ElementWithPins[] elementsWithPinsToUpdateArray;

  /**
   * Flag indicating that some element had its pins changed and needs to be updated.
   */
  protected boolean elementsWithPinsModified;

  /**
   * Number of loop iterations in the same simulation time.<br>
   * This value is reset to 0 when simulation time increases.
   * If this counter reaches MAX_ITERATIONS_PER_SIMULATION_TIME loops iterations, it
   * may be because there are some modules in the circuit generating events continuously for the
   * same simulation time.<br>
   * Cycle() function exits in such case.
   */
  protected int nIterationsSameSimulationTime;

  /**
   * Lock for the new work
   */
  public Object workToDoLock;
  
  /**
   * Modules interested in receiving polling occurrence events,
   * as described in {@link #registerPollingOccurrenceListener(Module)}.
   */
  protected Vector<Module> pollingOccurrenceListenerModules;
  
  /**
   * Indicates that the occurrence of a long polling is being treated.
   * @see #beginLongPollingOccurrence()
   * @see #endLongPollingOccurrence()
   */
  protected boolean longPollingOccurrence;
  
  /**
   * Simulation event identifier counter
   */
  protected long simulationEventID;

  /**
   * SwingWorker representing the simulation thread
   */
  protected SimulationWorker worker;
  

  /**
   * Counter of the stop requests not yet answered by the modules with toolbar,
   * used only during termination of simulation.
   */
  protected int numberOfUnansweredStopRequests;

  /**
   * Flag indicating whether the simulation is running.<br>
   * It is set as soon as a simulation run is requested, before the simulation thread
   * is started, and cleared when the simulation thread is done.
   */
  protected boolean simulationIsRunning;

  /**
   * The simulation status
   */
  protected SimulationStatus simulationStatus;
  
  
  /**
   * Class constructor.<br>
   * Links the elements of the circuit to the main GUI of the application.<br>
   * Configures the actions of the editor (delete, select and deselect).<br>
   * Configures the fast keys (DELETE or BACK_SPACE for delete, CTRL + A for select and ESCAPE for deselect).<br>
   * Configures the general initial state of the elements.
   * @param appGui the application GUI (containing the circuit)
   */
  public ApplicationController(ApplicationGui appGui) {
    super(
          new Editor(new DefaultGraphModel()) {
            /**
             * Indicates if the mouse button is being pressed
             */
            boolean mouseDown = false;
                                                
            @Override
            public void mousePressed(MouseEvent me) {
              // Set before the superclass handles the press, so any hit() during that handling
              // already takes the plain editor path.
              mouseDown = true;
              super.mousePressed(me);
            }
            
            @Override
            public void mouseReleased(MouseEvent me) {
              super.mouseReleased(me);
              // Cleared only after the superclass has handled the release, for the same reason.
              mouseDown = false;
            }

            @Override
            public void mouseEntered(MouseEvent me) {
              // Produce each tooltip staying on the screen for the indicated time before disappearing
              ToolTipManager.sharedInstance().setDismissDelay(EDITOR_TOOLTIP_DISMISS_DELAY);
              super.mouseEntered(me);
            }

            // DEFAULT_TOOLTIP_DISMISS_DELAY was read once when this class was loaded. A delay set
            // elsewhere afterwards is overwritten when the mouse leaves the editor.
            @Override
            public void mouseExited(MouseEvent me) {
              // Restore the default tooltip dismiss delay
              ToolTipManager.sharedInstance().setDismissDelay(DEFAULT_TOOLTIP_DISMISS_DELAY);
              super.mouseExited(me);
            }

            /**
             * Finds the figure hit by the given rectangle.<br>
             * While the mouse button is pressed, the superclass's behaviour is used.
             * Otherwise, if the hit figure is a module, the pin of the module under the
             * rectangle is returned, if there is one.
             * @param r the hit rectangle
             * @return the figure hit, or <code>null</code> if there is none
             * @see org.tigris.gef.base.Editor#hit(Rectangle)
             */
            @Override
            public Fig hit(Rectangle r) {
              // While the mouse button is pressed, the usual editor behaviour applies.
              if (mouseDown) {
                return super.hit(r);
              }
              // Otherwise, prefers the pin under the cursor, so its tooltip can be shown.
              Fig fig = getLayerManager().hit(r);
              if (fig != null && fig instanceof FigModule) {
                FigModule fModule = (FigModule)fig;
                // A null result means the rectangle is on the module body, not on a pin.
                FigPin figPin = fModule.getFigPinByCoordinates(r);
                if (figPin != null) {
                  return figPin;
                } else {
                  return fig;
                }
              } else {
                return fig;
              }
            }
          });
    
    // Connects the elements of the circuit to the main GUI of the application.
    applicationGui = appGui;
    
    defaultGraphModel = getGraphModel();
    editor = getEditor();
    
    // Retrieves the dimensions of the application's current primary screen
    circuitPrimaryScreenWidth = Globals.getPrimaryScreenWidth();
    circuitPrimaryScreenHeight = Globals.getPrimaryScreenHeight();

    // Creates the loading banner
    loadingBanner = new FigText(20, 20, 100, 40, Color.RED, new Font("helvetica", Font.BOLD, ApplicationGui.getRealFontSize(48)));
    loadingBanner.setFillColor(TRANSPARENT);
    loadingBanner.setText("Loading...");
    loadingBanner.setLineWidth(0);
    loadingBanner.setJustificationByName("Left");
    
    // Inject a reference of ApplicationController to Fig objects, so they can act upon application state
    FigModule.setApplicationController(this);
    GraphConnectionSegment.setApplicationController(this);
    
    // Injects a reference of ApplicationController to the objects that need it
    Element.setApplicationController(this);
    // Injects a reference of ApplicationController to the objects of this class for future creation
    SimulationEvent.setApplicationController(this);
    
    // Creates the modules vector for the circuit
    circuitModules = new Vector<Module>();
    
    // Creates the modules with graphics vector for the circuit
    circuitModulesWithToolBar = new Vector<ModuleWithToolBar>();
    
    // Creates the vector of simulation master listener modules
    masterListernerModules = new Vector<Module>();
    
    // Creates the vector of polling occurrence listener modules
    pollingOccurrenceListenerModules = new Vector<Module>();
    longPollingOccurrence = false;
    
    // Creates the vector of connections for the circuit
    circuitConnections = new Vector<Connection>();
    
    //Registers the GraphSelectionListener
    editor.addGraphSelectionListener(this);
    
    //Registers the GraphListener
    defaultGraphModel.addGraphEventListener(this);
    
    // Configures the actions of the editor (delete, select and deselect) and
    // configures the keys for them.
    
    // Sets a DELETE or BACK_SPACE key to the remove command of the editor (delete)
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("DELETE"), DELETE_ACTION);
    // With WHEN_IN_FOCUSED_WINDOW these keys act whenever the window has focus, not only when this
    // component does.
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("BACK_SPACE"), DELETE_ACTION);
    
    // Sets CTRL+A to the editor select action
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), SELECT_ACTION);
    
    // Sets ESCAPE to the editor deselect action
    getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), DESELECT_ACTION);
    
    // Implements the delete command of the editor
    getActionMap().put(DELETE_ACTION, new DeleteFromModelAction(null) {
      public void actionPerformed(ActionEvent evt) {
        super.actionPerformed(evt);
      }
    });
    
    // Implements the select command of the editor
    getActionMap().put(SELECT_ACTION, new UndoableAction(null) {
      public void actionPerformed(ActionEvent evt) {
        super.actionPerformed(evt);
        new SelectAllAction(null).actionPerformed(
            new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null){}
            );
      }
    });
    
    // Implements the deselect command of the editor
    getActionMap().put(DESELECT_ACTION, new UndoableAction(null) {
      public void actionPerformed(ActionEvent evt) {
        super.actionPerformed(evt);
        editor.getSelectionManager().deselectAll();
        editor.damageAll();
      }
    });

    // Configures drag-and-drop actions
    setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Circuit Files", "cir")) {

      // Dropped strings are module class names. They are accepted only in DESIGN mode, so no
      // module can be added during simulation or help.
      @Override
      protected synchronized boolean isDragAcceptable(String className, Point dropPosition) {
        // String objects that are dragged-and-dropped correspond to the class name of the chosen module.
        // Drag-and-drop is valid only in the edit mode
        return (applicationMode == ApplicationMode.DESIGN);
      }

      @Override
      protected synchronized void processString(String className, Point dropPosition) {
        // Create a new module from its class name
        createModuleFromDragAndDrop(className, dropPosition);
      }
      
      // Files are accepted in every mode; processFile decides what happens.
      @Override
      protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
        // All files are accepted for this operation
        return true;
      };
      
      @Override
      protected synchronized void processFile(File file, Point dropPosition) {
        // In help mode neither branch runs, so a dropped file is ignored there even though it was
        // accepted.
        if (isApplicationModeDesign()) {
          saveIfChangedAndLoad(file);
        } else if (isApplicationModeSimulation()) {
          // Stopping is confirmed before unapplied interface changes are asked about. Cancelling
          // either dialog returns with the simulation and the circuit untouched.
          if (isSimulationRunning()) {
            int response = JOptionPane.showConfirmDialog(
                applicationGui,
                "Loading another circuit by drag & drop" +
                " will stop simulation and change to Design mode. Continue?",
                "Warning",
                JOptionPane.OK_CANCEL_OPTION
            );
            if (response != JOptionPane.OK_OPTION) {
              return;
            }
          }
          // Is the simulation interface unsaved?
          if (getNumberModulesWithToolBar() > 0) {
            String namesModulesWithModifications = "";

            for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
              if (modulesWithToolBar[i].getTrueSimGui() != null && modulesWithToolBar[i].getSimGui().areThereChanges()) {
                namesModulesWithModifications += "--   " + modulesWithToolBar[i].getName() + "\n"; 
              }
            }
            
            if (!namesModulesWithModifications.isEmpty()) {
              String message = "The simulation interfaces of the following modules have unapplied changes:\n";
              message += namesModulesWithModifications;
              message += "Do you want to accept all changes (YES)," +
                         " reject all changes (NO)" +
                         " or cancel the operation and remain in Simulation (CANCEL)?";
              
              int response = JOptionPane.showConfirmDialog(
                  applicationGui, 
                  message, 
                  "Warning", 
                  JOptionPane.YES_NO_CANCEL_OPTION
                  );
              
              // NO continues and leaves the interface changes unapplied. YES applies the changes
              // of every toolbar module, including those with none. CANCEL or closing the dialog
              // aborts the drop.
              switch (response) {
              case JOptionPane.NO_OPTION:
                break;
              case JOptionPane.YES_OPTION:
                // Submit all changes
                for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
                  modulesWithToolBar[i].getSimGui().updateElementData();
                }
                break;
              case JOptionPane.CANCEL_OPTION:
              case JOptionPane.CLOSED_OPTION:
                return;
              }
            }
          }
          
          if (isSimulationRunning()) {
            // The action can be run from the stop reaction instead of the calling thread, so the
            // mode switch and the load are posted to the AWT thread.
            stopSimulation(() -> SwingUtilities.invokeLater(() -> {
              applicationGui.activateDesign();
              saveIfChangedAndLoad(file);
            }));
          } else {
            applicationGui.activateDesign();
            saveIfChangedAndLoad(file);
          }
        }
      }
      
      /**
       * Saves the current circuit (if it was changed and the user agrees)
       * and loads the given file.
       * @param file the new file to be loaded into simulation
       */
      public void saveIfChangedAndLoad(File file) {
        if (applicationGui.saveIfChanged()) {
          applicationGui.saveSimulatorConfigurationFile();
          applicationGui.loadCircuit(file);
        }
      }
    });

    // Sets the locked state of the editor to unlocked
    editorLocked = false;

    // Sets the zoom scale to its value stored in application preferences
    zoomScale = applicationGui.getDefaultZoomScale();
    
    // Implements an own mouse wheel listener
    editor.getJComponent().addMouseWheelListener(this);
    
    // Sets the grid visible state according to its value stored in application preferences
    setGridVisible(applicationGui.getDefaultGridVisible());
    
    // Sets CIRCUIT DESIGN as the default operating mode
    applicationMode = ApplicationMode.DESIGN;
    
    // Reset the circuit changed flag
    clearCircuitChanged();

    // Modules contained in the circuit with graphics
    modulesWithToolBar = null;

    // The simulation master module that has suspended other modules of the circuit
    currentMaster = null;

    // Creates locks for access control of objects accessed by several threads.
    simulationEventsLock = new Object();
    modifiedLock = new Object();
    workToDoLock = new Object();

    // The update arrays are created when entering simulation mode
    modifiedElementsWithPinsArray = null;
    // The arrays stay null until setSimulationMode. setModified, isModified and removeModified
    // index them, so they need that to have happened.
    elementsWithPinsToUpdateArray = null;
    elementsWithPinsModified = false;
    
    // Resets the simulation time
    simulationTime = 0;
    
    // Resets the event identifier counter
    simulationEventID = 0;
    
    // Creates the simulation events container
    simulationEvents = new TreeSet<SimulationEvent>();
    
    // Simulation worker (not yet created)
    worker = null;
    
    // Simulation is not running at startup
    simulationIsRunning = false;

    // Automatically start execution when entering simulation mode,
    // according to the application preferences
    autoStart = applicationGui.getDefaultAutoStart();
    
    // Automatically show connection colors,
    // according to the application preferences
    showConnectionColors = applicationGui.getDefaultShowConnectionColors();
    
    // Set simulation status elements as not ready (for editor in design mode)
    setSimulationStatus(SimulationStatus.NOT_READY);
    
    // Set the default simulator version. It will only be changed when opening or saving a new version.
    circuitSimulatorVersion = CURRENT_SIMULATOR_VERSION;
    
    // Set the build date and time to the one of the running simulator
    circuitSimulatorBuildDateTime = applicationGui.getJarBuildDateTime();
  }

  /**
   * Resets simulation.<br>
   * Resets all modules and connections present in the circuit.<br>
   * Resets the simulation information (time, list of events, pending updates, etc.).
   */
  public void resetSimulation() {
    // Calls auxiliary method to reset simulation information.
    resetSimulationRunInformation();
    
    // Resets all vector connections present in the circuit
    if (!circuitConnections.isEmpty()) {
      Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
      for (int i = 0; i < connections.length; i++) {
        connections[i].resetSim();
      }
    }
    
    // Resets all vector modules present in the circuit
    Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
    for (int i = 0; i < modules.length; i++) {
      modules[i].resetElement();
    }
    
    // Sets the simulation status to ready.
    setSimulationStatus(SimulationStatus.READY);
  }

  /**
   *  Saves the circuit state to the JsonGenerator stream of a file.
   *  @param jGen the JsonGenerator stream to be used for saving.
   *
   * @throws IOException in case of an I/O problem
   */
  public void save(JsonGenerator jGen) throws IOException {
    // Initiates the saving of the circuit state
    jGen.writeStartObject();
    
    // Saves the circuit comment.
    jGen.writeStringField(FIELD_COMMENT, COMMENT);
    
    // Saves the current simulator version.
    jGen.writeStringField(FIELD_SIMULATOR_VERSION, CURRENT_SIMULATOR_VERSION);
    
    // Saves the currently used version of the simulator build date and time.
    jGen.writeStringField(FIELD_SIMULATOR_DATE_TIME, applicationGui.getJarBuildDateTime());
    
    // Saves the locked state of the editor
    jGen.writeBooleanField(FIELD_EDITOR_LOCKED, editorLocked);
    
    // Saves the automatically start simulator flag.
    jGen.writeBooleanField(FIELD_AUTO_START, autoStart);
    
    // Saves the connection colors visible flag.
    jGen.writeBooleanField(FIELD_SHOW_CONNECTION_COLORS, showConnectionColors);
    
    // Saves the zoom scale.
    jGen.writeNumberField(FIELD_ZOOM_SCALE, zoomScale);
    
    // Saves the grid visible flag.
    jGen.writeBooleanField(FIELD_GRID_VISIBLE, gridVisible);
    
    // Saves the screen dimensions where this circuit was saved.
    jGen.writeNumberField(FIELD_CIRCUIT_PRIMARY_SCREEN_WIDTH, Globals.getPrimaryScreenWidth());
    // The current screen size is written, so reloading on the same screen makes getSizeCorrection
    // return values unchanged.
    jGen.writeNumberField(FIELD_CIRCUIT_PRIMARY_SCREEN_HEIGHT, Globals.getPrimaryScreenHeight());
    
    // Saves the JSON object with the window's dimensions and location parameters.
    jGen.writeFieldName(FIELD_APPLICATION_GUI_WINDOW);
    jGen.writeStartObject();
    jGen.writeNumberField(FIELD_X_ABSOLUTE, applicationGui.getX());
    jGen.writeNumberField(FIELD_Y_ABSOLUTE, applicationGui.getY());
    jGen.writeNumberField(FIELD_X_RELATIVE, AbstractGui.getXRelative(applicationGui));
    jGen.writeNumberField(FIELD_Y_RELATIVE, AbstractGui.getYRelative(applicationGui));
    jGen.writeNumberField(FIELD_WIDTH, applicationGui.getWidth());
    jGen.writeNumberField(FIELD_HEIGHT, applicationGui.getHeight());
    jGen.writeNumberField(FIELD_LEFT_RIGHT_DIVIDER_LOCATION, applicationGui.getLeftRightDividerLocation());
    jGen.writeNumberField(FIELD_TOP_BOTTOM_DIVIDER_LOCATION, applicationGui.getTopBottomDividerLocation());
    jGen.writeEndObject();
    
    // Saves the circuit connections
    if (!circuitConnections.isEmpty()) {
      // Initiates a connections list
      jGen.writeFieldName(FIELD_CONNECTIONS);
      // Empty lists are not written at all; load treats a missing array as nothing to add.
      jGen.writeStartArray();
      Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
      for (int i = 0; i < connections.length; i++) {
        // Saves each connection element
        connections[i].save(jGen);
      }
      // End the connections list
      jGen.writeEndArray();
    }
    
    // Saves the circuit modules
    if (!circuitModules.isEmpty()) {
      // Initiates a modules list
      jGen.writeFieldName(FIELD_MODULES);
      jGen.writeStartArray();
      Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
      for (int i = 0; i < modules.length; i++) {
        // Saves each module element
        modules[i].save(jGen);
      }
      // End the modules list
      jGen.writeEndArray();
    }
    
    // Finalize the backup
    jGen.writeEndObject();
    
    // Consider the saved circuit from there on; for this reason, the version of the circuit
    // is the current version of the simulator.
    circuitSimulatorVersion = CURRENT_SIMULATOR_VERSION;
    
    // Clears the circuit changes flag.
    clearCircuitChanged();
  }
  
  /**
   * Loads the state of the circuit from a chosen JSON file.
   * @param jsonObjectValue the circuit file JSON object to be loaded
   * @return <code>true</code> if the loading was successful or <code>false</code> otherwise
   * @throws SJsonParserException in case of a JSON parsing error
   */
  public boolean load(JsonObjectValue jsonObjectValue) throws SJsonParserException {
    // Obtains the simulator version used to save the circuit file.
    circuitSimulatorVersion = jsonObjectValue.getStringFieldValue(
        FIELD_SIMULATOR_VERSION, 
        INITIAL_SIMULATOR_VERSION
        );
    // A file without a version field is read as INITIAL_SIMULATOR_VERSION, which does not compare
    // above the current version, so no dialog appears. If the user declines, nothing has been
    // applied yet and the current circuit settings stay as they were.
    if (!checkSimulatorVersion(
        circuitSimulatorVersion, 
        CURRENT_SIMULATOR_VERSION, 
        "circuit"
        )) {
      // Restore the current version and finishes immediately.
      circuitSimulatorVersion = CURRENT_SIMULATOR_VERSION;
      hideLoadingBanner();
      return false;
    }

    // Obtains the simulator build date and time
    circuitSimulatorBuildDateTime = jsonObjectValue.getStringFieldValue(
        FIELD_SIMULATOR_DATE_TIME, 
        INITIAL_SIMULATOR_BUILD_DATE_TIME
        );
    
    // Obtains the locked state of the editor.
    setEditorLocked(jsonObjectValue.getBooleanFieldValue(
        FIELD_EDITOR_LOCKED,
        false
        ));
    
    // Obtains whether to automatically start simulation start
    setAutoStart(jsonObjectValue.getBooleanFieldValue(
        FIELD_AUTO_START,
        applicationGui.getDefaultAutoStart()
        ));
    
    // Obtains whether to show connection colors in simulation mode.
    setShowConnectionColors(jsonObjectValue.getBooleanFieldValue(
        FIELD_SHOW_CONNECTION_COLORS,
        applicationGui.getDefaultShowConnectionColors()
        ));

    // Obtains the zoom scale in which the circuit was configured
    setZoomScale(jsonObjectValue.getIntFieldValue(
        FIELD_ZOOM_SCALE,
        applicationGui.getDefaultZoomScale()
        ));

    // Obtains whether the grid is to be displayed or not
    setGridVisible(jsonObjectValue.getBooleanFieldValue(
        FIELD_GRID_VISIBLE,
        applicationGui.getDefaultGridVisible()
        ));

    // The screen dimensions where this circuit was saved.
    // Sets the default of original size of screen (1920 x 1080) in case the field does not exist.
    circuitPrimaryScreenWidth = jsonObjectValue.getIntFieldValue(FIELD_CIRCUIT_PRIMARY_SCREEN_WIDTH, FULL_HD_WIDTH);
    // A file without these fields is scaled as if it was saved at FULL_HD_WIDTH.
    circuitPrimaryScreenHeight = jsonObjectValue.getIntFieldValue(FIELD_CIRCUIT_PRIMARY_SCREEN_HEIGHT, FULL_HD_HEIGHT);
    
    // Obtains the JSON object with the window parameters.
    int savedXAbsolute = 0;          // X absolute
    int savedYAbsolute = 0;          // Y absolute 
    int savedXRelative = 0;          // X relative
    int savedYRelative = 0;          // Y relative 
    int savedWidth = 0;              // width 
    int savedHeight = 0;             // height
    int savedLeftRightDividerLocation = 0;
    int savedTopBottomDividerLocation = 0;
    JsonObjectValue guiWindowObject = jsonObjectValue.getObjectFieldValue(
        FIELD_APPLICATION_GUI_WINDOW, 
        null
        );
    
    // When the window object is absent, the values stay 0 and no bounds are applied later. Single
    // missing fields default to the current window values, and those defaults are scaled by
    // getSizeCorrection as well.
    if (guiWindowObject != null) {
      // Obtains the window parameters.
      // In case of non-existence of the field, take as default the current values of the window.
      savedXAbsolute = guiWindowObject.getIntFieldValue(FIELD_X_ABSOLUTE, applicationGui.getX());
      savedYAbsolute = guiWindowObject.getIntFieldValue(FIELD_Y_ABSOLUTE, applicationGui.getY());
      savedXRelative = guiWindowObject.getIntFieldValue(FIELD_X_RELATIVE, AbstractGui.getXRelative(applicationGui));
      savedYRelative = guiWindowObject.getIntFieldValue(FIELD_Y_RELATIVE, AbstractGui.getYRelative(applicationGui));
      savedWidth = guiWindowObject.getIntFieldValue(FIELD_WIDTH, applicationGui.getWidth());
      savedHeight = guiWindowObject.getIntFieldValue(FIELD_HEIGHT, applicationGui.getHeight());
      savedLeftRightDividerLocation = guiWindowObject.getIntFieldValue(FIELD_LEFT_RIGHT_DIVIDER_LOCATION, applicationGui.getLeftRightDividerLocation());
      savedTopBottomDividerLocation = guiWindowObject.getIntFieldValue(FIELD_TOP_BOTTOM_DIVIDER_LOCATION, applicationGui.getTopBottomDividerLocation());
    }
    
    // Applies any corrections, if the screen size of the original case is different from the current one.
    int xAbsolute = getSizeCorrection(savedXAbsolute);
    // All eight values, Y positions and heights included, are scaled by the width ratio in
    // getSizeCorrection.
    int yAbsolute = getSizeCorrection(savedYAbsolute);
    int xRelative = getSizeCorrection(savedXRelative);
    int yRelative = getSizeCorrection(savedYRelative);
    int width = getSizeCorrection(savedWidth);
    int height = getSizeCorrection(savedHeight);
    int leftRightDividerLocation = getSizeCorrection(savedLeftRightDividerLocation);
    int topBottomDividerLocation = getSizeCorrection(savedTopBottomDividerLocation);

    // Obtains the JSON array with the connections of the saved circuit, if it exists.
    JsonArrayValue connectionsArray = jsonObjectValue.getArrayFieldValue(
        FIELD_CONNECTIONS,
        null
        );
    if (connectionsArray != null) {
      // For each item on the list, instantiates a connection, load it and inserts it into the circuit.
      for (int i = 0; i < connectionsArray.getSize(); i++) {
        // Connections are added before any module is created, so they are already in
        // circuitConnections while modules load. Items that create no connection are skipped.
        Connection connection = (Connection)Element.createAndLoad(connectionsArray.getObjectItemValue(i));
        
        if (connection != null) {
          // Adds the connection to the circuit.
          addConnection(connection);
        }
      }
    }
    
    // Obtains the JSON array with the modules of the saved circuit, if it exists.
    JsonArrayValue modulesArray = jsonObjectValue.getArrayFieldValue(
        FIELD_MODULES,
        null
        );
    if (modulesArray != null) {
      // For each item on the list, instantiates a module, load it and insert it into the circuit.
      for (int i = 0; i < modulesArray.getSize(); i++) {
        Module module = (Module)Element.createAndLoad(modulesArray.getObjectItemValue(i));
        
        // Adds the module to the circuit and to simulation memory model.
        module.addToSimulationModel();
      }
    }
    
    // Rebuilds the connection segments, after all the elements of the circuit have been recreated.
    // This code should be run in the AWT thread, as it changes graphical elements of the interface.
    SwingUtilities.invokeLater(
        () -> {
          // Runs on the AWT thread after load has returned and every module and connection exists,
          // which rebuildSegments needs.
          if (!circuitConnections.isEmpty()) {
            Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
            if (connections != null) {
              for (int i = 0; i < connections.length; i++) {
                  connections[i].rebuildSegments();
              }
            }
          }
          
          // Obtains and applies the parameters of the position of the application window.
          if (guiWindowObject != null) {
            // The absolute position is used when a screen is found for it; otherwise the relative
            // position is used.
            Rectangle savedScreen = AbstractGui.getScreenOf(xAbsolute, yAbsolute);
            if (savedScreen != null) {
              applicationGui.setBounds(xAbsolute, yAbsolute, width, height);
            } else {
              applicationGui.setBounds(xRelative, yRelative, width, height);
            }
          }

          // Hides the loading banner.
          hideLoadingBanner();

          // Changes the window title to include the circuit file name.
          applicationGui.updateTitle();
          
          // Go to the end of the AWT queue to schedule special actions for later processing.
          // Configures the dividers of the JSplitPanes to the loaded values and
          // switches to the DESIGN.
          SwingUtilities.invokeLater(
              () -> {
                // Queued behind the previous task, so the dividers are set after the window bounds
                // have been applied.
                applicationGui.setLeftRightDividerLocation(leftRightDividerLocation);
                applicationGui.setTopBottomDividerLocation(topBottomDividerLocation);
                // Loading marks the circuit changed: setZoomScale goes through updateZoomScale,
                // which calls markCircuitChanged. The clear queued next runs after all of this.
                applicationGui.activateDesign();

                // Go to the end of the AWT queue to schedule special actions for later processing.
                // Resets the flag that indicates that the circuit was changed because it was
                // loaded to avoid the dialog appears asking to save changes the next time
                // the user switches to another circuit or close the simulator.
                SwingUtilities.invokeLater(
                    () -> clearCircuitChanged()
                    );
              }
              );
        }
        );
    
    // Circuit loaded successfully.
    return true;
  }
  
  /**
   * Checks the version of the simulator, obtained from the circuit file to be loaded,
   * in relation to the current version of the simulator.
   * @param itemSimulatorVersion the simulator version used in the item to load
   * @param currentSimulatorVersion the current simulator version
   * @param nameOfItemToLoad the name of the item to be loaded (circuit, scheme, initial state, etc.)
   * @return <code>true</code> if the loading of the item is to be continued, or <code>false</code> otherwise.
   */
  public boolean checkSimulatorVersion(String itemSimulatorVersion,
                                       String currentSimulatorVersion,
                                       String nameOfItemToLoad
                                       ) {
    // String.compareTo compares the version strings character by character; for example "2.1.3" is
    // later than "2.1.2". Closing the dialog counts as No.
    if (itemSimulatorVersion.compareTo(currentSimulatorVersion) > 0) {
      // The version used to save the file is later than the current version of the simulator.
      // Warns the user and requests permission to continue loading.
      int response = JOptionPane.showConfirmDialog(applicationGui,
          "The " + nameOfItemToLoad + " being loaded was saved with simulator version " + itemSimulatorVersion + 
          " but the running simulator has version " + currentSimulatorVersion +
          ". There may be a version incompatibility issue. Continue loading?",
          "Warning",
          JOptionPane.YES_NO_OPTION
          );

          return response == JOptionPane.YES_OPTION;
    } else {
      // The version used to save the file is equal to, or earlier than, the current version of the simulator.
      // Nothing to do.
      return true;
    }
  }
  
  /**
   * Scales the original value (in pixels) saved on another screen
   * to the resolution of the current screen.
   * @param originalSize original size in pixels of the element to be resized.
   * @return the element's size scaled for the current screen resolution
   */
  public int getSizeCorrection(int originalSize) {
    // Scales by the width ratio only. Saved on a 1920-pixel-wide screen and shown on a
    // 1280-pixel-wide one, 960 becomes round(960 * 1280 / 1920) = 640. A saved width of 0 divides
    // a float by zero, and Math.round turns the resulting infinity into Integer.MAX_VALUE.
    if (circuitPrimaryScreenWidth == Globals.getPrimaryScreenWidth()) {
      // The original screen had the same width of the current screen.
      // Use the original dimensions unchanged.
      return originalSize;
    } else {
      // The original screen had a size different from the current screen.
      // Scales the dimensions linearly considering the horizontal size ratio only.
      return Math.round(((float)originalSize * Globals.getPrimaryScreenWidth()) / circuitPrimaryScreenWidth);
    }
  }
  
  /**
   * Shows the loading banner.<br>
   * Auxiliary method created to avoid explicit referencing of the editor object
   * by loading circuits through {@link ApplicationGui} class.<br>
   * Used to indicate to the user that the file is being loaded.
   */
  public void showLoadingBanner() {
    // Added on the calling thread, unlike the posted removal in hideLoadingBanner.
    editor.add(loadingBanner);
  }
  
  /**
   * Hides the loading banner.<br>
   * Auxiliary method created to avoid explicit referencing of the editor object
   * by loading circuits through {@link ApplicationGui} class.
   * @see #showLoadingBanner()
   */
  public void hideLoadingBanner() {
    // Removal is posted even when called on the AWT thread, so it happens after tasks already
    // queued there. This includes the load failure path.
    SwingUtilities.invokeLater(
        () -> editor.remove(loadingBanner)
        );
  }
  
  /**
   * Creates a new module from its class name at a chosen drag-and-drop position,
   * in module coordinates (100% zoom scale).
   * @param moduleClassName the class name of the new module to create
   * @param dropPosition the drag-and-drop position to place the new module's top left corner, in pixels.
   * @see #zoomScale
   */
  public void createModuleFromDragAndDrop(String moduleClassName,
                                          Point dropPosition) {
    // At 150 %, a drop at (300, 150) places the module at (200, 100). The cast truncates, so a
    // drop at (301, 151) gives the same position.
    try {
      // Create a new module from its class name
      Module module = Module.createNewModule(moduleClassName);
      
      // Calculates the integer coordinates corrected to the the default module scale (100%),
      // that is, if the editor scale is different from 100%, calculates the corresponding
      // integer coordinates for the editor default scale.
      // To do this, we will first calculate the scaling factor of the editor referring to the 100% scaling factor.
      double scaleCorrectionFactor = zoomScale / 100.;
      // Now configure the coordinates of the new module using the scaling factor.
      module.setPosition((int)(dropPosition.getX() / scaleCorrectionFactor),
                         (int)(dropPosition.getY() / scaleCorrectionFactor)
                         );
      
      // Adds the new module to the GEF model of the editor and to the vector of
      // circuit modules.
      module.addToSimulationModel();
    } catch (SInternalException exception) {
      // When creation fails only the dialog is shown, and nothing is added to the circuit.
      AbstractGui.showErrorMessage(exception.toString(), "Exception while creating a new module");
    }
  }
  
  /**
   * Defines that modifications have been made in the simulation scheme
   */
  public void markCircuitChanged() {
    // Sets the circuit changes flag
    circuitChanged = true;
  }

  /**
   * Clears the flag that defines that modifications have been made in the simulation scheme
   */
  public void clearCircuitChanged() {
    // Resets the circuit changes flag
    circuitChanged = false;
  }
  
  /**
   * Checks if modifications have been made in the simulation scheme
   */
  public boolean isCircuitChanged() {
    // True to indicate that there are alterations in the circuit.
    return circuitChanged;
  }
  
  /**
   * Indicates that the circuit is empty (has no modules).
   * @return <code>true</code> if the circuit is empty, or <code>false</code> otherwise
   */
  public boolean isCircuitEmpty() {
      // Connections alone do not make the circuit non-empty.
      return circuitModules.isEmpty();
    }

  /**
   * Obtains a message indicating whether the version of the simulator that was used to save the current
   * circuit is equal to the current version of the simulator.
   * @return the version check message
   */
  public String getCheckVersionMessage() {
    // Any difference, older or newer, produces the message; when the versions are equal the result
    // is an empty string.
    if (circuitSimulatorVersion.compareTo(ApplicationController.CURRENT_SIMULATOR_VERSION) != 0) {
      return "The current circuit was saved with simulator version " + circuitSimulatorVersion + 
             " and the running simulator has version " + CURRENT_SIMULATOR_VERSION +
             ". There may be a version incompatibility issue.";
    } else {
      return "";
    }
  }

  /**
   * Gets the current simulator version.
   * @return the current simulator version (major.minor.update)
   */
  public static String getCurrentSimulatorVersion() {
    return CURRENT_SIMULATOR_VERSION;
  }

  /**
   * Gets the simulator version used to save the current circuit.
   * @return the circuit version (major.minor.update)
   */
  public String getCircuitSimulatorVersion() {
    return circuitSimulatorVersion;
  }
  
  /**
   * Returns if the chosen zoom scale is valid or not.
   * @param testZoomScale
   * @return <code>true</code> if the chosen zoom scale is valid or <code>false</code> for invalid.
   */
  public boolean isZoomScaleValid(int testZoomScale) {
    // Both bounds are inclusive: 10 and 500 are valid.
    return (testZoomScale >= MINIMUM_ZOOM_SCALE && testZoomScale <= MAXIMUM_ZOOM_SCALE);
  }
  
  /**
   * Gets the current zoom scale.
   * @return the current zoom scale
   */
  public int getZoomScale() {
    return zoomScale;
  }

  /**
   * Updates the current zoom scale.
   * @param newZoomScale the new zoom scale to set (in percent)
   */
  public void updateZoomScale(int newZoomScale) {
    // Stores the current zoom scale
    zoomScale = newZoomScale;

    // Sets the editor with the requested zoom scale
    editor.setScale(newZoomScale / 100.);
    
    // Declares that changes have been made to the circuit.
    markCircuitChanged();
  }

  /**
   * Sets the zoom scale.<br>
   * Updates the internal zoom scale state, the editor zoom scale and the toolbar text box.
   * It also declares that changes have been made to the circuit.
   * @param newZoomScale the new zoom scale to set
   */
  public void setZoomScale(int newZoomScale) {
    // Updates the current zoom scale.
    updateZoomScale(newZoomScale);
    
    // Update the new scale in the toolbar textbox.
    applicationGui.getDesignToolBar().updateZoomScale(newZoomScale);
  }
  
  /**
   * MouseWheelEvent treatment.<br>
   * This implementation captures the Ctrl + MouseWheelEvent event only,
   * changing the zoom scale.<br>
   * In addition, it treats non-Ctrl + MouseWheelEvent event, propagating it
   * upwards, to force the enclosing scroll pane to treat it.
   * @param event the event to be processed
   */
  @Override
  public void mouseWheelMoved(MouseWheelEvent event) {
    // In help mode the event is neither consumed nor forwarded.
    if (isApplicationModeDesign() || isApplicationModeSimulation()) {
      // MouseWheelEvent zoom scale change actions are allowed in the design and simulation modes.
      if (event.isControlDown()) {
        // Adds or remove the variation to the current zoom scale
        int newZoomScale = zoomScale;
        // A positive rotation zooms out. From 100, rotation 1 gives 95 and rotation -3 gives 115.
        // From a value that is not a multiple of 5, such as 103, a positive rotation snaps down to
        // 100 and any other snaps up to 105, whatever the amount.
        if (zoomScale % ZOOM_SCALE_VARIATION == 0) {
          newZoomScale = zoomScale - ZOOM_SCALE_VARIATION * event.getWheelRotation();
        } else {
          // The current zoom scale is not a multiple of ZOOM_SCALE_VARIATION.
          // Rounds it to a multiple of the variation according to the positive
          // or negative rotation of the mouse wheel.
          newZoomScale =
              ZOOM_SCALE_VARIATION * (newZoomScale / ZOOM_SCALE_VARIATION +
                  (event.getWheelRotation() > 0 ? 0 : 1));
        }
        // Checks the validity of the calculated scale and apply it if it is valid.
        if (isZoomScaleValid(newZoomScale)) {
          newZoomScale = ZOOM_SCALE_VARIATION * (newZoomScale / ZOOM_SCALE_VARIATION);
          setZoomScale(newZoomScale);
        } else {
          // Out of range. Clamps the scale to the minimum or maximum value.
          newZoomScale = event.getWheelRotation() > 0 ? MINIMUM_ZOOM_SCALE : MAXIMUM_ZOOM_SCALE;
          // Out of range values are clamped by direction. From 10, rotation 1 gives 5, so
          // MINIMUM_ZOOM_SCALE is set; from 495, rotation -2 gives 505, so MAXIMUM_ZOOM_SCALE is
          // set.
          setZoomScale(newZoomScale);
        }
        // Finishes the event, preventing it from being processed by another listener.
        event.consume();
      } else {
        // Repost the event to the enclosing scroll pane.
        Component parent = ((Component)event.getSource()).getParent();
        // A component with a wheel listener receives wheel events instead of its ancestors, so the
        // scroll pane would not scroll without this. The walk stops at the first JScrollPane
        // ancestor; with none, the event is dropped.
        while (!(parent instanceof JScrollPane) && parent != null) {
          parent = parent.getParent();
        }
        if (parent != null) {
          parent.dispatchEvent(event);
        }
      }
    }
  }
  
  /**
   * Does nothing; the mouse wheel is handled by {@link #mouseWheelMoved(MouseWheelEvent)}.
   */
  @Override
  public void establishAlternateMouseWheelListener(MouseWheelListener alt, int priorityDelta) {
  }

  /**
   * Gets the application GUI.
   * @return the current application GUI
   */
  public ApplicationGui getApplicationGui() {
    return applicationGui;
  }

  /**
   * Returns the locked state of the editor.
   * @return the locked state of the editor
   */
  public boolean isEditorLocked() {
    return editorLocked;
  }

  /**
   * Returns the automatically start state of the simulator.
   * @return the automatically start state of the simulator
   */
  public boolean isAutoStart() {
    return autoStart;
  }

  /**
   * Sets the automatically start simulator state.
   * @param newAutoStart the new automatically start simulator state
   */
  public void setAutoStart(boolean newAutoStart) {
    autoStart = newAutoStart;
  }

  /**
   * Returns the showing connection colors state of the simulator.
   * @return the showing connection colors state of the simulator
   */
  public boolean doesShowConnectionColors() {
    return showConnectionColors;
  }

  /**
   * Sets the showing connection colors state of the simulator.
   * @param newShowConnectionColors the new showing connection colors state of the simulator
   */
  public void setShowConnectionColors(boolean newShowConnectionColors) {
    // Unlike the zoom and grid updates, this does not mark the circuit changed.
    showConnectionColors = newShowConnectionColors;
    
    // Update the color of each connection according to the chosen state

    if (!circuitConnections.isEmpty()) {
      // Retrieves the array of connections from the vector of circuit connections.
      Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
      
      for (int i = 0; i < connections.length; i++) {
        // Updates the color of the connection according to the requested state.
        connections[i].updateConnectionColor(newShowConnectionColors);
      }
    }
  }

  /**
   * Returns the grid visible state of the editor.
   * @return the grid visible state of the editor
   */
  public boolean getGridVisible() {
    return gridVisible;
  }

  /**
   * Sets the grid visible state of the simulator.<br>
   * This method is executed in the AWT Thread, to avoid concurrent access to the drawing environment.
   * @param newGridVisible the new grid visible
   */
  public void setGridVisible(boolean newGridVisible) {
    // Sets the grid visible state.
    gridVisible = newGridVisible;

    // The posted task reads gridVisible when it runs, not the argument. After two quick calls,
    // both tasks install the last value.
    SwingUtilities.invokeLater(
        () -> {
          // Creates the new grid layer and puts it in place of the standard grid.
          LayerManager layerManager = editor.getLayerManager();
          // Each call looks up the current grid layer by the name "Grid" and swaps in a new
          // LayerGridSimulator.
          layerManager.replaceLayer(layerManager.findLayerNamed("Grid"), new LayerGridSimulator(gridVisible));

          // Redraws the entire application window.
          repaint();
        }
        );
  }

  /**
   * Updates the grid visible state of the simulator.
   * @param newGridVisible the new grid visible
   */
  public void updateGridVisible(boolean newGridVisible) {
    // Changes the grid visible state of simulator.
    setGridVisible(newGridVisible);
    
    // Declares that modifications have been made to the circuit.
    markCircuitChanged();
  }

  /**
   * Hides or shows the grid drawn in the editor.
   * @param gridHidden <code>true</code> if the grid should be hidden
   */
  public void hideGrid(boolean gridHidden) {
    // Creates the new grid layer and puts it in place of the standard grid.
    LayerManager layerManager = editor.getLayerManager();
    // Leaves gridVisible unchanged, so setDesignMode can restore the saved choice. Runs on the
    // calling thread, unlike setGridVisible.
    layerManager.replaceLayer(layerManager.findLayerNamed("Grid"), new LayerGridSimulator(!gridHidden));
    
    // Redraws the entire application window.
    repaint();
  }

  /**
   * Adds the connection to the current circuit connections.
   * @param connection the connection to be inserted
   */
  public void addConnection(Connection connection) {
    // Adds the connection to the connections of the current circuit.
    circuitConnections.addElement(connection);
    
    // Updates the number of simulator connections in the status bar.
    applicationGui.updateNumberOfConnections(circuitConnections.size());
  }
  
  /**
   * Removes the connection from the current circuit connections.
   * @param connection the connection to be removed
   */
  public void deleteConnection(Connection connection) {
    // Removes the connection from the connections of the current circuit.
    circuitConnections.removeElement(connection);
    
    // Updates the number of simulator connections in the status bar.
    applicationGui.updateNumberOfConnections(circuitConnections.size());
  }
  
  /**
   * Adds a module to the circuit editor, but maintaining the simulator related objects
   * separated from the GEF element.<br>
   * For this, a graphical representation (GraphModule) is created for the module.<br>
   * The graphical representation is inserted into the GEF model of the
   * circuit, while the module is added to the vector of modules present in the circuit.
   * @param module the module to be inserted
   * @see #addModuleWithToolBar(ModuleWithToolBar)
   */
  public void addModule(Module module) {
    // The graphical representation of the module is inserted into the GEF
    // model of the circuit.
    defaultGraphModel.addNode(new GraphModule(module));
    
    // Adds the module to the vector of modules present in the circuit.
    circuitModules.addElement(module);
    
    // Updates the number of simulator modules in the status bar.
    applicationGui.updateNumberOfModules(circuitModules.size());
  }

  /**
   * Adds a module with a simulation graphic interface to the
   * circuit special modules list.
   * @param module the module to be inserted
   * @see #addModule(Module)
   */
  public void addModuleWithToolBar(ModuleWithToolBar module) {
    // Includes the module to the list of special modules present in the
    // circuit.
    circuitModulesWithToolBar.addElement(module);
    
    // Updates the number of simulation modules in the status bar.
    applicationGui.updateNumberOfModulesWithToolBar(circuitModulesWithToolBar.size());
  }

  /**
   * Removes a module from the circuit list of modules.
   * @param module the module to be removed
   * @see #deleteModuleWithToolBar(ModuleWithToolBar)
   */
  public void deleteModule(Module module) {
    // Removes the module from the list of modules present in the circuit.
    circuitModules.removeElement(module);
    
    // Updates the number of simulator modules in the status bar.
    applicationGui.updateNumberOfModules(circuitModules.size());
  }

  /**
   * Removes a module with a simulation graphic interface from the
   * circuit special modules list.
   * @param module the module to be removed
   * @see #deleteModule(Module)
   */
  public void deleteModuleWithToolBar(ModuleWithToolBar module) {
    // Removes the module from the list of special modules present in the circuit.
    circuitModulesWithToolBar.removeElement(module);
    
    // Updates the number of simulation modules in the status bar.
    applicationGui.updateNumberOfModulesWithToolBar(circuitModulesWithToolBar.size());
  }

  /**
   * Gets the circuit connection by its identifier.
   * @param connectionElementID the connection element identifier to get
   * @return the required connection or <code>null</code> if it does not exist in the circuit
   */
  public Connection getConnection(int connectionElementID) {
    // Runs through the connections until it finds the requested connection.
    Iterator<Connection> iterator = circuitConnections.iterator();
    // Linear search in insertion order; with duplicate IDs the first match wins.
    while (iterator.hasNext()) {
      Connection connection = iterator.next();
      if (connection.getElementID() == connectionElementID) {
        // Return the corresponding connection.
        return connection;
      }
    }
    // Did not find the requested connection.
    return null;
  }

  /**
   * Clears the circuit editor.
   */
  public void clear() {
    // Selects all the objects present in the editor
    new SelectAllAction(null).actionPerformed(
        new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null){}
        );
    
    // Removes all objects selected.
    new RemoveFromGraphAction(null).actionPerformed(
        new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null){}
        );
      
    // Finally, remove the remaining objects (not selectable) from the GEF graphical model.
    defaultGraphModel.getNodes().clear();
    defaultGraphModel.getEdges().clear();

    // Clears the vector of modules present in the circuit.
    circuitModules.clear();
    
    // Updates the number of simulator modules in the status bar.
    applicationGui.updateNumberOfModules(0);

    // Clears the vector of special modules present in the circuit.
    circuitModulesWithToolBar.clear();
    
    // The simulation snapshot is dropped as well, so getNumberModulesWithToolBar returns 0 until
    // simulation mode is entered again.
    modulesWithToolBar = null;
    
    // Updates the number of simulation modules in the status bar.
    applicationGui.updateNumberOfModulesWithToolBar(0);
    
    // Clears the vector of connections present in the circuit.
    circuitConnections.clear();
    
    // Updates the number of simulator connections in the status bar.
    applicationGui.updateNumberOfConnections(circuitConnections.size());

    // Reconfigures the current simulator version.
    circuitSimulatorVersion = CURRENT_SIMULATOR_VERSION;
    
    // Resets the configuration of the editor.
    editorLocked = false;
    autoStart = applicationGui.getDefaultAutoStart();
    showConnectionColors = applicationGui.getDefaultShowConnectionColors();
    // updateZoomScale marks the circuit changed, which the clear at the end undoes. The toolbar
    // zoom text is not updated here, unlike setZoomScale.
    updateZoomScale(applicationGui.getDefaultZoomScale());
    setGridVisible(applicationGui.getDefaultGridVisible());

    // Reset the last element identifier counter.
    Element.resetLastElementID();

    // Clears the circuit changes flag
    clearCircuitChanged();
  }
  
  /**
   * Get the GEF graphic model containing the modules and connections of the circuit.
   * @return the current GEF graphical model
   */
  public DefaultGraphModel getGraphModel() {
    return (DefaultGraphModel)super.getGraphModel();
  }
  
  /**
   * Returns the operating ApplicationMode of the application (DESIGN, SIMULATION or HELP).<br>
   * All simulation elements can behave differently depending on the operating mode.
   * @return the operating mode of the application
   */
  public ApplicationMode getApplicationMode() {
   return applicationMode; 
  }
  
  /**
   * Returns if the application is in edit mode or not.
   * @return <code>true</code> if the application operating mode is edit, or <code>false</code> otherwise.
   */
  public boolean isApplicationModeDesign() {
   return applicationMode == ApplicationMode.DESIGN;
  }

  /**
   * Returns if the application is in simulation mode or not.
   * @return <code>true</code> if the application operating mode is simulation, or <code>false</code> otherwise.
   */
  public boolean isApplicationModeSimulation() {
   return applicationMode == ApplicationMode.SIMULATION;
  }
  
  /**
   * Returns if the application is in help mode or not.
   * @return <code>true</code> if the application operating mode is help, or <code>false</code> otherwise.
   */
  public boolean isApplicationModeHelp() {
    return applicationMode == ApplicationMode.HELP;
   }

  /**
   * Sets the application in edit mode.
   */
  public void setDesignMode() {
    // Applies the design operation mode to the application.
    setApplicationMode(ApplicationMode.DESIGN);

    // Clears any selection.
    editor.getSelectionManager().deselectAll();
    editor.damageAll();
    
    // Enables or disables the capacity of selection of the modules according to the editor
    // locked state.
    editor.setElementsSelectable(!editorLocked);
    
    // Displays or hides the grid according to the gridVisible attribute.
    hideGrid(!gridVisible);
  }
  
  /**
   * Sets the application in simulation mode.
   */
  public void setSimulationMode() {
    // Remembers whether the application was already in simulation mode.
    boolean changesCancelled = isApplicationModeSimulation();
    
    // Copies the vector of modules with toolbar to an array.
    modulesWithToolBar = circuitModulesWithToolBar.size() == 0?
        null 
        : circuitModulesWithToolBar.toArray(new ModuleWithToolBar[circuitModulesWithToolBar.size()]);

    // One position for each connection and module present in the circuit, plus one.
    int numberOfEventModifiableElements = circuitConnections.size() + circuitModules.size() + 1;
    // Creates the arrays if they do not exist or their size is not the required one.
    if (modifiedElementsWithPinsArray == null ||
        modifiedElementsWithPinsArray.length != numberOfEventModifiableElements
        ) {
        // One slot per connection and module, plus one. For example, 3 connections and 5 modules
        // give 9 slots; connections get IDs 0 to 2 and modules 3 to 7 below. Arrays of the right
        // size are reused, so slots from an earlier run are emptied only by
        // resetSimulationRunInformation.
        modifiedElementsWithPinsArray = new ElementWithPins[numberOfEventModifiableElements];
      }
    if (elementsWithPinsToUpdateArray == null ||
        elementsWithPinsToUpdateArray.length != numberOfEventModifiableElements
        ) {
      elementsWithPinsToUpdateArray = new ElementWithPins[numberOfEventModifiableElements];
    }

    // Configure the simulation IDs for connections and modules.
    //
    // The simulation IDs are indexes in modifiedElementsWithPinsArray and in elementsWithPinsToUpdateArray.
    // Thus, an ElementWithPins with simulationID = i, can only be in the position
    // i of these arrays.
    int id = 0;
    
    // Configures the simulation identifiers (IDs) of the connections of the circuit.
    if (!circuitConnections.isEmpty()) {
      // Retrieves the array of connections from the vector of circuit connections.
      Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
      // IDs follow vector order, connections first, and are reassigned on every entry into
      // simulation mode. An ID is therefore meaningful only until the vectors change and the mode
      // is entered again.
      for (int i = 0; i < connections.length; i++) {
        // Sets the identifier of the connection to the current value of the identifier
        // counter.
        connections[i].setSimulationID(id);
        // Increments the value of the identifier counter.
        id++;
      }
    }
    
    // Configure the simulation identifiers (IDs) of the modules in the circuit.
    
    // Retrieves the array of modules for the vector of modules in the circuit.
    Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
    for (int i = 0; i < modules.length; i++) {
      // Sets the identifier of the module to the current value of the identifier
      // counter.
      modules[i].setSimulationID(id);
      // Increments the value of the identifier counter.
      id++;
    }
    
    // Applies the new operation mode to the application
    setApplicationMode(ApplicationMode.SIMULATION);
    
    // Simulation mode locks the editor, disallowing the selection of its
    // modules and connections.
    editor.setElementsSelectable(false);
    
    // Hides the grid when entering the simulation mode
    hideGrid(true);
    
    // The new simulation state is ready.
    setSimulationStatus(SimulationStatus.READY);

    // Starts the simulation immediately, if requested
    if (isAutoStart() && !changesCancelled) {
      // changesCancelled is true when the application was already in simulation mode. In that case
      // auto start is skipped, and setApplicationMode did nothing.
      startSimulation();
    }
  }
  
  /**
   * Sets the application in help mode.
   */
  public void setHelpMode() {
    // Applies the help operation mode to the application.
    setApplicationMode(ApplicationMode.HELP);
  }
  
  /**
   * Sets the ApplicationMode of the application.<br>
   * It is not expected for this method to be called directly, but by setDesignMode () or setSimulationMode ().<br>
   * Changes the ApplicationMode of the application and applies this ApplicationMode to all modules
   * and connections of the circuit.<br>
   * If the new ApplicationMode is the same as the current one, it does nothing.
   * @param appMode the new operational mode of the application
   * @see #setDesignMode()
   * @see #setSimulationMode()
   */
  public void setApplicationMode(ApplicationMode appMode) {
    // Selecting the mode that is already current notifies no element.
    if (applicationMode != appMode) {
      // Changes the ApplicationMode of the application.
      applicationMode = appMode;
      
      // Applies the new operating mode to the simulation elements.
      
      // Applies the new operation mode to the connections.
      if (!circuitConnections.isEmpty()) {
        // Retrieves the array of connections from the vector of circuit connections.
        Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
        for (int i = 0; i < connections.length; i++) {
          connections[i].applicationModeChanged(applicationMode);
        }
      }
      
      // Applies the new operating mode to the modules in the circuit.
      if (!circuitModules.isEmpty()) {
        Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
        for (int i = 0; i < modules.length; i++) {
            // Applies the new operation mode to the module.
            modules[i].applicationModeChanged(applicationMode);
        }
      }
    }
  }
  
  /**
   * Notifies all modules of the circuit that the application screen has changed.
   */
  public void applicationScreenHasChanged() {
    if (!circuitModules.isEmpty()) {
      // Retrieves the array of modules of the vector of modules of the circuit.
      Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
      for (int i = 0; i < modules.length; i++) {
          // Notifies the module.
          modules[i].applicationScreenHasChanged();
      }
    }
  }

  /**
   * Sets the locked state of the editor.
   * @param locked the new locked state of the editor
   */
  public void setEditorLocked(boolean locked) {
      // Sets the locked state of the editor.
      editorLocked = locked;

      // Unselects all selected elements, in case the user had selected them to
      // configure them before entering locked state.
      editor.getSelectionManager().deselectAll();
      // Deselection comes before selection is disabled, so no element is left selected while it
      // cannot be selected.
      editor.damageAll();

      // Enables or disables the capacity of selection of the modules according to the editor
      // locked state.
      editor.setElementsSelectable(!editorLocked);
  }
  
  /**
   * Called when a node is added to the GraphModel.
   * Does nothing.
   */
  public void nodeAdded(GraphEvent e) {
  }
  
  /**
   * Called when an edge is added to the GraphModel.<br>
   * Guarantees that the added connection segment is always drawn
   * under the simulation modules.
   * @param e the event associated with the connection addition
   */
  public void edgeAdded(GraphEvent e) {
    // Obtains the graphic segment associated with the connection to be included.
    GraphConnectionSegment graphConnectionSegment = (GraphConnectionSegment)e.getArg();
    // Sends the figure of the segment to the back of the active layer.
    editor.getLayerManager().getActiveLayer().sendToBack(graphConnectionSegment.getFigConnectionSegment());
  }
  
  /**
   * Called when a node is removed from the GraphModel.
   * Does nothing.
   */
  public void nodeRemoved(GraphEvent e) {
  }
  
  /**
   * Called when an edge is removed from the GraphModel.
   * Does nothing.
   */
  public void edgeRemoved(GraphEvent e) {
  }
  
  /**
   * Called when the GraphModel has changed.
   * Does nothing.
   */
  public void graphChanged(GraphEvent e) {
  }
  
  /**
   * Updates the state of the editor action buttons that act on the selection.<br>
   * These actions are only enabled if there is at least one item selected.
   * @param gse the event associated with the treatment of selection
   */
  public void selectionChanged(GraphSelectionEvent gse) {
    // Enable or disable the actions to be executed on the selected editor elements
    // according to whether there is at least one item selected or not.
    boolean componentsSelected = gse.getSelections() != null && gse.getSelections().size() > 0;
    // A null selection list counts as nothing selected.
    applicationGui.getDesignToolBar().enableSelectedActionButtons(componentsSelected);
  }

  /**
   * Invoke the refresh of the module in the simulation status table.<br>
   * The refresh is done in the AWT thread, to avoid simultaneous access to the data model of the table.
   * @param module the module to be refreshed
   */
  public void refreshModule(ModuleWithToolBar module) {
    SwingUtilities.invokeLater(
        () -> applicationGui.getSimulationStatusTablePanel().refreshModule(module)
        );
  }
  
  /**
   * Returns the array of modules with graphics.
   * @return the array of modules with graphics
   */
  public ModuleWithToolBar[] getModulesWithToolBar() {
    return modulesWithToolBar;
  }
  
  /**
   * Returns the number of modules with graphics in the circuit.
   * @return the number of modules with graphics in the circuit
   */
  public int getNumberModulesWithToolBar() {
    // Returns 0 while the snapshot is null: before simulation mode is first entered, after clear,
    // or when the circuit has no toolbar modules. Modules added after entering simulation mode are
    // not counted until the next entry.
    return modulesWithToolBar == null? 0 : modulesWithToolBar.length;
  }
  
  /**
   * Returns the current simulation time.
   * @return the current simulation time
   */
  public long getSimulationTime() {
    // Read under the same lock cycle uses when it advances the time.
    synchronized (simulationEventsLock) {
      return simulationTime;
    }
  }
  
  /**
   * Returns if simulation is within of the same simulation time of boot
   * or not.
   * @return <code>true</code> for simulation in time of boot or <code>false</code>
   * otherwise.
   */
  public boolean isSimulationBoot() {
    synchronized (simulationEventsLock) {
      // True only at time 0 before the iteration limit is reached. A run that hits the limit at
      // time 0 no longer counts as boot.
      return simulationTime == 0 && nIterationsSameSimulationTime < MAX_ITERATIONS_PER_SIMULATION_TIME; 
    }
  }
  
  /**
   * Executes the next cycle of the simulation
   * @return <code>true</code> if the thread was interrupted during cycle execution,
   * <code>false</code> otherwise.
   */
  public boolean cycle() {
    // Check for scheduled events at the current time
    boolean eventsScheduledForNow = false;
    // Returns true only when an interruption was seen. Returns false when a swap finds no marked
    // elements or the iteration limit is reached. One call runs events of a single simulation time
    // and then propagates the resulting pin changes.
    SimulationEvent nextEvent = null;
    // The objects modifiable by this method and accessed outside (such as
    // simulationTime) are synchronized on this lock.
    int allowedNumberOfEvents;
    // Only the first queued event decides the time, so the loop relies on the set's ordering
    // putting the lowest execution time first. Time only moves forward, and the iteration counter
    // restarts only when it actually advances. The first queued event runs in this call even if
    // its time is not later than simulationTime.
    synchronized (simulationEventsLock) {
      if (!simulationEvents.isEmpty()) {
        nextEvent = simulationEvents.first();
        long nextSimulationTime = nextEvent.getExecutionTime();
        if (nextSimulationTime > simulationTime) {
          // The simulation time advances, so the iteration counter is reset.
          nIterationsSameSimulationTime = 0;
          // Updates the simulation time to the event time in the queue.
          simulationTime = nextSimulationTime;
        }
        eventsScheduledForNow = true;
      }
      
      // Sets the number of allowed events to execute in this cycle.
      allowedNumberOfEvents = MAX_EVENTS_PER_CYCLE;
    }
    
    // execute events scheduled for the current time
    while (eventsScheduledForNow) {
      // Allows the cancellation of the thread
      if (Thread.interrupted()) {
        // The interrupt comes from cancel(true) in stopSimulationThread. Returning here skips the
        // pin update loop entirely.
        return true;
      }
      
      // Removes the event from the list of pending events.
      synchronized (simulationEventsLock) {
        // The event leaves the queue before it runs. An event that queues new events or calls
        // removeEvents while executing then works on a queue that no longer holds it.
        simulationEvents.remove(nextEvent);
      }

      // Execute the current simulation event
      nextEvent.execute();
      // Both counters advance once per event. At most MAX_EVENTS_PER_CYCLE (100) events run per
      // call. At most MAX_ITERATIONS_PER_SIMULATION_TIME (100000) events and update passes
      // together run at one simulation time before simulate ends the run.
      allowedNumberOfEvents--;
      nIterationsSameSimulationTime++;
      
      // Prepare for next loop
      synchronized (simulationEventsLock) {
        // Was the pending event queue drained?
        if (! simulationEvents.isEmpty() &&
            allowedNumberOfEvents > 0 &&
            nIterationsSameSimulationTime < MAX_ITERATIONS_PER_SIMULATION_TIME) {
          // Still has pending events to execute
          nextEvent = simulationEvents.first();
          // Only events at exactly the current time run here; a later one stays queued and
          // advances the time at the start of the next call. When the 100-event budget runs out,
          // the remaining same-time events wait for the next call, which keeps counting iterations
          // because the time has not advanced.
          eventsScheduledForNow = nextEvent.getExecutionTime() == simulationTime;
        } else {
          // No more events to execute in this cycle.
          break;
        }
      }
    }
    
    // update the pins of the modules modified in the current iteration
    while (nIterationsSameSimulationTime < MAX_ITERATIONS_PER_SIMULATION_TIME) {
      // Swaps the arrays, so that elementsWithPinsToUpdateArray contains the elements
      // modified so far, while new modifications are registered in the other array.
      // Each position of elementsWithPinsToUpdateArray is cleared after updating its element.
      int i;
      // Each pass propagates one round of pin changes. Updates can mark further elements, so
      // passes repeat until a swap finds nothing marked (return false) or the per-time iteration
      // limit is reached. Every pass counts toward nIterationsSameSimulationTime, just like an
      // executed event.
      synchronized (modifiedLock) {
        if (!elementsWithPinsModified) {
          return false;
        }
        
        // Double buffering. setModified can write into modifiedElementsWithPinsArray from other
        // threads while this thread walks elementsWithPinsToUpdateArray outside modifiedLock.
        // After the swap, new marks land in the other array and do not disturb the walk. The swap
        // needs both arrays to have the same length; setSimulationMode sizes both from the same
        // count.
        ElementWithPins[] currentModifiedElementsArray = modifiedElementsWithPinsArray;
        modifiedElementsWithPinsArray = elementsWithPinsToUpdateArray;
        elementsWithPinsToUpdateArray = currentModifiedElementsArray;
        elementsWithPinsModified = false;
        
        // Update pins propagating values.
        i = 0;
      }
      // The walk runs outside modifiedLock. A slot is cleared only after its element's update
      // returns normally. An element whose update throws keeps its slot, and that array becomes
      // the marking array at the next swap.
      for(; i < elementsWithPinsToUpdateArray.length; i++) {
        if (Thread.interrupted()) {
          return true;
        }
        
        if (elementsWithPinsToUpdateArray[i] != null) {
          try {
            elementsWithPinsToUpdateArray[i].update();
            elementsWithPinsToUpdateArray[i] = null;
          } catch (SException ex) {
            applicationGui.printSimulationMessage("Exception while updating element " +
                elementsWithPinsToUpdateArray[i].getName() + ": " + ex.toString());
          }
        }
      }
      
      nIterationsSameSimulationTime++;
    }
    
    return false;
  }
  
  /**
   * Simulation main loop. Executes during runSimulation and must be started in its own
   * thread.
   */
  protected Void simulate() {
    try {
      // Resets the iteration counter.
      nIterationsSameSimulationTime = 0;
      boolean threadInterrupted;
      do {
        // Executes the next iteration.
        threadInterrupted = cycle();
        
        // The main loop releases control to other threads during times
        // when it has no simulation work to do.
        if (!threadInterrupted && nIterationsSameSimulationTime < MAX_ITERATIONS_PER_SIMULATION_TIME) {
          try {
            // If there are no events pending or elements to update, waits for new work.
            // To avoid excessive switching between RUNNING and WAITING states,
            // it first waits for a guard interval before entering the WAITING state.
            if (!scheduledEventsExist() && !existElementsModified()) {
              // The timed wait ends early on a notify, or after 100 ms. Either way the status is
              // then set to WAITING, and the loop below waits only while there is still no work.
              synchronized (workToDoLock) {
                // Waits up to WAITING_STATUS_GUARD_INTERVAL milliseconds.
                workToDoLock.wait(WAITING_STATUS_GUARD_INTERVAL);
              }
              
              setSimulationStatus(SimulationStatus.WAITING);

              // Effectively wait for something to be executed/updated.
              synchronized (workToDoLock) {
                // The condition is rechecked while holding workToDoLock, and addEvent and
                // setModified call notify while holding it. So a notify sent after this check
                // blocks until this thread is inside wait, and cannot be lost. The loop also
                // absorbs spurious wakeups.
                while (!scheduledEventsExist() && !existElementsModified()) {
                  workToDoLock.wait();
                }
              }

              // Return simulation status to running.
              setSimulationStatus(SimulationStatus.RUNNING);
            }
            // Gives other threads a chance to run.
            Thread.yield();
          } catch (InterruptedException e) {
            // wait throws when cancel(true) interrupts the worker, which ends the loop like a
            // detected interrupt.
            threadInterrupted = true;
          }
        }
      } while (!threadInterrupted && nIterationsSameSimulationTime < MAX_ITERATIONS_PER_SIMULATION_TIME);
    } catch(Exception e) {
      e.printStackTrace();
    }
    // Reached after the loop ends for any reason, including an exception caught above. It empties
    // the queue and the marks, and drops master and polling listener registrations.
    resetSimulationRunInformation();
    return null;
  }
  
  public void listActiveThreads(String message) {
    // Diagnostic dump to standard error: one line per live thread with its name, state, priority
    // and Daemon or Normal.
    Set<Thread> threads = Thread.getAllStackTraces().keySet();
    System.err.println("Active threads (" + message + ")");
    for (Thread t : threads) {
      String name = t.getName();
      Thread.State state = t.getState();
      int priority = t.getPriority();
      String type = t.isDaemon() ? "Daemon" : "Normal";
      System.err.printf("%-20s \t %s \t %d \t %s\n", name, state, priority, type);
    }
  }
  
  /**
   * Initiates the simulation thread, if it is not already running.
   * @see #simulationIsRunning
   */
  public void runSimulation() {
    // Indicates the moment when the simulation was requested,
    // before it was actually initialized.
    simulationIsRunning = true;
    
    // Create an SwingWorker in case there is none running yet
    if (worker == null || worker.isCancelled() || worker.isDone()) {
      // simulationIsRunning is set even when the existing worker is kept. A new worker is built
      // only when there is none, or the previous one finished or was cancelled.
      worker = new SimulationWorker();
    } else {
      // The worker is already running. Nothing to do.
      return;
    }
    
    // Runs the worker to start the simulation
    worker.execute();

    // Checked after execute, so the worker is already running when this dialog appears.
    if (!SwingUtilities.isEventDispatchThread()) {
      AbstractGui.showErrorMessage("Thread is not the Event Dispatch Thread!!!!", "Error");
    }
    
    // Notify ApplicationGui of the simulation start
    applicationGui.simulationHasStarted();
  }
  
  /**
   * Stops the simulation thread.
   */
  public void stopSimulationThread() {
    // cancel(true) interrupts the worker thread, which cycle and the waits in simulate react to.
    // The reference is dropped at once so runSimulation builds a new worker. simulationIsRunning
    // stays set until done runs.
    if (worker != null) {
      // Cancels the simulation worker.
      worker.cancel(true);
      worker = null;
    }
  }

  /**
   * Returns the value of the flag that indicates if the simulator is running currently.
   * @return <code>true</code> if the simulator is running now or <code>false</code> otherwise
   * @see #simulationIsRunning
   */
  public boolean isSimulationRunning() {
    synchronized (simulationEventsLock) {
      return simulationIsRunning;
    }
  }
  
  /**
   * Starts simulation.<br>
   * Initializes simulation execution thread and time control.
   */
  public void startSimulation() {
    // Starts only if the simulation is not running.
    if (isSimulationRunning() == false) {
      // Starts simulation time control timer.
      applicationGui.getSimulationToolBar().startRealTimeTimer();
      
      // Resets the simulation run information.
      resetSimulationRunInformation();
      
      // Initiates the simulation thread.
      runSimulation();

      // Change the simulation status to indicate that it is running.
      setSimulationStatus(SimulationStatus.RUNNING);

      // Runs the simulationHasStarted() method of the elements of the circuit
      // in the AWT Thread.
      SwingUtilities.invokeLater(
          () -> {
            // Executes simulationHasStarted() method for all connections within
            // circuitConnections.
            if (!circuitConnections.isEmpty()) {
              // Posted after the worker has started and after the reset above. Events queued from
              // these callbacks are handled by the running simulation, and registrations made here
              // last until the run ends.
              Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
              for (int i = 0; i < connections.length; i++) {
                connections[i].simulationHasStarted();
              }
            }
            // Executes simulationHasStarted() method for all modules within
            // circuitModules.
            Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
            for (int i = 0; i < modules.length; i++) {
              modules[i].simulationHasStarted();
            }
          }
          );
    }
  }
  
  /**
   * Stops simulation.<br>
   * Does nothing if the simulation is not running.
   * Asks the simulation modules to stop and waits for answers, if the actions
   * of stopping are asynchronous. Since the final stop signal is asynchronous,
   * another mechanism must be used to ensure that the simulation has actually
   * been stopped.
   * @param actionWhenAllModulesStopped the action to run when the procedure is finished
   */
  public void stopSimulation(Runnable actionWhenAllModulesStopped) {
    // Checks whether the simulation is running or not
    if (isSimulationRunning()) {
      // Checks the existence of simulation modules that need a signal to stop
      // their execution.
      if (getNumberModulesWithToolBar() > 0) {
        // Sets a counter with the number of modules that need to respond to the
        // request to stop running.
        numberOfUnansweredStopRequests = getNumberModulesWithToolBar();
        // Asks the modules with simulation graphical interface to stop running.
        // The module informs via a callback that stopped running.
        SenderReactionWhenRequestFinishes reaction = message -> {
          // Replies are ignored once the counter is 0, whether because
          // resetSimulationRunInformation cleared it or because more replies arrived than
          // requests. Only the last expected reply stops the worker and runs the action, and it
          // does so once.
          if (numberOfUnansweredStopRequests > 0) {
            numberOfUnansweredStopRequests--;
            if (numberOfUnansweredStopRequests == 0) {
              stopSimulationThread();
              
              if (actionWhenAllModulesStopped != null) {
                actionWhenAllModulesStopped.run();
              }
            }
          }
        };
        
        // Adds a stop operation event to each simulation module.
        for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
          // One stop request per toolbar module, all sharing the same reaction, which counts the
          // replies.
          addEvent(new StopOperationEvent(modulesWithToolBar[i], reaction));
        }
      } else {
        // There are no modules with simulation interface, so the simulation can
        // be stopped directly, as synchronous operation.
        stopSimulationThread();
        
        // With no toolbar modules the action runs synchronously on the caller's thread.
        if (actionWhenAllModulesStopped != null) {
          actionWhenAllModulesStopped.run();
        }
      }
    }
  }
  
  /**
   * Adds the module to the simulation master listener modules of the circuit.
   * @param module the module to be added
   */
  public void addMasterListener(Module module) {
    // A null module and a module already registered are ignored.
    if (module != null && !masterListernerModules.contains(module)) {
      masterListernerModules.add(module);
    }
  }

  /**
   * Registers the module as interested in receiving polling occurrence events.
   * @param module the module to be added
   */
  public void registerPollingOccurrenceListener(Module module) {
    // A module that is already registered is not added twice.
    if (!pollingOccurrenceListenerModules.contains(module)) {
      pollingOccurrenceListenerModules.add(module);
    }
  }
  
  /**
   * Notifies listeners of an polling occurrence event.
   */
  public void notifyPollingOccurrence() {
    if (!pollingOccurrenceListenerModules.isEmpty()) {
      Iterator<Module> iterator = pollingOccurrenceListenerModules.iterator();
      // For each module interested in receiving polling occurrences...
      while (iterator.hasNext()) {
        // Informs that the polling occurrence has happened.
        iterator.next().pollingOccurrenceHasHappened();
      }
    }
  }
  
  /**
   * Start the treatment of a long polling occurrence.
   * Practically the same as {@link #notifyPollingOccurrence()},
   * but turns {@link #longPollingOccurrence} <code>true</code>.
   */
  public void beginLongPollingOccurrence() {
    // Set before notifying, so listeners that call maySleep during the notification already see
    // false.
    longPollingOccurrence = true;
    notifyPollingOccurrence();
  }
  
  /**
   * Ends the treatment of a long polling occurrence.
   * Practically the same as {@link #notifyPollingOccurrence()},
   * but turns {@link #longPollingOccurrence} <code>false</code>.
   */
  public void endLongPollingOccurrence() {
    // Cleared before notifying, so listeners see maySleep return true.
    longPollingOccurrence = false;
    notifyPollingOccurrence();
  }

  /**
   * Returns if polling occurrence listeners can be sleep or not while waiting.
   * @return <code>true</code> in case of listeners MAY sleep or <code>false</code>
   * if SHOULD NOT.
   */
  public boolean maySleep() {
    return ! longPollingOccurrence;
  }
  
  /**
   * Suspends the operation of all modules with toolbar except the module passed as a parameter.<br>
   * Only done if the simulation is running, the module is a simulation master and
   * the simulation is not already suspended by another master module.
   * @param pausedModule the module with the suspended simulation interface
   */
  public void suspendModulesWithToolBar(ModuleWithToolBar pausedModule) {
    // Checks whether the simulation is running or not.
    // Checks if the module in the parameter is the master module of the simulation.
    // Check if the simulation is not already suspended by another master module.
    if (isSimulationRunning() && pausedModule.isCurrentSimulationMaster() && currentMaster == null) {
      // Register the master module of the current simulation suspension.
      currentMaster = pausedModule;
      
      // Instructs the other modules to suspend running (without callback).
      for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
        // The other modules are suspended through queued events without a reaction; the master
        // itself is left running.
        if (modulesWithToolBar[i] != pausedModule) {
          addEvent(new SuspendOperationEvent(modulesWithToolBar[i], null));
        }
      }

      // Informs the simulation master listening modules that the simulation has been
      // suspended.
      Iterator<Module> iterator = masterListernerModules.iterator();
      while (iterator.hasNext()) {
        iterator.next().masterHasSuspended(true);
      }
    }
  }

  /**
   * Resumes the operation of all modules with toolbar except the module passed as a parameter.<br>
   * Only done if the call is made by the master module that originated the current suspension.
   * @param resumedModule the module with the simulation interface that originated the request to restart
   */
  public void resumeModulesWithToolBar(ModuleWithToolBar resumedModule) {
    // Checks whether the simulation is running or not.
    // Checks if the module in the parameter is the master module of the simulation.
    // Checks if the call is being made by the module that originated the current suspension.
    if (isSimulationRunning() && resumedModule.isCurrentSimulationMaster() && currentMaster == resumedModule) {
      for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
        // Starts simulation modules other than the current initiator.
        if (modulesWithToolBar[i] != resumedModule) {
          // Called directly on the caller's thread, not through a queued event.
          modulesWithToolBar[i].startElement();
        }
      }

      // Remove the master module that initiated the current simulation pause.
      currentMaster = null;
      
      // Informs the simulation master listening modules that the simulation is not
      // suspended.
      Iterator<Module> iterator = masterListernerModules.iterator();
      while (iterator.hasNext()) {
        iterator.next().masterHasSuspended(false);
      }
    }
  }

  /**
   * Restarts all non-executing modules with toolbar except the module passed as a parameter.
   * @param startedModule the module with the simulation interface that originated the request to start
   */
  public void startModulesWithToolBar(ModuleWithToolBar startedModule) {
    // Checks whether the simulation is running or not.
    // Checks if the module in the parameter is the master module of the simulation.
    // Check if the simulation is not already suspended by another master module.
    if (isSimulationRunning() && startedModule.isCurrentSimulationMaster() && currentMaster == null) {
      for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
        // Restarts non-executing modules except the current initiator.
        if (modulesWithToolBar[i] != startedModule && !modulesWithToolBar[i].isExecuting()) {
          // Only modules that are not executing are restarted, each with its own auto start
          // setting.
          modulesWithToolBar[i].restartElement(modulesWithToolBar[i].isAutoStart());
        }
      }
    }
  }
  
  /**
   * Stops the operation of all modules with toolbar except the module passed as a parameter.
   * @param stoppedModule the module with the simulation interface that originated the
   * request to stop
   */
  public void stopModulesWithToolBar(ModuleWithToolBar stoppedModule) {
    // Checks whether the simulation is running or not.
    // Checks if the module in the parameter is the master module of the simulation.
    // Check if the simulation is not suspended by another master module.
    if (isSimulationRunning() && stoppedModule.isCurrentSimulationMaster() &&
        (currentMaster == null || currentMaster == stoppedModule)) {
      for (int i = 0; i < getNumberModulesWithToolBar(); i++) {
        // Stops running simulation modules except the current initiator.
        if (modulesWithToolBar[i] != stoppedModule) {
          if (modulesWithToolBar[i].isExecuting()) {
            // Executing modules get a queued stop event. A suspended module only has its flag
            // cleared, with no event.
            addEvent(new StopOperationEvent(modulesWithToolBar[i], null));
          } else if (modulesWithToolBar[i].isSuspended()) {
            // A suspended module is released from its suspension.
            modulesWithToolBar[i].setSuspended(false);
          }
        }
      }

      // Remove the master module that initiated the current simulation pause.
      currentMaster = null;
      
      // Informs the simulation master listening modules that the simulation has been
      // completely stopped.
      Iterator<Module> iterator = masterListernerModules.iterator();
      while (iterator.hasNext()) {
        iterator.next().masterHasStopped();
      }
    }
  }
  
  /**
   * Signals the simulation thread that the state of an element's pins
   * has changed and must be updated.
   * @param elementWithPins the element that originated the request to update its pins
   */
  public void setModified(ElementWithPins elementWithPins) {
    // Needs the arrays created by setSimulationMode and a simulation ID below their length,
    // otherwise indexing fails. Each ID has one slot, so marking the same element again changes
    // nothing.
    synchronized (modifiedLock) {
      modifiedElementsWithPinsArray[elementWithPins.getSimulationID()] = elementWithPins;
      elementsWithPinsModified = true;
    }
    // Same lock order as addEvent: modifiedLock is released before workToDoLock is taken.
    synchronized (workToDoLock) {
      workToDoLock.notify();
    }
  }
  
  /**
   * Checks if the element is marked as modified and waiting to be processed
   * by the simulation thread.
   * @param elementWithPins the element to check
   * @return <code>true</code> if the element is marked as modified
   * (registered for processing) or <code>false</code> otherwise
   */
  public boolean isModified(ElementWithPins elementWithPins) {
    synchronized (modifiedLock) {
      // Compared by identity, so another element holding the same slot is not reported. An element
      // taken into the current update pass by the swap is no longer in this array and reads false
      // until it is marked again.
      return modifiedElementsWithPinsArray[elementWithPins.getSimulationID()] == elementWithPins;
    }
  }
  
  /**
   * If there are some modules that had their pins changed and need to be updated.
   * @return <code>true</code> if there are elements that need to be updated.
   */
  public boolean existElementsModified() {
    synchronized (modifiedLock) {
      return elementsWithPinsModified;
    }
  }
  
  /**
   * Removes the element from the ones marked as modified (waiting for processing).
   * @param simID the element's simulation ID to be removed
   */
  public void removeModified(int simID) {
    // Negative IDs are ignored. Both arrays are cleared, so the element is also dropped from an
    // update pass that has not reached it yet.
    if (simID >= 0) {
      synchronized (modifiedLock) {
        modifiedElementsWithPinsArray[simID] = null;
        elementsWithPinsToUpdateArray[simID] = null;
      }
    }
  }
  
  /**
   * Resets the control variables of a simulation run.
   */
  public void resetSimulationRunInformation() {
    // Besides time, queue and marks, this drops the master and polling listener registrations. It
    // runs when a simulation starts and when simulate ends, so registrations last for one run
    // only.
    synchronized (simulationEventsLock) {
      // Resets the current simulation time value.
      simulationTime = 0;
  
      // Resets the simulation event identifier counter.
      simulationEventID = 0;
  
      // Resets the counter of unanswered stop requests.
      numberOfUnansweredStopRequests = 0;

      // Clears the queue of simulation events.
      simulationEvents.clear();
  
      // Cancels the master simulation module.
      currentMaster = null;

      // Clear the list of simulation master listener modules.
      masterListernerModules.clear();
    }

    // Clears the elements marked as modified.
    synchronized (modifiedLock) {
      if (modifiedElementsWithPinsArray != null) {
        for (int i = 0; i < modifiedElementsWithPinsArray.length; i++) {
          modifiedElementsWithPinsArray[i] = null;
        }
      }
      elementsWithPinsModified = false;
    }

    // Clears the elements to be updated
    if (elementsWithPinsToUpdateArray != null) {
      for (int i = 0; i < elementsWithPinsToUpdateArray.length; i++) {
        elementsWithPinsToUpdateArray[i] = null;
      }
    }

    // Clear the vector of polling occurrence listener modules.
    pollingOccurrenceListenerModules.clear();

    // Resets the flag for long polling occurrence treatment.
    // The execution may have been interrupted in such a treatment.
    longPollingOccurrence = false;
  }
  
  /**
   * Obtains a new simulation event identifier.
   * @return the new simulation event identifier
   */
  public long getNewSimulationEventID() {
    // Post-increment: the first identifier after a reset is 0.
    return simulationEventID++;
  }
  
  /**
   * Discards all pending events for the element.
   * @param element the element to remove the events from
   */
  public void removeEvents(Element element) {
    // Removes items that are instances of any simulation event class.
    removeEvents(element, SimulationEvent.class);
  }

  /**
   * Discards all pending events of <code>eventClass</code> class for the element.
   * @param element the element to remove the events from
   * @param eventClass the class of the events to cancel
   */
  public void removeEvents(Element element,
                           Class<? extends SimulationEvent> eventClass) {
    synchronized (simulationEventsLock) {
      // Checks all events in the queue, removing all targets of
      // the simulation element or one of its components.
      Iterator<SimulationEvent> iterator = simulationEvents.iterator();
      while (iterator.hasNext()) {
        SimulationEvent event = iterator.next();
        if (eventClass.isInstance(event)) {
          // The event is an instance of a class of interest.
          if (event.getTarget().isElementOrComponentThereof(element)) {
            // The event target is the element or a
            // component of it.
            iterator.remove();
          }
        }
      }
    }
  }
  
  /**
   * If the queue of pending events is not empty.
   * @return <code>true</code> if the queue of pending events is not empty
   */
  public boolean scheduledEventsExist() {
    synchronized (simulationEventsLock) {
      return ! simulationEvents.isEmpty();
    }
  }
  
  /**
   * Adds a simulation event to the simulation event queue and notifies the simulation thread.
   * @param event the event to be added to the simulation queue
   */
  public void addEvent(SimulationEvent event) {
    synchronized (simulationEventsLock) {
      // A TreeSet drops an event that compares equal to one already queued.
      simulationEvents.add(event);
    }
    // simulationEventsLock is released before workToDoLock is taken. simulate holds workToDoLock
    // while taking simulationEventsLock and modifiedLock, so holding them in the opposite nesting
    // here could deadlock.
    synchronized (workToDoLock) {
      workToDoLock.notify();
    }
  }
  
  /**
   * Returns the simulation status.
   * @return the simulation status
   */
  @Override
  public SimulationStatus getSimulationStatus() {
    return simulationStatus;
  }

  /**
   * Sets the new simulation status and notifies ApplicationGui to update the display.
   * @param status the new simulation status.
   */
  @Override
  public void setSimulationStatus(SimulationStatus status) {
    // Set the new simulation status
    simulationStatus = status;

    // Update ApplicationGui graphical controls that reflect the current simulation status.
    // This code should be run in the AWT thread, as it changes the interface graphical elements.
    SwingUtilities.invokeLater(
        () -> applicationGui.simulationStatusHasChanged(simulationStatus)
        );
  }

  /**
   * Returns if the simulation is ready or not.
   * @return <code>true</code> if the simulation is ready or <code>false</code> otherwise.
   */
  @Override
  public boolean isReady() {
    return (simulationStatus == SimulationStatus.READY);
  }

  /**
   * Returns if the simulation is stopped or not.
   * @return <code>true</code> if the simulation is stopped or <code>false</code> otherwise.
   */
  @Override
  public boolean isStopped() {
    return (simulationStatus == SimulationStatus.STOPPED);
  }

  /**
   * Returns if the simulation is ready or stopped or not.
   * @return <code>true</code> if the simulation is ready or stopped or <code>false</code> otherwise.
   */
  @Override
  public boolean isReadyOrStopped() {
    return (simulationStatus == SimulationStatus.READY ||
            simulationStatus == SimulationStatus.STOPPED);
  }

  /**
   * Returns if the simulation is on standby (ready, stopped or not ready) or not.
   * @return <code>true</code> if the simulation is on standby (ready, stopped or not ready) or <code>false</code> otherwise.
   */
  @Override
  public boolean isStandby() {
    return (isReadyOrStopped() ||
            simulationStatus == SimulationStatus.NOT_READY);
  }

  /**
   * Returns if the simulation is running (running or waiting) or not.
   * @return <code>true</code> if the simulation is running (running or waiting) or <code>false</code> otherwise.
   */
  @Override
  public boolean isRunning() {
    return (simulationStatus == SimulationStatus.RUNNING ||
            simulationStatus == SimulationStatus.WAITING);
  }

  /**
   * Returns if the simulation is executing (running or waiting) or not.
   * @return <code>true</code> if the simulation is executing (running or waiting) or <code>false</code> otherwise.
   */
  @Override
  public boolean isExecuting() {
    return (simulationStatus == SimulationStatus.RUNNING ||
            simulationStatus == SimulationStatus.WAITING);
  }

  /**
   * Returns if the simulation is waiting or not.
   * @return <code>true</code> if the simulation is waiting or <code>false</code> otherwise.
   */
  @Override
  public boolean isWaiting() {
    return (simulationStatus == SimulationStatus.WAITING);
  }

  /**
   * Simulation scheduler.
   */
  protected class SimulationWorker extends SwingWorker<Void, Void> {
    /**
     * Runs the simulation in the background.<br>
     * It executes {@link #simulate()} without blocking the AWT main thread.
     * @see #done()
     */
    @Override
    protected Void doInBackground() throws Exception {
      // simulate runs on the worker thread, never on the AWT thread.
      return simulate();
    }
    
    /**
     * Called on the Event Dispatch Thread when doInBackground() completes.
     * @see #doInBackground()
     */
    @Override
    public void done() {
      // Set the new simulation status
      setSimulationStatus(SimulationStatus.STOPPED);

      // Notify ApplicationGui of the simulation stop
      applicationGui.simulationHasStopped();
      
      // Cleared on the AWT thread, so runSimulation builds a new worker after this. After
      // cancel(true), SwingWorker runs done without waiting for doInBackground to return, so
      // simulate may still be finishing when this runs.
      simulationIsRunning = false;
      
      // The simulation time control timer must be stopped.
      applicationGui.getSimulationToolBar().stopRealTimeTimer();
      
      // Executes the simulationHasStopped() method of the connections in circuitConnections.
      if (!circuitConnections.isEmpty()) {
        // Retrieves the array of connections from the vector of circuit connections.
        Connection[] connections = circuitConnections.toArray(new Connection[circuitConnections.size()]);
        for (int i = 0; i < connections.length; i++) {
          connections[i].simulationHasStopped();
        }
      }
      // Executes the simulationHasStopped() method of the modules present in circuitModules.
      Module[] modules = circuitModules.toArray(new Module[circuitModules.size()]);
      for (int i = 0; i < modules.length; i++) {
        modules[i].simulationHasStopped();
      }
      
      // simulate resets the counter only when it starts, so it still holds its last value here.
      // This is what tells a stop caused by the iteration limit from a cancel.
      if (nIterationsSameSimulationTime >= MAX_ITERATIONS_PER_SIMULATION_TIME) {
        // Too many iterations in the same simulation time. May be a sign that some element
        // is generating events continuously for the same simulation time.
        AbstractGui.showErrorMessage(
            "The circuit is unstable, with more than " + MAX_ITERATIONS_PER_SIMULATION_TIME +
            " iterations in the same simulation time.\n" +
            "Some module is continuously generating events for the same simulation time.\n" +
            "Simulation will now end.",
            "System instability");
      }
    }
  }
  
  /**
   * Special implementation of {@link org.tigris.gef.base.LayerGrid} layer to handle
   * grid visibility configuration.
   */
  public class LayerGridSimulator extends LayerGrid {
    /**
     * Flag indicating that this layer is visible or not.
     */
    private boolean showGrid;
    
    /**
     * Builds this layer.
     * @param show <code>true</code> to display the grid, <code>false</code> to hide it.
     */
    public LayerGridSimulator(boolean show) {
      super();
      showGrid = show;
    }

    /**
     * Draws the grid dots, only if the grid is to be displayed.
     * @param g the graphical context used for drawing
     * @param paintBackground indicates whether to paint the background of a component or not
     */
    @Override
    protected void paintDots(Graphics g, boolean paintBackground) {
      // Only the dots are skipped when the grid is hidden.
      if (showGrid) {
        super.paintDots(g, paintBackground);
      }
    }
    
    /**
     * Modify the visible/hidden state of the grid.
     */
    public void setGridVisible(boolean show) {
      showGrid = show;
    }
    
    /**
     * Returns whether the grid is to be displayed or not.
     * @return <code>true</code> if the grid is to be displayed or <code>false</code> otherwise.
     */
    public boolean isGridVisible() {
      return showGrid;
    }
  }
}
