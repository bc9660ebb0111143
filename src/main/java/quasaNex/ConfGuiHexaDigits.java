package quasaNex;

import javax.swing.JComboBox;

import modules.ModuleHexaDigits;

/**
 * This public class represents the configuration GUI for a HexaDigits module.
 */
public class ConfGuiHexaDigits extends ConfGuiModule {
    // Class private variables
    // Class private variables

    // The number of Hex digits combo box
    private JComboBox<Integer> numberOfHexaDigitsComboBox;


    // Constructor method
    // Constructor method

    /**
     * This constructor class builds a new ConfGuiHexaDigits object.
     * @param module Base host class over which this configuration GUI is defined.
     */
    public ConfGuiHexaDigits(ModuleHexaDigits module) {
        // Executes the superclass constructor
        super(module);
    }


    // Specific configuration GUI methods
    // Specific configuration GUI methods

    /**
     * This method returns the base module of the configuration GUI.
     * @return Base module of the configuration GUI.
     */
    @Override
    public ModuleHexaDigits getBaseModule() {
        return (ModuleHexaDigits) super.getBaseModule();
    }

    /**
     * This method initializes the components required for this GUI.
     */
    @Override
    protected void initComponents() {
        // Executes the superclass method
        super.initComponents();

        // Gets the number of hex digits combo box components
        ModuleHexaDigits module = getBaseModule();
        numberOfHexaDigitsComboBox = getNewCenteredComboBox(getIntegerArray
                (1, module.getMaxElementNBits()/module.getNBitsPerDigit()));
        numberOfHexaDigitsComboBox.addActionListener(event -> checkChanges());
        getModuleGroup().gotoNextLine();
        getModuleGroup().addLabel("Number of " + module.getNHexaDigitsName());
        getModuleGroup().addComponent(numberOfHexaDigitsComboBox);
    }

    /**
     * This method updates the GUI with the current element attributes.
     */
    @Override
    public void updateGui() {
        numberOfHexaDigitsComboBox.setSelectedItem(getBaseModule().getNHexaDigits());
        // Executes the superclass method
        super.updateGui();
    }

    /**
     * This method updates the current element with the data introduced on the GUI.
     */
    @Override
    protected boolean updateElementData() {
        getBaseModule().changeNHexaDigits((Integer) numberOfHexaDigitsComboBox.getSelectedItem());
        // Executes the superclass method
        return super.updateElementData();
    }

    /**
     * This method checks the current changes on the elements of the GUI and changes the visibility and status of some
     * GUI elements when necessary. It should be called on every change on the GUI.
     */
    @Override
    public void checkChanges() {
        // Checks the color of the changes and look and feel of the components of the configuration GUI
        checkChangedComponentColors(numberOfHexaDigitsComboBox, (Integer) numberOfHexaDigitsComboBox.
                                                            getSelectedItem() != getBaseModule().getNHexaDigits());

        // Executes the superclass method
        super.checkChanges();
    }

    /**
     * This method checks if there are any changes on the current element with respect to the data on the GUI.
     * @return True if there are any changes and false otherwise.
     */
    @Override
    protected boolean areThereChanges() {
        boolean changedNHexaDigits = getBaseModule().getNHexaDigits() !=
                (Integer)numberOfHexaDigitsComboBox.getSelectedItem();
        return changedNHexaDigits || super.areThereChanges();
    }
}
