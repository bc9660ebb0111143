package cynoTor;

import core.ModuleMultiClockCycleProcessor;
import core.SimulationStatusInformation;

import extensions.memories.ModuleExtensionDirectMappedCache;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import toolbars.SimulationToolBarMultiCycleProcessor;

/**
 * This class implements a graphical user interface which extends basic processor operation
 * including pause, resume and step actions.
 */
public abstract class SimGuiModuleMultiCycleProcessor extends SimGuiModuleProcessor {
    /** Panel with additional information to be displayed */
    JPanel additionalPanel;

    // ======================================== CONSTRUCTORS ========================================

    public SimGuiModuleMultiCycleProcessor (ModuleMultiClockCycleProcessor module) {
        super (module);
    }

    // ======================================== GET METHODS =========================================

    /**
     * This method returns the module associated with this GUI.
     * @return structure whose properties appear in this GUI.
     */
    @Override
    public ModuleMultiClockCycleProcessor getBaseModule () {
        return (ModuleMultiClockCycleProcessor) super.getBaseModule();
    }

    /**
     * This method returns a toolbar specific for a processor.
     * @return new <code>SimulationToolBarMultiCycleProcessor</code> toolbar for the processor.
     */
    @Override
    public SimulationToolBarMultiCycleProcessor getNewSimulationToolBar () {
        return new SimulationToolBarMultiCycleProcessor (this);
    }

    /**
     * This method returns the toolbar used with this module.
     * @return toolbar associated with this processor.
     */
    @Override
    public SimulationToolBarMultiCycleProcessor getSimulationToolBar () {
        return (SimulationToolBarMultiCycleProcessor) super.getSimulationToolBar();
    }

    // ======================================= INITIALIZATIONS ======================================

    /**
     * This method initializes the GUI components.
     */
    @Override
    protected void initComponents () {
        super.initComponents();
        // The additional, right hand side panel is added to the main panel.
        additionalPanel = getNewAdditionalPanelView();
        if (additionalPanel!=null)
            getMainPanel().add(additionalPanel, "After");
    }

    /**
     * This method returns a new additional panel which might be simulation specific and
     * appears to the right of the main panel and is displayed only when the "more" button in the toolbar
     * is pressed.
     * @return new JPanel with information displayed to the right of this GUI; returns <code>null</code>
     * if the GUI does not display such information.
     */
    public JPanel getNewAdditionalPanelView () {
        return null;
    }

    // ======================================= UPDATES ==============================================

    /**
     * This method runs this processor one step (clock cycle).
     * The step over mode flag is set to false.
     */
    @Override
    public void stepSimulation () {
        getBaseModule().setStepOverMode (false);
        super.stepSimulation();
    }

    /**
     * This method runs "step over" the next instruction until it finishes.
     * It issues a "step" request if the current instruction is something other than a subroutine call.
     */
    public void stepOverSimulation () {
        // Set step over mode if current instruction jumps to a subroutine
        getBaseModule().setStepOverMode (getBaseModule().prepareForStepOver());
        super.stepSimulation();
    }

    @Override
    public void autoStepSimulation () {
        if (getBaseModule().isStepOverMode())
            stepOverSimulation();
        else
            super.autoStepSimulation ();
    }

    public void pauseStepOverAction (ActionEvent evt) {
        if (getSimulationToolBar().getPauseStepOverButton().getName().equals("Pause"))
            pauseSimulation ();
        else
            stepOverSimulation ();
    }

    /**
     * This method displays or hides information in the <code>additionalPanel</code>
     * depending on whether button is selected or not.
     * Also, it adjusts accordingly the width of the whole <code>SimGuiModuleProcessor</code>
     * window.
     * If such panel is <code>null</code>, then nothing is done.
     * @param evt the action event child of this menu item
     * @param selected boolean value which defines the visibility of the additional panel in the GUI.
     */
    public void moreAction (ActionEvent evt, boolean selected) {
        if (additionalPanel==null)
            return;
        additionalPanel.setVisible (selected);
        int newWidth;
        // Enlarge
        if (selected)
            newWidth = getWidth() + (int)additionalPanel.getPreferredSize().getWidth();
        // Shorten
        else
            newWidth = getWidth() - (int)additionalPanel.getPreferredSize().getWidth();
        setPreferredSize (new Dimension(newWidth, getHeight()));
        // Adjust width of scroll pane used to display the program file path
        programFilePathScrollPane.setPreferredSize(new Dimension(newWidth-30, programFilePathScrollPane.getHorizontalScrollBar().isVisible()? 35 : 20));

        // Notify the cache of the change in visibility of its panel
        ModuleExtensionDirectMappedCache cache = getBaseModule().getCache();
        if (cache!=null)
            cache.cachePanelVisibilityChanged (getBaseModule().isRunning(), getBaseModule().isSuspended(), selected);
        pack();
    }

    /**
     * This method responds when simulation status changes.
     * @param oldStatus previous simulation status.
     * @param newStatus current simulation status.
     */
    @Override
    public void statusHasChanged (SimulationStatusInformation.SimulationStatus oldStatus, SimulationStatusInformation.SimulationStatus newStatus) {
        ModuleExtensionDirectMappedCache cache = getBaseModule().getCache();
        if (cache!=null && additionalPanel!=null)
            cache.controlAccessesUpdateTimer (getBaseModule().isRunning(), oldStatus != SimulationStatusInformation.SimulationStatus.PAUSED, additionalPanel.isVisible());
        super.statusHasChanged (oldStatus, newStatus);
    }

    /**
     * This method updates internal flags when it has become suspended or stopped suspension.
     * It also controls the update of statistics panel in cache memory attached to this module.
     * @param suspend <code>boolean</code> value defining whether module has become suspended.
     */
    @Override
    public void setSuspended (boolean suspend) {
        super.setSuspended(suspend);
        if (additionalPanel!=null && additionalPanel.isVisible()) {
            ModuleExtensionDirectMappedCache cache = getBaseModule().getCache();
            if (cache!=null)
                cache.setSuspended(suspend);
        }
    }
}
