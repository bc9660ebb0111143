package toolbars;

import core.AbstractGui;

import extensions.memories.ModuleExtensionMemory;

import javax.swing.JTextField;

import cynoTor.SimGuiMemory;

/**
 * This class implements the toolbar of memory GUIs.
 * These GUIs display the contents of an addressable memory of a processor
 * module.
 * The toolbar is used to load, save, clear and fill the memory.
 */
public class MemoryToolBar extends AbstractToolBar {

    /**
     * Memory GUI which contains this toolbar.
     */
    private SimGuiMemory memoryGui;

    /**
     * Addressable memory associated with this toolbar.
     */
    private ModuleExtensionMemory addressableMemory;

    /**
     * Button: Load Memory from a file.
     */
    protected ToolBarButton loadButton;

    /**
     * Button: Save memory to a file.
     */
    protected ToolBarButton saveAsButton;

    /**
     * Button: Clear memory words.
     */
    protected ToolBarButton clearButton;

    /**
     * Button: Fill memory words with the same value.
     */
    protected ToolBarButton fillButton;

    /**
     * Button: Cancel the filling of memory words with the same value;
     * reset all the text fields.
     */
    protected ToolBarButton cancelButton;

    /**
     * Text field: Initial address of the memory words to be filled.
     */
    private JTextField initialAddressTextField;

    /**
     * Text field: Final address of the memory words to be filled.
     */
    private JTextField finalAddressTextField;

    /**
     * Text field: Word value to fill the memory words.
     */
    private JTextField valueTextField;

    /**
     * Creates a new toolbar for a memory GUI.
     *
     * @param gui          Memory GUI which contains this toolbar.
     * @param addrMemory Addressable memory associated with this toolbar.
     * @see SimGuiMemory
     * @see ModuleExtensionMemory
     */
    public MemoryToolBar(SimGuiMemory gui, ModuleExtensionMemory addrMemory) {
        super("Memory toolbar");
        // Init the memory data
        memoryGui = gui;
        addressableMemory = addrMemory;
        // Add the load and save as buttons
        loadButton = new ToolBarButton("Load", "open.png", "openDisabled.png", "Load memory data", true);
        loadButton.addActionListener(event -> memoryGui.loadData());
        saveAsButton = new ToolBarButton("SaveAs", "saveAs.png", "saveAsDisabled.png", "Save memory data as", true);
        saveAsButton.addActionListener(event -> memoryGui.saveData());
        addComponent(loadButton);
        addHorizontalGap(10);
        addComponent(saveAsButton);
        // Add the clear button
        clearButton = new ToolBarButton("Clear", "clear.png", "clearDisabled.png", "Clear memory data", true);
        clearButton.addActionListener(event -> {
            try {
                int initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
                int finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16);
                if (memoryGui.clearData(initialAddress, finalAddress)) {
                    valueTextField.setText("");
                    checkToolBarChanges();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Add the fill button and the cancel button
        addHorizontalGap(20);
        addComponent(clearButton);
        addHorizontalGap(10);
        fillButton = new ToolBarButton("Fill", "fill.png", "fillDisabled.png", "Fill all memory words", false);
        fillButton.addActionListener(event -> {
            try {
                int initialAddress = Integer.parseInt(initialAddressTextField.getText(), 16);
                int finalAddress = Integer.parseInt(finalAddressTextField.getText(), 16);
                int value = Integer.parseInt(valueTextField.getText(), 16);
                if (memoryGui.fillData(initialAddress, finalAddress, value, true)) {
                    valueTextField.setText("");
                    checkToolBarChanges();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        cancelButton = new ToolBarButton("Cancel", "cancel.png", "cancelDisabled.png", "Cancel fill all memory words", false);
        cancelButton.addActionListener(event -> {
            initialAddressTextField.setText("0");
            finalAddressTextField.setText(AbstractGui.toHexString(addressableMemory.getHighestAddress()));
            valueTextField.setText("");
            checkToolBarChanges();
        });
        // Add the initial and final address text fields and the value text field
        addComponent(fillButton);
        addHorizontalGap(5);
        addComponent(cancelButton);
        initialAddressTextField = memoryGui.createCheckedHexadecimalField(4, 4);
        initialAddressTextField.setToolTipText("Address of the first word to be filled");
        initialAddressTextField.setText("0");
        finalAddressTextField = memoryGui.createCheckedHexadecimalField(4, 4);
        finalAddressTextField.setToolTipText("Address of the last word to be filled");
        finalAddressTextField.setText(AbstractGui.toHexString(addressableMemory.getHighestAddress()));
        valueTextField = memoryGui.createCheckedHexadecimalField(4, 4);
        valueTextField.setToolTipText("Value to fill the words");
        valueTextField.setText("");
        addLabel("Fill words from address:");
        addHorizontalGap(5);
        addComponent(initialAddressTextField);
        addHorizontalGap(1);
        addLabel("H");
        addHorizontalGap(10);
        addLabel("to address:");
        addHorizontalGap(5);
        addComponent(finalAddressTextField);
        addHorizontalGap(1);
        addLabel("H");
        addHorizontalGap(10);
        addLabel("with word value:");
        addHorizontalGap(5);
        addComponent(valueTextField);
        addHorizontalGap(1);
        addLabel("H");
    }

    /**
     * Updates the text fields of this toolbar to the sizes of the associated memory
     * and resets their contents.
     */
    public void updateGui() {
        initialAddressTextField.setColumns(AbstractGui.getRequiredHexadecimalDigits(addressableMemory.getAddressNBits()));
        finalAddressTextField.setColumns(AbstractGui.getRequiredHexadecimalDigits(addressableMemory.getAddressNBits()));
        valueTextField.setColumns(AbstractGui.getRequiredHexadecimalDigits(addressableMemory.getWordNBits()));
        initialAddressTextField.setText("0");
        finalAddressTextField.setText(AbstractGui.toHexString(addressableMemory.getHighestAddress()));
        valueTextField.setText("");
    }

    /**
     * Resets the text fields of this toolbar to their default values.
     */
    public void resetSimGui() {
        initialAddressTextField.setText("0");
        finalAddressTextField.setText(AbstractGui.toHexString(addressableMemory.getHighestAddress()));
        valueTextField.setText("");
    }

    /**
     * Checks toolbar changes.
     *
     * @see AbstractToolBar#checkToolBarChanges()
     */
    @Override
    public void checkToolBarChanges() {
        boolean initialAddressChanged = !initialAddressTextField.getText().equals("0");
        boolean finalAddressChanged = !finalAddressTextField.getText().toUpperCase().equals(AbstractGui.toHexString(addressableMemory.getHighestAddress()));
        boolean valueChanged = !valueTextField.getText().equals("");
        int initialAddress;
        try {
            initialAddress = Integer.parseInt(initialAddressTextField.getText(),16);
        } catch (Exception e) {
            initialAddress = -1;
        }
        int finalAddress;
        try {
            finalAddress = Integer.parseInt(finalAddressTextField.getText(),16);
        } catch (Exception e) {
            finalAddress = -1;
        }
        int nParts = addressableMemory.getNWordParts();
        boolean initialAddressValid = AbstractGui.isValidIntTextField(initialAddressTextField,0,finalAddress,16) && ((initialAddress % nParts) == 0);
        boolean finalAddressValid = AbstractGui.isValidIntTextField(finalAddressTextField,initialAddress,addressableMemory.getHighestAddress(),16) && ((finalAddress % nParts) == (nParts - 1));
        boolean valueValid = AbstractGui.isValidIntTextField(valueTextField,0,(1 << addressableMemory.getWordNBits()) - 1,16);
        AbstractGui.checkComponentColors(initialAddressTextField, initialAddressChanged, initialAddressValid);
        AbstractGui.checkComponentColors(finalAddressTextField, finalAddressChanged, finalAddressValid);
        AbstractGui.checkComponentColors(valueTextField, valueChanged, valueValid);
        fillButton.setEnabled(areThereChanges() && areChangesValid());
        cancelButton.setEnabled(areThereChanges());
    }

    /**
     * Returns whether there are changes in the toolbar.
     *
     * @return <CODE>true</CODE> if there are changes in the toolbar.
     */
    protected boolean areThereChanges() {
        boolean initialAddressChanged = !initialAddressTextField.getText().equals("0");
        boolean finalAddressChanged = !finalAddressTextField.getText().toUpperCase().equals(AbstractGui.toHexString(addressableMemory.getHighestAddress()));
        boolean valueChanged = !valueTextField.getText().equals("");
        return initialAddressChanged || finalAddressChanged || valueChanged;
    }

    /**
     * Returns whether the toolbar changes are valid.
     * The toolbar changes must be valid in order to be applicable,
     * for instance, the address and value text fields must have correct values.
     *
     * @return <CODE>true</CODE> if the toolbar changes are valid.
     */
    protected boolean areChangesValid() {
        int initialAddress;
        try {
            initialAddress = Integer.parseInt(initialAddressTextField.getText(),16);
        } catch (Exception e) {
            initialAddress = -1;
        }
        int finalAddress;
        try {
            finalAddress = Integer.parseInt(finalAddressTextField.getText(),16);
        } catch (Exception e) {
            finalAddress = -1;
        }
        int nParts = addressableMemory.getNWordParts();
        boolean initialAddressValid = AbstractGui.isValidIntTextField(initialAddressTextField,0,finalAddress,16) && ((initialAddress % nParts) == 0);
        boolean finalAddressValid = AbstractGui.isValidIntTextField(finalAddressTextField,initialAddress,addressableMemory.getHighestAddress(),16) && ((finalAddress % nParts) == (nParts - 1));
        boolean valueValid = !valueTextField.getText().equals("") &&
                AbstractGui.isValidIntTextField(valueTextField,0,(1 << addressableMemory.getWordNBits()) - 1,16);
        return initialAddressValid && finalAddressValid && valueValid;
    }

}
