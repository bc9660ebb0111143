package toolbars;

import appGui.ApplicationGui;

import core.ApplicationController;
import core.DynamicGroupLayoutPanel;

import java.time.LocalTime;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SimulationToolBarApplication extends SimulationToolBar{

    // Simulation toolbar
    private static final String START_SIMULATION_BUTTON_TOOL_TIP = "Start simulation";
    private static final String RESTART_SIMULATION_BUTTON_TOOL_TIP = "Restart simulation";
    private static final String STOP_SIMULATION_BUTTON_TOOL_TIP = "Stop simulation";
    private static final String RESET_SIMULATOR_BUTTON_TOOL_TIP = "Reset simulator";

    public static final String SHOW_CONNECTION_COLORS_TIP = "Update the color of each connection according to its value (simulation may be slower)";

    private static final int MAX_SECONDS = 23*60*60 + 59*60 + 59; 		// Maximum duration for real time timer
    private static final int UPDATE_SIMULATION_TIME_PERIOD = 200;  		// Simulation time updated each 200 ms
    private static final int UPDATE_REAL_TIME_PERIOD = 1000;			// Real time updated each second

    // Controller of the simulator.
    ApplicationController applicationController;

    /**
     * Label and check box: Show the connection colors.
     */
    protected JLabel showConnectionColorsLabel;
    protected JCheckBox showConnectionColorsCheckBox;

    /**
     * Text field: Simulation time.
     */
    protected JTextField simulationTimeTextField;

    /**
     * Text field: Real time (duration of simulation, in HH:MM:SS).
     */
    protected JTextField realTimeTextField;

    /**
     * Timer to update the simulation time text field.
     */
    protected Timer simulationTimeTimer;

    /**
     * Timer to update the real time text field.
     */
    protected Timer realTimeTimer;

    /**
     * Number of seconds currently displayed in the real time simulation text field.
     */
    protected int realTime;

    public SimulationToolBarApplication(ApplicationGui appGui){
        super(appGui, START_SIMULATION_BUTTON_TOOL_TIP, RESTART_SIMULATION_BUTTON_TOOL_TIP, STOP_SIMULATION_BUTTON_TOOL_TIP, RESET_SIMULATOR_BUTTON_TOOL_TIP);
        applicationController = simGuiWithToolBar.getApplicationController();
        initToolBarComponents(applicationController.getSimulationStatus(), applicationController.isAutoStart(), applicationController.doesShowConnectionColors());
    }

    public void initToolBarComponents(SimulationStatus initialStatus, boolean autoStart, boolean showConnectionColors) {
        initStatusAndStartToolBarComponents(this, initialStatus);
        initStopAndResetToolBarComponents(this);
        addHorizontalGap(20);
        initOptionsToolBarComponents(autoStart, showConnectionColors);
        addHorizontalGap(20);
        initTimeToolBarComponents();
    }

    protected void initOptionsToolBarComponents(boolean autoStart, boolean showConnectionColors) {
        DynamicGroupLayoutPanel optionsPanel = new DynamicGroupLayoutPanel(false, false, false);
        initAutoStartToolBarComponents(optionsPanel, autoStart);
        optionsPanel.gotoNextLine(5);
        showConnectionColorsLabel = new JLabel("Connection colors");
        showConnectionColorsLabel.setToolTipText(SHOW_CONNECTION_COLORS_TIP);
        optionsPanel.addComponent(showConnectionColorsLabel);
        showConnectionColorsCheckBox = new JCheckBox();
        showConnectionColorsCheckBox.setSelected(showConnectionColors);
        showConnectionColorsCheckBox.setToolTipText(showConnectionColorsLabel.getToolTipText());
        showConnectionColorsCheckBox.addActionListener(event -> checkToolBarChanges());
        optionsPanel.addHorizontalGap(5);
        optionsPanel.addComponent(showConnectionColorsCheckBox);
        addComponent(optionsPanel);
    }


    protected void initTimeToolBarComponents() {
        DynamicGroupLayoutPanel timePanel = new DynamicGroupLayoutPanel(false, false, false);
        simulationTimeTextField = new JTextField();
        simulationTimeTextField.setEditable(false);
        simulationTimeTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        timePanel.addLabel("Simulation time:");
        timePanel.addHorizontalGap(5);
        timePanel.addComponent(simulationTimeTextField, 160);
        realTimeTextField = new JTextField();
        realTimeTextField.setEditable(false);
        realTimeTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        timePanel.gotoNextLine(5);
        timePanel.addLabel("Real time (duration of simulation):");
        timePanel.addHorizontalGap(5);
        timePanel.addComponent(realTimeTextField, 60);
        addComponent(timePanel);      
        simulationTimeTimer = null;
        realTimeTimer = null;
        realTime = 0;
    }

    /**
     * Returns the check box that indicates whether or not to show the connection colors.
     *
     * @return The check box that indicates whether or not to show the connection colors.
     */
    public JCheckBox getShowConnectionColorsCheckBox() {
        return showConnectionColorsCheckBox;
    }

    /**
     * Returns whether or not to show the connection colors.
     *
     * @return <CODE>true</CODE> if the connections should be updated with the appropriate colors.
     */
    public boolean doesShowConnectionColors() {
        return showConnectionColorsCheckBox.isSelected();
    }

    /**
     * Changes the selection of the check box that indicates whether or not to show the connection colors.
     *
     * @param showConnectionColors <CODE>true</CODE> to select the option to show the connection colors.
     */
    public void setShowConnectionColors(boolean showConnectionColors) {
        showConnectionColorsCheckBox.setSelected(showConnectionColors);
    }

    /**
     * Changes whether or not to show the connection colors and checks the changes.
     *
     * @param showConnectionColors If <CODE>true</CODE> do show the connection colors.
     */
    public void changeShowConnectionColors(boolean showConnectionColors) {
        setShowConnectionColors(showConnectionColors);
        checkToolBarChanges();
    }

    /**
     * Returns the text field for the simulation time.
     *
     * @return The text field for the simulation time.
     */
    public JTextField getSimulationTimeTextField() {
        return simulationTimeTextField;
    }

    /**
     * Checks the changes in the toolbar.
     *
     * @see AbstractToolBar#checkToolBarChanges()
     */
    @Override
    public void checkToolBarChanges() {
        // Check changes in the circuit
        if (showConnectionColorsCheckBox != null &&
                showConnectionColorsCheckBox.isSelected() != applicationController.doesShowConnectionColors()) {
            applicationController.markCircuitChanged();
            applicationController.setShowConnectionColors(showConnectionColorsCheckBox.isSelected());
        }
        // Check changes in the simulation GUI
        super.checkToolBarChanges();
    }

    /**
     * Sets the appropriate text in the simulation time text field in the toolbar.
     *
     * @param newTime New time to be displayed in the simulation time text field.
     */
    public void updateToolBarSimulationTime(long newTime) {
        SwingUtilities.invokeLater(() -> simulationTimeTextField.setText(String.valueOf(newTime)));
    }

    /**
     * Sets the appropriate text in the real time text field in the toolbar.
     *
     * @param newTime New time to be displayed in the real time text field, in seconds.
     */
    public void updateToolBarRealTime(long newTime) {
        SwingUtilities.invokeLater(() -> {
            if (newTime > MAX_SECONDS) {
                realTimeTextField.setText("> 1 day");
            } else {
                realTimeTextField.setText(LocalTime.ofSecondOfDay(newTime).toString());
            }
        });
    }

    /**
     * Initializes the simulation toolbar with the values of the application controller.
     */
    public void initToolbarApplication() {
        // Update the status related information at the left of the toolbar
        updateToolBarStatus(applicationController.getSimulationStatus());
        // Update the options
        setAutoStartSelected(applicationController.isAutoStart());
        setShowConnectionColors(applicationController.doesShowConnectionColors());
        // Needed to update both the simulation and real time text fields with the default values
        updateToolBarSimulationTime(applicationController.getSimulationTime());
        updateToolBarRealTime(0);
    }

    @Override
    public void updateToolBarStatus(SimulationStatus status) {
        super.updateToolBarStatus(status);
        if (status == SimulationStatus.READY) {
            updateToolBarSimulationTime(0);
            updateToolBarRealTime(0);
        } else if (status == SimulationStatus.RUNNING) {
            // Start the timer to update the simulation time in the toolbar
            startSimulationTimeTimer();
        } else {
            // Stop the timer to update the simulation time in the toolbar
            stopSimulationTimeTimer();
        }
    }

    @Override
    public boolean shouldDisableAllButtons() {
        return false;
    }

    // Starts the timer to update the simulation time
    public void startSimulationTimeTimer() {
        if (simulationTimeTimer != null) {
            simulationTimeTimer.cancel();
        }
        simulationTimeTimer = new Timer("simulationTimeTimer", false);
        simulationTimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateToolBarSimulationTime(applicationController.getSimulationTime());
            }
        }, 0, UPDATE_SIMULATION_TIME_PERIOD);
    }

    // Stops the timer to update the simulation time
    public void stopSimulationTimeTimer() {
        if (simulationTimeTimer != null) {
            simulationTimeTimer.cancel();
            simulationTimeTimer = null;
        }
    }

    // Starts the timer to update the real time of the simulation
    public void startRealTimeTimer() {
        if (realTimeTimer != null) {
            realTimeTimer.cancel();
        }
        realTime = 0;
        realTimeTimer = new Timer("realTimeTimer", true);
        realTimeTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                realTime++;
                updateToolBarRealTime(realTime);
            }
        }, 0, UPDATE_REAL_TIME_PERIOD);
    }

    // Stops the timer to update the real time of the simulation
    public void stopRealTimeTimer() {
        if (realTimeTimer != null) {
            realTimeTimer.cancel();
            realTimeTimer = null;
        }
    }



}
