package cynoTor;

import core.AbstractGui;
import core.Globals;
import core.ModuleExtension;
import core.ModuleWithSimGui;

import java.util.Vector;

/**
 * This class extends <code>AbstractGui</code> in such a way that it can be used by a basic module.
 */
public abstract class SimGuiModule extends AbstractGui {

    // ======================================== CONSTRUCTORS ========================================

    public SimGuiModule (ModuleWithSimGui module, boolean horizontallyCentered, boolean centeredWhenResizing) {
        super (module, false, horizontallyCentered, centeredWhenResizing);
    }

    public SimGuiModule (ModuleWithSimGui module) {
        this (module, true, true);
    }

    // ========================================= GET METHODS ========================================

    /**
     * This method returns the module associated to this GUI.
     * @return <code>ModuleWithSimGui</code> module associated with this GUI.
     */
    public ModuleWithSimGui getBaseModule () {
        return (ModuleWithSimGui) getBaseElement();
    }

    // ======================================= INITIALIZATIONS ======================================

    /**
     * This method initializes the GUI components.
     */
    @Override
    protected void initComponents () {
        super.initComponents ();
        // Initialize extension GUI components
        Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
        if (extensionVector!=null) {
            for (ModuleExtension extension : extensionVector)
                extension.initExtensionSimComponents(this);
        }
    }

    /**
     * This method updates the absolute location of this <code>SimGui</code> from the relative
     * location stored in its module.
     */
    public void updateAbsoluteLocation () {
        // Update relative location w.r.t. screen
        setAbsoluteLocation (getBaseModule().getSimGuiXRelative(), getBaseModule().getSimGuiYRelative(), false);
    }

    /**
     * This method updates the visibility of this <code>SimGui</code> during simulation.
     * @param becomeVisible indicates whether this <code>SimGui</code> will become visible during simulation.
     */
    public void setVisibleInSimulation (boolean becomeVisible) {
        getBaseModule().setSimGuiVisibleInSimulation(becomeVisible);
    }

    /**
     * This method updates the visibility of this <code>SimGui</code>.
     * In simulation mode the visibility during simulation is also recorded in the module.
     * @param becomeVisible indicates whether this <code>SimGui</code> will become visible.
     */
    @Override
    public void setVisible (boolean becomeVisible) {
        if (getApplicationController().getApplicationMode() == Globals.ApplicationMode.SIMULATION)
            setVisibleInSimulation (becomeVisible);
        super.setVisible (becomeVisible);
    }

    /**
     * This method makes invisible but does not actually close this <code>SimGui</code>.
     */
    public void closeSimGui () {
        super.setVisible (false);
    }

    // ======================================= UPDATES ==============================================

    /**
     * This method updates the information in this GUI when the information on the module
     * it represents changes.
     */
    @Override
    public void updateGui () {
        // Update title of this SimGui
        setTitle (getBaseModule().getName ());
        // Update absolute location of this SimGui
        updateAbsoluteLocation ();
        // Update extension GUI components
        Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
        if (extensionVector!=null) {
            for (ModuleExtension extension : extensionVector)
                extension.updateExtensionSimGui();
        }
        super.updateGui();
        // ... and refresh GuiComponents
        refreshGuiComponents (true);
    }

    /**
     * This method refreshes the components displayed in this GUI.
     * This method should be extended in subclasses.
     */
    public void refreshGuiComponents (boolean fullRefresh) {
        // Does nothing in this class - it should be extended in subclasses
    }

    /**
     * This method resets the information of this <code>SimGui</code> to that of its associated
     * module.
     */
    @Override
    public void cancelGuiChanges () {
        // Update extension GUI components
        Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
        if (extensionVector!=null) {
            for (ModuleExtension extension : extensionVector)
                extension.cancelExtensionSimGuiChanges();
        }
    }

    /**
     * This method initializes this <code>SimGui</code> upon starting the simulation.
     * It initializes the contents of the displayed panels.
     */
    public void resetSimGui () {
        // Update extension GUI components
        Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
        if (extensionVector!=null) {
            for (ModuleExtension extension : extensionVector)
                extension.resetExtensionSimGui();
        }
    }

    /**
     * This method updates the module data with the values in this GUI.
     * @return <code>boolean</code> value indicating whether data has been successfully updated.
     */
    @Override
    protected boolean updateElementData () {
        Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
        if (extensionVector!=null) {
            for (ModuleExtension extension : extensionVector)
                extension.updateExtensionSimData();
        }
        return super.updateElementData();
    }

    /**
     * This method checks changes done in this <code>SimGui</code>.
     */
    @Override
    public void checkChanges () {
        Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
        if (extensionVector!=null) {
            for (ModuleExtension extension : extensionVector)
                extension.checkExtensionSimChanges();
        }
        super.checkChanges();
    }

    /**
     * This method detects changes done in this <code>SimGui</code>.
     * @return <code>boolean</code> value indicating whether there are unapplied changes.
     */
    @Override
    protected boolean areThereChanges () {
        boolean extensionsChanged = false;
        Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
        if (extensionVector!=null) {
            for (ModuleExtension extension : extensionVector)
                extensionsChanged = extensionsChanged || extension.areThereExtensionSimChanges();
        }
        return super.areThereChanges() || extensionsChanged;
    }

    /**
     * This method checks if the changes introduced in this <code>SimGui</code> are valid.
     * @return <code>boolean</code> value indicating whether the changes in this GUI and
     * in its extensions are valid.
     */
    @Override
    protected boolean areChangesValid () {
        boolean extensionChangesValid = true;
        Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
        if (extensionVector!=null) {
            for (ModuleExtension extension : extensionVector)
                extensionChangesValid = extensionChangesValid && extension.areExtensionSimChangesValid();
        }
        return super.areChangesValid() && extensionChangesValid;
    }
}
