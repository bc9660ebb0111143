package cynoTor;

import core.ModuleWithToolBar;
import core.SimulationStatusInformation;

import events.PauseOperationEvent;
import events.StopOperationEvent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import toolbars.GuiWithSimulationToolBar;
import toolbars.SimulationToolBarModule;

/**
 * This class defines a basic GUI to be attached to a <code>ModuleWithToolBar</code>,
 * which is controlled through its <code>moduleToolBar</code>.
 */
public abstract class SimGuiModuleToolBar extends SimGuiModule implements GuiWithSimulationToolBar {
    /** Module specific toolbar */
    private SimulationToolBarModule moduleToolBar;

    // ======================================== CONSTRUCTORS ========================================

    /**
     * This constructor creates a new <code>SimGui</code> for the <code>ModuleWithToolBar</code>
     * which is passed as parameter.
     * @param module The module associated with this GUI.
     * @param horizontallyCentered indicates whether this GUI is horizontally centered.
     */
    public SimGuiModuleToolBar (ModuleWithToolBar module, boolean horizontallyCentered) {
        super (module, horizontallyCentered, false);
    }

    public SimGuiModuleToolBar (ModuleWithToolBar module) {
        this (module, true);
    }

    // ======================================== GET METHODS =========================================

    /**
     * This method returns the module associated with this GUI.
     * @return structure whose properties appear in this GUI.
     */
    @Override
    public ModuleWithToolBar getBaseModule () {
        return (ModuleWithToolBar) super.getBaseModule();
    }

    /**
     * This method creates a new toolbar specific for this type of module.
     * @return new <code>SimulationToolBarModule</code> toolbar for this type of module.
     */
    @SuppressWarnings("javadoc")
    @Override
    public abstract SimulationToolBarModule getNewSimulationToolBar ();

    /**
     * This method returns the toolbar used with this module.
     * @return toolbar associated with this module.
     */
    @Override
    public SimulationToolBarModule getSimulationToolBar () {
        return moduleToolBar;
    }

    @Override
    protected boolean hasApplyCancelPanel () {
        return true;
    }

    // ======================================= INITIALIZATIONS ======================================

    /**
     * This method initializes the GUI components.
     */
    @Override
    protected void initComponents () {
        super.initComponents ();
        // Initialize border of main panel
        getMainPanel().setBorder (BorderFactory.createTitledBorder("Information on "+getBaseModule().getName()));
        // Initialize toolbar
        moduleToolBar = getNewSimulationToolBar();
        getContentPane().add(moduleToolBar, BorderLayout.PAGE_START);
    }

    // ======================================= UPDATES ==============================================

    /**
     * This method updates the information in this GUI when the information on the module
     * it represents changes.
     */
    @Override
    public void updateGui () {
        ModuleWithToolBar module = getBaseModule();
        // Update title of border
        ((TitledBorder)getMainPanel().getBorder()).setTitle(getBaseModule().getName());
        // Update status and value of toolbar
        moduleToolBar.updateToolBarStatus (module.getSimulationStatus());
        moduleToolBar.setAutoStartSelected (module.isCurrentAutoStart());
        moduleToolBar.setSimulationMasterSelected (module.isCurrentSimulationMaster());
        // Update suspension status of this GUI
        setSuspended (module.isSuspended());
        super.updateGui();
    }

    /**
     * This method resets the information of this <code>SimGui</code> to that of its associated
     * module.
     */
    @Override
    public void cancelGuiChanges () {
        moduleToolBar.setAutoStartSelected (getBaseModule().isAutoStart());
        moduleToolBar.setSimulationMasterSelected (getBaseModule().isSimulationMaster());
        super.cancelGuiChanges();
    }

    /**
     * This method responds to the "Apply" button being pressed.
     * It updates module internal properties with the ones defined in this
     * <code>SimGuiModuleToolBar</code>.
     * @return <code>boolean</code> value indicating whether data has been successfully updated.
     */
    @Override
    public boolean updateElementData() {
        // Update the values of autoStart and simulationMaster in module with the corresponding
        // values in current moduleToolBar
        getBaseModule().setAutoStart(moduleToolBar.getAutoStartCheckBox().isSelected());
        getBaseModule().setSimulationMaster(moduleToolBar.getSimulationMasterCheckBox().isSelected());
        return super.updateElementData();
    }

    /**
     * This method is called when the simulation status of the module changes.
     * It updates the status of the toolbar accordingly and also
     * invokes method <code>checkChanges</code> to mark areas where changes have been done.
     * @param oldStatus previous simulation status.
     * @param newStatus current simulation status.
     */
    public void statusHasChanged (SimulationStatusInformation.SimulationStatus oldStatus, SimulationStatusInformation.SimulationStatus newStatus) {
        // Reset status of moduleToolBar
        moduleToolBar.updateToolBarStatus (newStatus);
        checkChanges();
    }

    /**
     * This method updates internal flags when it has become suspended or stopped suspension.
     * @param suspend <code>boolean</code> value defining whether module has become suspended.
     */
    public void setSuspended (boolean suspend) {
        moduleToolBar.setSuspended(suspend);
    }

    @Override
    public boolean isStandby () {
        return getBaseModule().isStandby();
    }

    /**
     * This method checks changes done in this <code>SimGuiModuleToolBar</code>
     * with respect to its associated module.
     */
    @Override
    public void checkChanges () {
        // Check changes in this SimGuiModuleToolBar
        ModuleWithToolBar module = getBaseModule();
        JCheckBox autoStartCheckBox = moduleToolBar.getAutoStartCheckBox();
        JCheckBox simulationMasterCheckBox = moduleToolBar.getSimulationMasterCheckBox();
        // Check changes in autoStart
        module.setCurrentAutoStart(autoStartCheckBox.isSelected());
        autoStartCheckBox.setOpaque(autoStartCheckBox.isSelected()!= module.isAutoStart());
        checkChangedComponentColors(autoStartCheckBox, autoStartCheckBox.isSelected()!= module.isAutoStart());
        // Check changes in simulationMaster property
        module.setCurrentSimulationMaster(simulationMasterCheckBox.isSelected());
        simulationMasterCheckBox.setOpaque(simulationMasterCheckBox.isSelected() != module.isSimulationMaster());
        checkChangedComponentColors(simulationMasterCheckBox, simulationMasterCheckBox.isSelected() != module.isSimulationMaster());
        // Refresh simulationStatusTablePanel dispayed elsewhere in ApplicationGui
        applicationGui.getSimulationStatusTablePanel().refreshModule(getBaseModule());
        // Check changes in extensions of this module later on the event dispatch thread
        SwingUtilities.invokeLater(() -> {
            super.checkChanges();
        });
    }

    /**
     * This method detects changes done in this <code>SimGuiModuleToolBar</code>.
     * @return <code>boolean</code> value indicating whether there are unapplied changes.
     */
    @Override
    public boolean areThereChanges() {
        // There should not be changes if autoStart property of this SimGuiModuleToolBar is as that of the module
        boolean changedAutoStart = getBaseModule().isAutoStart() != moduleToolBar.getAutoStartCheckBox().isSelected();
        // Check change in simulationMaster property
        boolean changedSimulationMaster = getBaseModule().isSimulationMaster() != moduleToolBar.getSimulationMasterCheckBox().isSelected();
        return changedAutoStart || changedSimulationMaster || super.areThereChanges();
    }

    /**
     * This method is called when the module is to be started.
     * If the module is paused or stepping, then it is resumed; otherwise it is restarted.
     * If the module is the current simulation master, the other modules with toolbar
     * are started or resumed as well.
     */
    @Override
    public void startAction () {
        // Get the module associated to this simGui
        ModuleWithToolBar module = getBaseModule();
        // If module is paused or stepping, resume it
        if (module.isPaused() || module.isStepping()) {
            // Resume the other modules if this module is the simulation master
            if (module.isCurrentSimulationMaster())
                getApplicationController().resumeModulesWithToolBar(module);
            // Resume infolding of events in this module
            module.startModuleWithToolBar(true);
        }
        // If module is stopped at the moment
        else {
            // Start the other modules if this module is the simulation master
            if (module.isCurrentSimulationMaster())
                getApplicationController().startModulesWithToolBar (module);
            // Start infolding of events in this module
            module.restartElement(true);
        }
    }

    /**
     * This method pauses the simulation if the pause/step button shows "Pause";
     * otherwise it runs one step.
     */
    public void pauseStepAction (ActionEvent evt) {
        if (getSimulationToolBar().getPauseStepButton().getName().equals("Pause"))
            pauseSimulation ();
        else
            stepSimulation ();
    }

    /**
     * This method runs this module one step.
     */
    public void stepSimulation () {
        getBaseModule().setSingleStepMode (true);
        startAction();
    }

    /**
     * This method sends a pause request to the module associated with this GUI.
     */
    public void pauseSimulation () {
        ModuleWithToolBar module = getBaseModule();
        module.sendRequest(new PauseOperationEvent(module, null));
    }

    /**
     * This method is called in response to a press on the stop button by the toolBar
     * attached to this module.
     * It sends a stop request to the module and, if the module is the current simulation master,
     * stops the other modules with toolbar.
     * @param evt action event associated with the <b>Stop</b> button in toolbar.
     */
    @Override
    public void stopAction(ActionEvent evt) {
        ModuleWithToolBar module = getBaseModule();
        // Request the module to stop
        module.sendRequest(new StopOperationEvent(module, null));
        // If this module is the simulation master, the other modules are also stopped
        if (getBaseModule().isCurrentSimulationMaster())
            getApplicationController().stopModulesWithToolBar(module);
    }

    /**
     * This method is called in response to a press on the reset button by the toolBar
     * attached to this module. It causes the reset of the module.
     * @param evt action event associated to the reset button in toolbar.
     */
    @Override
    public void resetAction (ActionEvent evt) {
        getBaseModule().restartElement(false);
    }
}
