package toolbars;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.SimulationStatusInformation;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This class implements the simulation toolbar, which shows the simulation status
 * and the buttons to control the simulation.
 *
 * @see AbstractToolBar
 */
public abstract class SimulationToolBar extends AutoStartToolBar implements SimulationStatusInformation {
	
	public static final String STATUS_TOOL_TIP = "Simulation status";
	public static final String SIMULATION_TOOLBAR_NAME = "Simulation toolbar";
	public static final String SUSPENDED_NAME = "SUSPENDED";
	protected static final String START_BUTTON_NAME = "Start";
	protected static final String RESTART_BUTTON_NAME = "Restart";
	
	
	
	/**
	 * Reference to the simulation GUI containing this toolbar.
	 */
	protected GuiWithSimulationToolBar simGuiWithToolBar;

	/**
	 * Label to show the status of the simulation.
	 */
	protected JLabel statusLabel;
	
	/**
	 * Button to start or restart the simulation.
	 *
	 * @see SimulationStatusInformation
	 */
	protected ToolBarButton startButton;
	
	/**
	 * Button to stop the simulation.
	 * 
	 * @see SimulationStatusInformation
	 */
	protected ToolBarButton stopButton;
	
	/**
	 * Button to reset the simulator.
	 *
	 * @see SimulationStatusInformation
	 */
	protected ToolBarButton resetButton;

	/**
	 * Tool tip text for the start button.
	 */
	protected String startButtonToolTip;

	/**
	 * Tool tip text for the restart button.
	 */
	protected String restartButtonToolTip;
	
	/**
	 * Tool tip text for the stop button.
	 */
	protected String stopButtonToolTip;
	
	/**
	 * Tool tip text for the reset button.
	 */
	protected String resetButtonToolTip;
	
	
	
	/**
	 * Creates the simulation toolbar.
	 *
	 * @param gui Reference to the simulation GUI containing this toolbar.
	 * @param startToolTip Tool tip text for the start button.
	 * @param restartToolTip Tool tip text for the restart button.
	 * @param stopToolTip Tool tip text for the stop button.
	 * @param resetToolTip Tool tip text for the reset button.
	 */
	public SimulationToolBar(GuiWithSimulationToolBar gui, String startToolTip,
							 String restartToolTip, String stopToolTip, String resetToolTip) {

		// Create the simulation toolbar
		super(SIMULATION_TOOLBAR_NAME);
		// Init the remaining data
		simGuiWithToolBar = gui;
		startButtonToolTip = startToolTip;
		restartButtonToolTip = restartToolTip;
		stopButtonToolTip = stopToolTip;
		resetButtonToolTip = resetToolTip;

	}

	protected void initStatusAndStartToolBarComponents(DynamicGroupLayoutPanel containerGroup,
													   SimulationStatus initialStatus) {
		statusLabel = new JLabel();
		statusLabel.setPreferredSize(new AbstractGui.RealDimension(70, 30));
		statusLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		statusLabel.setToolTipText(STATUS_TOOL_TIP);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setOpaque(true);
		statusLabel.setText(initialStatus.getText());
		statusLabel.setBackground(initialStatus.getColor());		
		startButton = new ToolBarButton(START_BUTTON_NAME,"start.png","startDisabled.png", startButtonToolTip, false);
		startButton.addActionListener(event -> getSimGuiWithToolBar().startAction());
		containerGroup.addComponent(statusLabel);
		containerGroup.addHorizontalGap(20);
		containerGroup.addComponent(startButton, 50);
	}

	protected void initStopAndResetToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
		stopButton = new ToolBarButton("Stop","stop.png","stopDisabled.png", stopButtonToolTip, false);
		resetButton = new ToolBarButton("Reset", "reset.png", "resetDisabled.png", resetButtonToolTip, false);
		containerGroup.addHorizontalGap(5);
		containerGroup.addComponent(stopButton);
		containerGroup.addHorizontalGap(20);
		containerGroup.addComponent(resetButton);
		stopButton.addActionListener(event -> getSimGuiWithToolBar().stopAction(event));
		resetButton.addActionListener(event -> getSimGuiWithToolBar().resetAction(event));
	}

	@Override
	public void checkToolBarChanges() {
		simGuiWithToolBar.checkChanges();
	}

	/**
	 * Returns the simulation GUI containing this toolbar.
	 *
	 * @return The simulation GUI containing this toolbar.
	 * @see GuiWithSimulationToolBar
	 */
	public GuiWithSimulationToolBar getSimGuiWithToolBar() {
		return simGuiWithToolBar;
	}
	
	/**
	 * Returns the button to start or restart the simulation.
	 *
	 * @return The button to start or restart the simulation.
	 * @see SimulationStatusInformation
	 */
	public ToolBarButton getStartButton() {
		return startButton;
	}

	/**
	 * Returns the button to stop simulation.
	 *
	 * @return The button to stop simulation.
	 * @see SimulationStatusInformation
	 */
	public ToolBarButton getStopButton() {
		return stopButton;
	}

	/**
	 * Returns the button to reset the simulator.
	 *
	 * @return The button to reset the simulator.
	 * @see SimulationStatusInformation
	 */
	public ToolBarButton getResetButton() {
		return resetButton;
	}
	
	// Update the status of the toolbar buttons when the status changes
	public void updateToolBarStatus(SimulationStatus status) {
		statusLabel.setText(status.getText());
		statusLabel.setBackground(status.getColor());
		setupStartButton(status);
		autoStartLabel.setEnabled(simGuiWithToolBar.isStandby());
		autoStartCheckBox.setEnabled(simGuiWithToolBar.isStandby());
		switch (status) {
			case NOT_READY: // => disable stop button; enable reset button unless all buttons must be disabled
				stopButton.setEnabled(false);
				resetButton.setEnabled(!shouldDisableAllButtons());
				break;
			case READY: // => disable stop and reset buttons
				stopButton.setEnabled(false);
				resetButton.setEnabled(false);
				break;
			case STOPPED: // => enable reset button
				stopButton.setEnabled(false);
				resetButton.setEnabled(true);
				break;
			case RUNNING: // => enable stop button
				stopButton.setEnabled(true);
				resetButton.setEnabled(false);
				break;
			case STEPPING: // => enable stop button
				stopButton.setEnabled(true);
				resetButton.setEnabled(false);
				break;
			case WAITING: // => enable stop button
				stopButton.setEnabled(true);
				resetButton.setEnabled(false);
				break;
			case PAUSED: // => enable stop button
				stopButton.setEnabled(true);
				resetButton.setEnabled(false);
				break;
		}
	}
	
	public void setupStartButton(SimulationStatus status) {
		switch (status) {
			case NOT_READY: // => disable start button
				setStartButtonToStartMode(startButtonToolTip, false);
				break;
			case READY: // => enable start button
				setStartButtonToStartMode(startButtonToolTip, true);
				break;
			case STOPPED: // => change to restart button mode
				setStartButtonToRestartMode(restartButtonToolTip, true);
				break;
			case RUNNING: // => disable start button
				setStartButtonToStartMode(startButtonToolTip, false);
				break;
			case STEPPING: // => disable start button
				setStartButtonToStartMode(startButtonToolTip, false);
				break;
			case WAITING: // => disable start button
				setStartButtonToStartMode(startButtonToolTip, false);
				break;
			case PAUSED: // => change to start button mode
				setStartButtonToStartMode(startButtonToolTip, true);
				break;
		}
	}

	public void setStartButtonToStartMode(String toolTip, boolean enabled) {
		startButton.setup(START_BUTTON_NAME, "start.png", "startDisabled.png",
				toolTip, enabled);
	}

	public void setStartButtonToRestartMode(String toolTip, boolean enabled) {
		startButton.setup(RESTART_BUTTON_NAME, "restart.png", "restartDisabled.png",
				toolTip, enabled);
	}

	/**
	 * Returns <CODE>true</CODE> if all buttons in the toolbar must be disabled.
	 *
	 * @return <CODE>true</CODE> if all buttons in the toolbar must be disabled.
	 */
	public boolean shouldDisableAllButtons() {
		return !simGuiWithToolBar.getApplicationController().isSimulationRunning();
	}


	/**
	 * Disables all components in the toolbar.
	 */
	public void disableAllComponents() {
		startButton.setEnabled(false);
		stopButton.setEnabled(false);
		resetButton.setEnabled(false);
		autoStartLabel.setEnabled(false);
		autoStartCheckBox.setEnabled(false);
	}

}
