package toolbars;

import core.DynamicGroupLayoutPanel;
import core.ModuleWithExternalClock;
import core.SimulationStatusInformation;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import cynoTor.SimGuiModuleWithExternalClock;

/**
 * General-purpose simulation toolbar intended for {@linkplain SimGuiModuleWithExternalClock module
 * simulation GUIs subjected to a clock}.
 * 
 * <p>
 * This toolbar expands the module simulation toolbar by adding the controls to choose an internal
 * or external source for its clock. If the external clock is in use, the step by step execution is
 * disabled.
 */
public class SimulationToolBarModuleWithExternalClock extends SimulationToolBarModule {

    /**
     * Label indicating that the {@linkplain #clockSourceComboBox combo box} lists the clock source.
     */
    protected JLabel clockLabel;

    /**
     * Combo box allowing the selection of an internal or external clock source.
     * 
     * During the suspension, the clock source is disabled (as all the other components).
     */
    protected JComboBox<String> clockSourceComboBox;


    /**
     * Constructor: builds a <tt>SimulationToolBarModuleWithExternalClock</tt> for the specified
     * {@linkplain SimGuiModuleWithExternalClock module simulation GUI with external clock}.
     * 
     * @param gui
     *        The simulation GUI associated with this toolbar.
     * @param startToolTip
     *        The tool-tip of the starting button.
     * @param restartToolTip
     *        The tool-tip of the restarting button.
     * @param stopToolTip
     *        The tool-tip of the stopping button.
     * @param resetToolTip
     *        The tool-tip of the resetting button.
     * @param stepToolTip
     *        The tool-tip of the step button.
     * @param pauseToolTip
     *        The tool-tip of the pause button.
     * @param resumeToolTip
     *        The tool-tip of the resume button.
     */
    public SimulationToolBarModuleWithExternalClock(SimGuiModuleWithExternalClock gui, String startToolTip,
        String restartToolTip, String stopToolTip, String resetToolTip, String stepToolTip, String pauseToolTip,
        String resumeToolTip) {
        // The parent constructor already calls the overridden second-line init, so the clock
        // fields are set before this body runs. They must keep having no initializers, because
        // field initializers run after super() returns and would overwrite the components built
        // there.
        super(gui, startToolTip, restartToolTip, stopToolTip, resetToolTip, stepToolTip, pauseToolTip, resumeToolTip);
    }

    /**
     * Initializes the components of this toolbar sitting in its <em>second</em> line.
     * 
     * <p>
     * It adds the components to control the clock source before the parent's components.
     * 
     * @param containerGroup
     *        The group of the toolbar where the components must be added.
     * 
     * @see #initToolBarComponents(DynamicGroupLayoutPanel)
     * @see #initToolBarComponentsFirstLine(DynamicGroupLayoutPanel)
     */
    @Override
    protected void initToolBarComponentsSecondLine(DynamicGroupLayoutPanel containerGroup) {
        // Init the toolbar components
        initClockSourceToolBarComponents(containerGroup);
        // Resulting second line: clock, separator, auto-start, separator, master.
        containerGroup.addHorizontalSeparator();
        super.initToolBarComponentsSecondLine(containerGroup);
    }

    /**
     * Initializes the components to select the source of the clock within this toolbar.
     * 
     * The label describes the setting of the clock source, which is represented as a
     * {@linkplain #clockSourceComboBox combo box}.
     * 
     * @param containerGroup
     *        The panel in which the components must be added.
     * 
     * @see #initToolBarComponents(DynamicGroupLayoutPanel)
     */
    protected void initClockSourceToolBarComponents(DynamicGroupLayoutPanel containerGroup) {
        // Setup the label of the clock source panel
        clockLabel = new JLabel("Clock");
        // Set first because the combo box copies this tool-tip from the label.
        clockLabel.setToolTipText("Clock source (internal or via the clock pin)");
        // Add the clock panel label to the container
        containerGroup.addComponent(clockLabel);
        // Horizontal separator to the clock source panel
        containerGroup.addHorizontalGap(5);

        // Setup the actual model of this module
        ModuleWithExternalClock module = getSimGuiWithToolBar().getBaseModule();
        // Setup the combo box corresponding to the clock source panel
        clockSourceComboBox = getSimGuiWithToolBar().getNewCenteredComboBox(
            new String[] { "Internal", "External" });
        // The combo box has the same tool-tip of the clock label
        clockSourceComboBox.setToolTipText(clockLabel.getToolTipText());
        // The listener is not attached yet, so this initial selection does not push anything back
        // to the module. For a non-editable combo box, a value that matches neither item leaves
        // the selection unchanged.
        clockSourceComboBox.setSelectedItem(module.getClockSource());

        // Add the "user-operated" action listener
        clockSourceComboBox.addActionListener(event -> {
            // JComboBox.setSelectedItem fires an ActionEvent even from code, including from
            // setClockExternalSelected, so the comparison below is what keeps such calls from
            // reapplying a source the module already has. Any item other than "External" counts as
            // internal.
            boolean external = clockSourceComboBox.getSelectedItem().equals("External");
            // Only changes of the clock source (by the user, with the mouse or the keyboard, or by Cancel) are handled
            if (external != module.isCurrentClockExternal()) {
                // Change the clock source of the module
                module.setCurrentClockExternal(external, false);
                // Check the toolbar changes
                checkToolBarChanges();
            }
        });

        // Add the combo box to the container
        containerGroup.addComponent(clockSourceComboBox);
    }

    /**
     * Returns the combo box of this toolbar to control the clock source (either internal or
     * external).
     * 
     * @return The clock source combo box.
     */
    public JComboBox<String> getClockSourceComboBox() {
        return clockSourceComboBox;
    }

    /**
     * Flag indicating that the external clock source is selected.
     * 
     * @return {@code true} if the external clock is selected; {@code false} otherwise.
     */
    public boolean isClockExternalSelected() {
        // Reads the combo box selection, not the module's current clock; the listener brings the
        // two together whenever the selection actually changes.
        return clockSourceComboBox.getSelectedItem().equals("External");
    }

    /**
     * Selects the clock source in the combo box.
     * 
     * @param external
     *        The boolean value indicating the clock source (<tt>true</tt> is for an
     *        {@link #isClockExternalSelected() external clock source}; <tt>false</tt> for an
     *        internal clock).
     */
    public void setClockExternalSelected(boolean external) {
        // Fires the action listener, which updates the module and checks the toolbar changes only
        // when the new selection differs from the module's current clock.
        clockSourceComboBox.setSelectedItem(external ? "External" : "Internal");
    }

    /**
     * Gets the simulation GUI that is using this toolbar and providing control of an external
     * clocked module.
     * 
     * <p>
     * It overrides the parent method returning its GUI specific type.
     * 
     * @return The clocked GUI of this toolbar.
     */
    @Override
    public SimGuiModuleWithExternalClock getSimGuiWithToolBar() {
        // The constructor accepts only a SimGuiModuleWithExternalClock, so this narrower cast
        // matches the GUI passed there.
        return (SimGuiModuleWithExternalClock) super.getSimGuiWithToolBar();
    }

    /**
     * Updates the statuses of all the components of this simulation toolbar, for the specified
     * simulation status.
     * 
     * <p>
     * It expands the parent method updating the clock source label and combo box.
     * 
     * @param status
     *        The current status of the simulation.
     */
    @Override
    public void updateToolBarStatus(SimulationStatusInformation.SimulationStatus status) {
        super.updateToolBarStatus(status);

        // The clock source can be altered by the user only in a standby status
        clockLabel.setEnabled(getSimGuiWithToolBar().isStandby());
        // Uses the same standby rule as the master checkbox, so the clock source cannot change
        // while the module runs.
        clockSourceComboBox.setEnabled(getSimGuiWithToolBar().isStandby());
    }

    /**
     * Flag indicating if the step should be enabled or disabled. For this instance, the flag is
     * enabled {@linkplain ModuleWithExternalClock#isCurrentClockExternal() for an internal clock}
     * only.
     * 
     * @return {@code true} if the step should be enabled; {@code false} otherwise.
     * 
     * @see #setupPauseStepButton(SimulationStatusInformation.SimulationStatus)
     */
    @Override
    public boolean mayEnableStepComponents() {
        // With an external clock this disables the step button in READY and PAUSED and also the
        // pause button in RUNNING and WAITING.
        return !getSimGuiWithToolBar().getBaseModule().isCurrentClockExternal();
    }

    /**
     * Disables all the components of this simulation toolbar during a “suspension” period.
     * 
     * It expands the parent method by disabling also the label and the combo box of the clock
     * source.
     */
    @Override
    public void disableAllComponents() {
        super.disableAllComponents();
        clockLabel.setEnabled(false);
        // These components are enabled again only through updateToolBarStatus, which
        // setSuspended(false) calls.
        clockSourceComboBox.setEnabled(false);
    }

}
