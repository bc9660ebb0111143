/*
 * Builds and drives the configuration dialog of a Module. It has a module group (name, an optional
 * delay field and an optional number-of-bits combo) and a pins group (a pin list with per-pin
 * start-bit and fixed-status editors). Pending pin edits live in three arrays parallel to pins:
 * updateGui(int) loads them, the combo listeners write them at selectedPinIndex, checkChanges,
 * areThereChanges and the list renderer compare them, and updateElementData writes them back.
 * initComponents must run before updateGui, and updateGui before any pin is shown, because the
 * renderer and listeners index those arrays. Each stage also forwards to every ModuleExtension of
 * the module.
 */
package quasaNex;

import connections.Connection;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Module;
import core.ModuleExtension;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import pins.Pin;
import pins.Pin.FixedStatus;

public class ConfGuiModule extends ConfGui {

    /**
     * Keys shared by the pin list's InputMap and ActionMap. The arrow keys are bound to them so
     * that UP and DOWN move selectedPinIndex and refresh the pin editors, not only the list
     * selection.
     */
    protected static final String UP_ACTION = "scroll_up";
    protected static final String DOWN_ACTION = "scroll_down";
    /**
     * Upper bound for the pin list's visible row count, used as min(this, pin count): 25 pins show
     * 10 rows with a scrollbar, 4 pins show 4.
     */
    protected static final int MAX_PINS_LIST_ROWS = 10;

    protected DynamicGroupLayoutPanel moduleGroup;

    protected JTextArea nameTextArea;
    protected JTextField moduleDelayTextField;
    protected JComboBox<Integer> numberOfBitsComboBox;

    protected DynamicGroupLayoutPanel pinsGroup;

    protected JList<String> pinsList;
    protected JScrollPane pinsScrollPane;

    protected JLabel pinNumberOfBitsLabel;
    protected JTextField pinNumberOfBitsTextField;

    protected JLabel pinFixedLabel;
    protected JComboBox<Pin.FixedStatus> pinFixedComboBox;

    protected JLabel pinFirstBitLabel;
    protected JComboBox<Integer> pinFirstBitComboBox;

    protected JLabel connectionFirstBitLabel;
    protected JComboBox<Integer> connectionFirstBitComboBox;

    /**
     * Pins as read by the last updateGui(int); null until then, which areThereChanges and
     * isNewElementNBitsValid guard against.
     */
    protected Pin[] pins;
    /**
     * Index into pins and the three pending arrays for the pin shown in the editors. It must match
     * the list selection, because updateGuiWithSelectedPin finds the pin by the list's value but
     * reads the arrays by this index.
     */
    protected int selectedPinIndex = 0;
    protected Pin selectedPin = null;
    protected Connection selectedPinConnection = null;

    /**
     * Pending start-pin bit, start-connection bit and fixed status, one entry per pin at the same
     * index as pins. Edits survive switching pins until updateGui(int) rebuilds the arrays from
     * the pins.
     */
    protected int[] pinFirstBitArray;
    protected int[] connectionFirstBitArray;
    protected Pin.FixedStatus[] pinFixedArray;

    public ConfGuiModule(Module module) {
        super(module, true);
    }

    public Module getBaseModule() {
        return (Module) getBaseElement();
    }

    public DynamicGroupLayoutPanel getModuleGroup() {
        return moduleGroup;
    }

    @Override
    protected void initComponents() {

        super.initComponents();
        final Module module = getBaseModule();

        moduleGroup = new DynamicGroupLayoutPanel(false, true, "Module");

        nameTextArea = new AbstractGui.CheckedTextArea("", 1, 20, false, false);
        moduleGroup.addLabel("Name");
        moduleGroup.addComponent(createCheckedScrollPane(nameTextArea, 21, 30));

        // moduleDelayTextField is created only here, so every later use sits behind the same
        // canChangeModuleDelay check.
        if (module.canChangeModuleDelay()) {
            moduleDelayTextField = createCheckedDecimalField(6, 4);
            moduleGroup.gotoNextLine();
            moduleGroup.addLabel("Delay");
            moduleGroup.addComponent(moduleDelayTextField);
            moduleGroup.addLabel("(simulation time units)");
        }

        // numberOfBitsComboBox exists only when this holds, so getSelectedNumberOfBits and
        // hasNumberOfBitsChanged may only be called under the same check.
        if (module.canChangeElementNBits()) {
            numberOfBitsComboBox = getNewCenteredComboBox(module.getNumberOfBitsIntegerArray());
            numberOfBitsComboBox.addActionListener((ActionEvent event) -> {
                // Selections made while the combo lacks focus, such as ones set from code, return
                // early, so the extensions are told only of bit counts chosen in the combo itself.
                if (!numberOfBitsComboBox.isFocusOwner()) {
                    return;
                }
                selectedNumberOfBitsHasChanged(getSelectedNumberOfBits());
                checkChanges();
            });
            moduleGroup.gotoNextLine();
            moduleGroup.addLabel("Number of " + module.getNBitsName());
            moduleGroup.addComponent(numberOfBitsComboBox);
        }

        // ENTER key bound on the module group
        moduleGroup.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        // Because the binding uses WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, Enter typed in any field
        // inside the module group reaches processENTERKey.
        moduleGroup.getActionMap().put("enter", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                processENTERKey();
            }
        });

        getMainPanel().addComponent(moduleGroup);

        // --- PINS ---
        pinsGroup = new DynamicGroupLayoutPanel(false, true, "Pins");

        pinsList = new JList<>();
        pinsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pinsList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                // The click has already moved the list selection, so the index is read back from
                // the list. Focus then returns to the list so the WHEN_FOCUSED arrow bindings stay
                // active.
                selectedPinIndex = pinsList.getSelectedIndex();
                checkPinsListSelectionChanges();
                setFocusOn(pinsList);
            }
        });

        // Custom UP/DOWN actions to move through the pins list
        pinsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), UP_ACTION);
        pinsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), DOWN_ACTION);

        pinsList.getActionMap().put(UP_ACTION, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Stops at the first pin. The list selection is set from selectedPinIndex so the
                // two stay equal.
                if (selectedPinIndex > 0) {
                    selectedPinIndex--;
                    pinsList.setSelectedIndex(selectedPinIndex);
                    checkPinsListSelectionChanges();
                }
            }
        });

        pinsList.getActionMap().put(DOWN_ACTION, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Stops at the last pin: with 5 pins, DOWN at index 4 does nothing.
                if (selectedPinIndex < module.getPinCount() - 1) {
                    selectedPinIndex++;
                    pinsList.setSelectedIndex(selectedPinIndex);
                    checkPinsListSelectionChanges();
                }
            }
        });

        // Colours each row from the pending arrays at the row index, so the arrays must be as long
        // as the list. The invalid case wins over the changed case: with 8 bits selected, a
        // pending connection start bit of 8 exceeds 7 and the row gets INVALID_COLOR, darker when
        // selected.
        pinsList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (module.canChangeElementNBits() && connectionFirstBitArray[index] > getSelectedNumberOfBits() - 1) {
                    // The Connection start bit of the pin is beyond the selected number of bits
                    setBackground(isSelected ? INVALID_COLOR.darker() : INVALID_COLOR);
                } else if (pins[index].hasAnyChange(pinFirstBitArray[index],
                        connectionFirstBitArray[index], pinFixedArray[index])) {
                    setBackground(isSelected ? CHANGED_COLOR.darker() : CHANGED_COLOR);
                } else {
                    setBackground(isSelected ? SELECTED_ROW_COLOR : NON_CHANGED_COLOR);
                }
                return c;
            }
        });

        pinsScrollPane = new JScrollPane(pinsList);

        // Fixed height for the pins list
        pinsGroup.addComponent(pinsScrollPane, 300);

        pinNumberOfBitsLabel = new JLabel();
        pinNumberOfBitsTextField = new JTextField();
        // Read-only display of the selected pin's bit count, refreshed by
        // updateGuiWithSelectedPin.
        pinNumberOfBitsTextField.setEditable(false);
        pinNumberOfBitsTextField.setHorizontalAlignment(JFormattedTextField.RIGHT);
        pinsGroup.gotoNextLine();
        pinsGroup.addComponent(pinNumberOfBitsLabel);
        pinsGroup.addComponent(pinNumberOfBitsTextField, 30);

        // Only shown for weak/none pins and only enabled when they have no connection
        pinFixedLabel = new JLabel("Fixed to");
        pinFixedComboBox = getNewCenteredComboBox(FixedStatus.values());
        pinFixedComboBox.addActionListener((ActionEvent event) -> {
            // Stores into the pending entry of whichever pin is selected. When
            // updateGuiWithSelectedPin sets the combo from that entry, the same value is written
            // back.
            pinFixedArray[selectedPinIndex] = (FixedStatus) pinFixedComboBox.getSelectedItem();
            checkChanges();
        });
        pinsGroup.addHorizontalSeparator();
        pinsGroup.addComponent(pinFixedLabel);
        pinsGroup.addComponent(pinFixedComboBox);

        pinFirstBitLabel = new JLabel();
        // Items start at 0, so each item's index equals its value. updateGuiWithSelectedPin relies
        // on this when it selects the stored bit through setSelectedIndex.
        pinFirstBitComboBox = getNewCenteredComboBox(getIntegerArray(0, 31));
        pinFirstBitComboBox.addActionListener((ActionEvent event) -> {
            pinFirstBitArray[selectedPinIndex] = (Integer) pinFirstBitComboBox.getSelectedItem();
            checkChanges();
        });

        connectionFirstBitLabel = new JLabel();
        // Holds only the item 0 until updateGuiWithSelectedPin replaces the model with 0 up to the
        // shown pin's bit count minus one.
        connectionFirstBitComboBox = getNewCenteredComboBox(new Integer[]{0});
        ((JLabel) connectionFirstBitComboBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        connectionFirstBitComboBox.addActionListener((ActionEvent event) -> {
            connectionFirstBitArray[selectedPinIndex] = (Integer) connectionFirstBitComboBox.getSelectedItem();
            checkChanges();
        });
        pinsGroup.gotoNextLine();
        pinsGroup.addComponent(pinFirstBitLabel);
        pinsGroup.addComponent(pinFirstBitComboBox);
        pinsGroup.gotoNextLine();
        pinsGroup.addComponent(connectionFirstBitLabel);
        pinsGroup.addComponent(connectionFirstBitComboBox);

        // Without the line break the pins group is added on the same row as the module group.
        if (!areModuleAndPinsGroupSideBySide()) {
            getMainPanel().gotoNextLine();
        }

        getMainPanel().addComponent(pinsGroup);

        // EXTENSIONS
        Vector<ModuleExtension> extensionVector = module.getExtensionVector();
        // A null vector means no extensions; otherwise each one adds its components after both
        // groups are placed, receiving this dialog.
        if (extensionVector != null) {
            for (ModuleExtension extension : extensionVector) {
                extension.initExtensionConfComponents(this);
            }
        }
    }

    /**
     * Layout hook read once in initComponents; returning true keeps the pins group beside the
     * module group.
     */
    public boolean areModuleAndPinsGroupSideBySide() {
        return false;
    }

    @Override
    public void updateGui() {
        // Always shows the first pin. Extensions refresh after the module fields and pins are
        // loaded.
        setTitle(getBaseModule().getName() + " configuration");
        updateGui(0);
        // EXTENSIONS
        Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
        if (extensionVector != null) {
            for (ModuleExtension extension : extensionVector) {
                extension.updateExtensionConfGui();
            }
        }
    }

    /**
     * Reloads all fields from the module and discards pending pin edits by rebuilding the three
     * arrays. selPinIndex is clamped to the last pin, so 7 with 5 pins becomes 4.
     */
    public void updateGui(int selPinIndex) {

        final Module module = getBaseModule();

        nameTextArea.setText(module.getName());
        if (getBaseModule().canChangeModuleDelay()) {
            moduleDelayTextField.setText(String.valueOf(module.getPersistentModuleDelay()));
        }
        if (getBaseModule().canChangeElementNBits()) {
            numberOfBitsComboBox.setSelectedItem(getBaseModule().getElementNBits());
        }

        pins = module.getPins();
        String[] pinsNames = new String[pins.length];
        pinFirstBitArray = new int[pins.length];
        connectionFirstBitArray = new int[pins.length];
        pinFixedArray = new FixedStatus[pins.length];
        // Each pending entry starts equal to the pin's current state, so no pin counts as changed
        // right after loading.
        for (int i = 0; i < pins.length; i++) {
            pinsNames[i] = pins[i].getName();
            pinFirstBitArray[i] = pins[i].getStartPinBit();
            connectionFirstBitArray[i] = pins[i].getStartConnectionBit();
            pinFixedArray[i] = pins[i].getCurrentFixedStatus();
        }

        pinsList.setListData(pinsNames);
        pinsList.setVisibleRowCount(Math.min(MAX_PINS_LIST_ROWS, module.getPinCount()));

        selectedPinIndex = selPinIndex;
        // Clamp the selection to the last pin
        if (selectedPinIndex > pinsList.getModel().getSize() - 1) {
            selectedPinIndex = pinsList.getModel().getSize() - 1;
        }
        // The list must be selected before updateGuiWithSelectedPin, which looks up the pin from
        // the list's selected value.
        pinsList.setSelectedIndex(selectedPinIndex);
        updateGuiWithSelectedPin();

        setFocusOn(pinsList);

        setAbsoluteLocation(0, 0, false);

        // The base class update runs last, once the fields, arrays and editors are loaded.
        super.updateGui();

    }

    /**
     * Finds the pin by the list's selected name through getPinByName, caches it and its connection
     * for checkChanges, and loads the editors from the pending arrays at selectedPinIndex.
     */
    public void updateGuiWithSelectedPin() {
        String selectedPinName = pinsList.getSelectedValue();
        selectedPin = getBaseModule().getPinByName(selectedPinName);
        selectedPinConnection = selectedPin.getConnection();
        pinNumberOfBitsLabel.setText("No. of bits of pin " + selectedPinName);
        pinNumberOfBitsTextField.setText(String.valueOf(selectedPin.getElementNBits()));
        boolean noneOrWeak = !selectedPin.isMaximumStrengthStrong();
        pinFixedLabel.setVisible(noneOrWeak); // only visible if the pin's maximum strength is not strong
        pinFixedComboBox.setVisible(noneOrWeak);
        // Strong pins hide the combo. Other pins show it but can edit it only when they have no
        // connection.
        pinFixedComboBox.setEnabled(noneOrWeak && selectedPinConnection == null); // 'pin' has no connection
        // For strong pins the hidden combo is left alone, so no value is written into their
        // pending entry.
        if (!selectedPin.isMaximumStrengthStrong()) {
            pinFixedComboBox.setSelectedItem(pinFixedArray[selectedPinIndex]);
        }
        pinFirstBitLabel.setText("Bit 0 of pin " + selectedPinName + " connects to Connection at bit");
        pinFirstBitComboBox.setSelectedIndex(pinFirstBitArray[selectedPinIndex]);
        connectionFirstBitLabel.setText("Bit 0 of Connection connects to pin " + selectedPinName + " at bit");
        // The choices are rebuilt per pin: a 4-bit pin offers 0 to 3. The stored connection start
        // bit must lie in that range, since setSelectedIndex rejects an index past the last item.
        connectionFirstBitComboBox.setModel(new DefaultComboBoxModel<>(getIntegerArray(0, selectedPin.getElementNBits() - 1)));
        connectionFirstBitComboBox.setSelectedIndex(connectionFirstBitArray[selectedPinIndex]);

        // Resizes the dialog because the label texts change with the pin name.
        pack();
    }

    @Override
    protected boolean updateElementData() {

        final Module module = getBaseModule();

        if (hasNameChanged()) {
            // Stored trimmed, the same form hasNameChanged compares.
            module.changeName(nameTextArea.getText().trim());
        }

        if (module.canChangeModuleDelay() && hasModuleDelayChanged()) {
            module.setModuleDelay(getIntTextField(moduleDelayTextField));
        }

        if (module.canChangeElementNBits() && hasNumberOfBitsChanged()) {
            module.changeElementNBits(getSelectedNumberOfBits());
        }

        // Set the start bits of the selected pin, then update every changed pin
        selectedPin.setStartPinBit((Integer) pinFirstBitComboBox.getSelectedItem());
        selectedPin.setStartConnectionBit((Integer) connectionFirstBitComboBox.getSelectedItem());
        for (int i = 0; i < pins.length; i++) {
            if (pins[i].hasAnyChange(pinFirstBitArray[i], connectionFirstBitArray[i], pinFixedArray[i])) {
                pins[i].updatePinData(pinFirstBitArray[i], connectionFirstBitArray[i], pinFixedArray[i]);
            }
        }

        // Redraw the module figure
        module.getGraphModule().getFigModule().redraw();

        // EXTENSIONS
        Vector<ModuleExtension> extensionVector = module.getExtensionVector();
        if (extensionVector != null) {
            for (ModuleExtension extension : extensionVector) {
                extension.updateExtensionConfData();
            }
        }

        return super.updateElementData();

    }

    /**
     * Notifies the module extensions that the selected number of bits has changed.
     *
     * @param newSelectedNBits
     */
    protected void selectedNumberOfBitsHasChanged(int newSelectedNBits) {
        Vector<ModuleExtension> extensionVector = getBaseModule().getExtensionVector();
        if (extensionVector != null) {
            for (ModuleExtension extension : extensionVector) {
                extension.selectedNumberOfBitsHasChanged(newSelectedNBits);
            }
        }
    }

    protected boolean hasNameChanged() {
        // Trimmed text is compared, so leading or trailing spaces alone are not a change.
        return !getBaseModule().getName().equals(nameTextArea.getText().trim());
    }

    protected boolean hasModuleDelayChanged() {
        // Compares the persistent delay with the parsed field; only valid when
        // canChangeModuleDelay, since the field is null otherwise.
        return getBaseModule().getPersistentModuleDelay() != getIntTextField(moduleDelayTextField);
    }

    protected boolean hasNumberOfBitsChanged() {
        return getSelectedNumberOfBits() != getBaseModule().getElementNBits();
    }

    /**
     * Called after selectedPinIndex and the list selection have moved: scrolls the row into view,
     * reloads the pin editors, then recolours.
     */
    protected void checkPinsListSelectionChanges() {
        pinsList.ensureIndexIsVisible(selectedPinIndex);
        updateGuiWithSelectedPin();
        checkChanges();
    }

    @Override
    public void checkChanges() {

        final Module module = getBaseModule();

        String name = nameTextArea.getText().trim();
        // Changed when the trimmed name differs; valid only when it is non-empty.
        checkComponentColors(nameTextArea, hasNameChanged(), name.length() != 0);

        if (module.canChangeModuleDelay()) {
            checkComponentColors(moduleDelayTextField, hasModuleDelayChanged(), isValidIntTextField(moduleDelayTextField, 0));
        }

        if (module.canChangeElementNBits()) {
            checkComponentColors(numberOfBitsComboBox, hasNumberOfBitsChanged(), isNewElementNBitsValid());
            // A new bit count can turn rows invalid or valid, so the renderer must run again.
            pinsList.repaint();
        }

        // Each start bit combo is enabled only if the pin has a connection and the other one is still at 0
        pinFirstBitComboBox.setEnabled(selectedPinConnection != null && connectionFirstBitComboBox.getSelectedIndex() == 0);
        // At most one of the two start bits can be moved above 0 through the editors. With the pin
        // start bit at 3, the connection combo stays disabled until the pin start bit returns to
        // 0.
        connectionFirstBitComboBox.setEnabled(selectedPinConnection != null && pinFirstBitComboBox.getSelectedIndex() == 0);
        // Changes of the selected pin
        if (selectedPin != null) {
            if (!selectedPin.isMaximumStrengthStrong()) {
                checkChangedComponentColors(pinFixedComboBox, pinFixedArray[selectedPinIndex] != selectedPin.getCurrentFixedStatus());
            }
            checkChangedComponentColors(pinFirstBitComboBox, pinFirstBitArray[selectedPinIndex] != selectedPin.getStartPinBit());
            if (module.canChangeElementNBits()) {
                // Valid while the pending connection start bit is below the selected bit count: 7
                // passes with 8 bits, 8 does not.
                checkComponentColors(connectionFirstBitComboBox, connectionFirstBitArray[selectedPinIndex] != selectedPin.getStartConnectionBit(), connectionFirstBitArray[selectedPinIndex] < getSelectedNumberOfBits());
            }
            pinsList.repaint();
        }

        // EXTENSIONS
        Vector<ModuleExtension> extensionVector = module.getExtensionVector();
        if (extensionVector != null) {
            for (ModuleExtension extension : extensionVector) {
                extension.checkExtensionConfChanges();
            }
        }

        super.checkChanges();

    }

    @Override
    protected boolean areThereChanges() {

        boolean pinsChanged = false;
        boolean changedModuleDelay = false;
        boolean changedNBits = false;

        final Module module = getBaseModule();
        if (module.canChangeModuleDelay()) {
            changedModuleDelay = hasModuleDelayChanged();
        }
        if (module.canChangeElementNBits()) {
            changedNBits = hasNumberOfBitsChanged();
        }
        // pins may not be set yet
        if (pins != null) {
            // The loop stops at the first changed pin.
            for (int i = 0; i < pins.length; i++) {
                if (pins[i].hasAnyChange(pinFirstBitArray[i], connectionFirstBitArray[i], pinFixedArray[i])) {
                    pinsChanged = true;
                    break;
                }
            }
        }

        // EXTENSIONS
        boolean extensionsChanged = false;
        Vector<ModuleExtension> extensionVector = module.getExtensionVector();
        if (extensionVector != null) {
            for (ModuleExtension extension : extensionVector) {
                // Once one extension reports changes, the || skips the call for all later ones.
                extensionsChanged = extensionsChanged || extension.areThereExtensionConfChanges();
            }
        }

        return super.areThereChanges() || hasNameChanged() || changedModuleDelay || changedNBits || pinsChanged || extensionsChanged;
    }

    protected boolean isNewElementNBitsValid() {

        // Returns false when any pin's pending connection start bit lies past the last selected
        // bit: with 4 bits, a start bit of 4 or more fails. Returns true before pins are loaded or
        // when the bit count cannot change.
        if (pins != null && getBaseModule().canChangeElementNBits()) { // pins may not be set yet
            for (int i = 0; i < pins.length; i++) {
                if (connectionFirstBitArray[i] > getSelectedNumberOfBits() - 1) {
                    return false;
                }
            }
        }
        return true;

    }

    @Override
    protected boolean areChangesValid() {

        final Module module = getBaseModule();

        String name = nameTextArea.getText().trim();
        boolean validModuleDelay = true;
        if (module.canChangeModuleDelay()) {
            validModuleDelay = isValidIntTextField(moduleDelayTextField, 0);
        }

        // EXTENSIONS
        boolean extensionChangesValid = true;
        Vector<ModuleExtension> extensionVector = module.getExtensionVector();
        if (extensionVector != null) {
            for (ModuleExtension extension : extensionVector) {
                // The && stops asking later extensions once one reports invalid changes.
                extensionChangesValid = extensionChangesValid && extension.areExtensionConfChangesValid();
            }
        }

        // Pin start bits affect validity only through isNewElementNBitsValid.
        return super.areChangesValid() && name.length() != 0 && validModuleDelay && isNewElementNBitsValid() && extensionChangesValid;

    }

    public int getSelectedNumberOfBits() {
        // Unboxes the combo's selection. This requires canChangeElementNBits, since the combo
        // exists only then.
        return (Integer) numberOfBitsComboBox.getSelectedItem();
    }

    public JComboBox<Integer> getNumberOfBitsComboBox() {
        return numberOfBitsComboBox;
    }
}
