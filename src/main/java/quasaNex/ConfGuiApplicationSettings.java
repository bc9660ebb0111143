package quasaNex;

import appGui.ApplicationGui;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import cynoTor.NumberField;

import toolbars.AbstractToolBar;

/**
 * This public class represents the configuration GUI for the application configuration settings.
 */
public class ConfGuiApplicationSettings extends ConfGui {
    // Class private constants
    // Class private constants

    private static final String RESET_SETTINGS_BUTTON_TOOL_TIP =
            "Reset simulator settings to default values";


    // Class protected variables
    // Class protected variables

    // The start circuit file location panel
    protected DynamicGroupLayoutPanel circuitFileLocationGroup;

    // The combo box for circuit file location type
    protected JComboBox<ApplicationGui.CircuitFileLocationTypes> circuitFileLocationTypeComboBox;

    // The circuit file custom directory text area
    protected JTextArea customCircuitFileDirectoryTextArea;

    // The browse button
    protected AbstractToolBar.ToolBarButton browseButton;

    // The labels
    protected JLabel userHomeLocationLabel,
            simulationJarLocationLabel;

    // The other circuit settings group
    protected DynamicGroupLayoutPanel otherCircuitSettingsGroup;

    // The other circuit settings labels
    protected JLabel  zoomScaleLabel,
            gridLabel,
            autoStartLabel,
            showConnectionColorsLabel,
            defaultWidthLabel,
            defaultHeightLabel;

    // The text fields
    protected JTextField zoomScaleTextField,
                         defaultWidthTextField,
                         defaultHeightTextField;

    // The check boxes
    protected JCheckBox gridCheckBox,
            autoStartCheckBox,
            showConnectionColorsCheckBox;

    // The reset settings button
    protected AbstractToolBar.ToolBarButton resetSettingsButton;


    // Constructor method
    // Constructor method

    /**
     * This constructor class builds a new ConfGuiApplicationSettings object.
     */
    public ConfGuiApplicationSettings() {
        // Executes the superclass constructor
        super(null, true);
    }


    // Specific configuration GUI methods
    // Specific configuration GUI methods

    /**
     * This method initializes the components required for this GUI.
     */
    @Override
    protected void initComponents() {
        // Executes the superclass method
        super.initComponents();

        // Initializes the circuit file location group
        circuitFileLocationGroup = new DynamicGroupLayoutPanel(false, true, "Default location of new circuit files");
        circuitFileLocationGroup.addLabel("Location type:");

        circuitFileLocationTypeComboBox = getNewComboBox(ApplicationGui.CircuitFileLocationTypes.values());
        circuitFileLocationTypeComboBox.setToolTipText("Type of default location of new circuit files");
        circuitFileLocationTypeComboBox.setMaximumRowCount(circuitFileLocationTypeComboBox.getItemCount());
        circuitFileLocationTypeComboBox.addActionListener(event -> checkChanges());
        circuitFileLocationGroup.addHorizontalGap(5);
        circuitFileLocationGroup.addComponent(circuitFileLocationTypeComboBox);
        circuitFileLocationGroup.gotoNextLine(20);

        circuitFileLocationGroup.addLabel("User home location: ");
        circuitFileLocationGroup.addHorizontalGap(10);
        userHomeLocationLabel = new JLabel(applicationGui.getUserHomeDirectory());
        userHomeLocationLabel.setOpaque(true);
        userHomeLocationLabel.setBackground(LIGHT_YELLOW);
        circuitFileLocationGroup.addComponent(userHomeLocationLabel);
        circuitFileLocationGroup.gotoNextLine();

        circuitFileLocationGroup.addLabel("Simulator jar location: ");
        circuitFileLocationGroup.addHorizontalGap(10);
        simulationJarLocationLabel = new JLabel(applicationGui.getSimulatorJarDirectory());
        simulationJarLocationLabel.setOpaque(true);
        simulationJarLocationLabel.setBackground(LIGHT_YELLOW);
        circuitFileLocationGroup.addComponent(simulationJarLocationLabel);
        circuitFileLocationGroup.gotoNextLine();

        circuitFileLocationGroup.addLabel("Custom location:");
        browseButton = new AbstractToolBar.ToolBarButton(null, "open.png", "openDisabled.png",
                "Choose default directory to save new circuits", true);
        browseButton.addActionListener(event -> {
            JFileChooser chooser = new JFileChooser(applicationGui.getCircuitFileDirectory());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setMultiSelectionEnabled(false);
            File file = (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) ?
                                                        chooser.getSelectedFile() : null;
            if (file != null) customCircuitFileDirectoryTextArea.setText(file.getAbsolutePath());
            checkChanges();
        });
        circuitFileLocationGroup.addComponent(browseButton);

        customCircuitFileDirectoryTextArea = new AbstractGui.CheckedTextArea("", 1, 45, false, false);
        customCircuitFileDirectoryTextArea.setToolTipText(browseButton.getToolTipText());
        circuitFileLocationGroup.addComponent(createCheckedScrollPane(customCircuitFileDirectoryTextArea, 21, 30));
        getMainPanel().addComponent(circuitFileLocationGroup);
        getMainPanel().gotoNextLine();


        // Initializes the "other circuit settings" group
        otherCircuitSettingsGroup = new DynamicGroupLayoutPanel(false, true,
                "Default simulator settings of new circuit files");
        String zoomScaleLimits = "10 to 500%";
        zoomScaleLabel = new JLabel("Default zoom scale (" + zoomScaleLimits + ")");
        zoomScaleLabel.setToolTipText("Sets the default zoom scale (" + zoomScaleLimits + ")");
        otherCircuitSettingsGroup.addComponent(zoomScaleLabel);

        zoomScaleTextField = new NumberField
                (100, 10, 3, 4);
        zoomScaleTextField.setToolTipText(zoomScaleLabel.getToolTipText());
        zoomScaleTextField.getDocument().addDocumentListener(new DocumentListener() {
            // Listener methods
            @Override
            public void changedUpdate(DocumentEvent e) {
                checkChanges();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkChanges();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                checkChanges();
            }
        });
        zoomScaleTextField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        zoomScaleTextField.getActionMap().put("enter", new AbstractAction() {
            // Returns the method called when enter is pressed
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkChanges();
            }
        });
        zoomScaleTextField.addFocusListener(new FocusListener() {
            // Listener methods
            @Override
            public void focusGained(FocusEvent focusEvent) {
                // Nothing to do
            }

            @Override
            public void focusLost(FocusEvent focusEvent) {
                checkChanges();
            }
        });

        otherCircuitSettingsGroup.addHorizontalGap(10);
        otherCircuitSettingsGroup.addComponent(zoomScaleTextField);
        otherCircuitSettingsGroup.addHorizontalGap(5);
        otherCircuitSettingsGroup.addLabel("%");
        otherCircuitSettingsGroup.gotoNextLine();

        gridLabel = new JLabel("Grid visible by default");
        gridLabel.setToolTipText("Sets the default grid visibility status");
        otherCircuitSettingsGroup.addComponent(gridLabel);
        gridCheckBox = new JCheckBox();
        gridCheckBox.setToolTipText(gridLabel.getToolTipText());
        gridCheckBox.setSelected(true);
        gridCheckBox.addActionListener(event -> checkChanges());
        otherCircuitSettingsGroup.addHorizontalGap(5);
        otherCircuitSettingsGroup.addComponent(gridCheckBox);
        otherCircuitSettingsGroup.gotoNextLine();

        autoStartLabel = new JLabel("Auto start simulation by default");
        autoStartLabel.setToolTipText("Indicates whether simulation should start automatically " +
                "when the Simulation tab is selected");
        otherCircuitSettingsGroup.addComponent(autoStartLabel);
        autoStartCheckBox = new JCheckBox();
        autoStartCheckBox.setToolTipText(autoStartLabel.getToolTipText());
        autoStartCheckBox.setSelected(true);
        autoStartCheckBox.addActionListener(event -> checkChanges());
        otherCircuitSettingsGroup.addHorizontalGap(5);
        otherCircuitSettingsGroup.addComponent(autoStartCheckBox);
        otherCircuitSettingsGroup.gotoNextLine();

        showConnectionColorsLabel = new JLabel("Show the color of connections by default " +
                "(simulation may be slower)");
        showConnectionColorsLabel.setToolTipText("Indicates whether each connection should show a color " +
                "according to its value (simulation may be slower)");
        otherCircuitSettingsGroup.addComponent(showConnectionColorsLabel);
        showConnectionColorsCheckBox = new JCheckBox();
        showConnectionColorsCheckBox.setToolTipText(showConnectionColorsLabel.getToolTipText());
        showConnectionColorsCheckBox.setSelected(true);
        showConnectionColorsCheckBox.addActionListener(event -> checkChanges());
        otherCircuitSettingsGroup.addHorizontalGap(5);
        otherCircuitSettingsGroup.addComponent(showConnectionColorsCheckBox);
        otherCircuitSettingsGroup.gotoNextLine();

        String percentageLimits = "40 to 100%";
        defaultWidthLabel = new JLabel("Default width of the main simulator window " +
                "(in percentage of the primary screen width: " + percentageLimits + ")");
        defaultWidthLabel.setToolTipText("Sets the default width of the main simulator window " +
                                        "(in percentage of the primary screen width: " + percentageLimits + ")");
        otherCircuitSettingsGroup.addComponent(defaultWidthLabel);

        defaultWidthTextField = new NumberField
                (applicationGui.getDefaultMainWindowWidthPercentage(),
                        10, 3, 4);
        defaultWidthTextField.setToolTipText(defaultWidthLabel.getToolTipText());
        defaultWidthTextField.getDocument().addDocumentListener(new DocumentListener() {
            // Listener methods
            @Override
            public void changedUpdate(DocumentEvent e) {
                checkChanges();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkChanges();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                checkChanges();
            }
        });
        defaultWidthTextField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        defaultWidthTextField.getActionMap().put("enter", new AbstractAction() {
            // Returns the method called when enter is pressed
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkChanges();
            }
        });
        defaultWidthTextField.addFocusListener(new FocusListener() {
            // Listener methods
            @Override
            public void focusGained(FocusEvent focusEvent) {
                // Nothing to do
            }

            @Override
            public void focusLost(FocusEvent focusEvent) {
                checkChanges();
            }
        });

        otherCircuitSettingsGroup.addHorizontalGap(10);
        otherCircuitSettingsGroup.addComponent(defaultWidthTextField);
        otherCircuitSettingsGroup.addHorizontalGap(5);
        otherCircuitSettingsGroup.addLabel("%");
        otherCircuitSettingsGroup.gotoNextLine();

        defaultHeightLabel = new JLabel("Default height of the main simulator window " +
                "(in percentage of the primary screen height: " + percentageLimits + ")");
        defaultHeightLabel.setToolTipText("Sets the default height of the main simulator window " +
                "(in percentage of the primary screen height: " + percentageLimits + ")");
        otherCircuitSettingsGroup.addComponent(defaultHeightLabel);

        defaultHeightTextField = new NumberField
                (applicationGui.getDefaultMainWindowHeightPercentage(),
                        10, 3, 4);
        defaultHeightTextField.setToolTipText(defaultHeightLabel.getToolTipText());
        defaultHeightTextField.getDocument().addDocumentListener(new DocumentListener() {
            // Listener methods
            @Override
            public void changedUpdate(DocumentEvent e) {
                checkChanges();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                checkChanges();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                checkChanges();
            }
        });
        defaultHeightTextField.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");
        defaultHeightTextField.getActionMap().put("enter", new AbstractAction() {
            // Returns the method called when enter is pressed
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkChanges();
            }
        });
        defaultHeightTextField.addFocusListener(new FocusListener() {
            // Listener methods
            @Override
            public void focusGained(FocusEvent focusEvent) {
                // Nothing to do
            }

            @Override
            public void focusLost(FocusEvent focusEvent) {
                checkChanges();
            }
        });

        otherCircuitSettingsGroup.addHorizontalGap(10);
        otherCircuitSettingsGroup.addComponent(defaultHeightTextField);
        otherCircuitSettingsGroup.addHorizontalGap(5);
        otherCircuitSettingsGroup.addLabel("%");
        otherCircuitSettingsGroup.gotoNextLine();

        getMainPanel().addComponent(otherCircuitSettingsGroup);

        // Initializes the reset settings button
        resetSettingsButton = new AbstractToolBar.ToolBarButton("Reset settings", "reset.png", "resetDisabled.png",
                RESET_SETTINGS_BUTTON_TOOL_TIP,true);
        resetSettingsButton.addActionListener(event -> {
            applicationGui.resetSimulatorSettings();
            updateGui();
        });
        getMainPanel().gotoNextLine();
        getMainPanel().addComponent(resetSettingsButton);
    }

    /**
     * This method updates the GUI with the current element attributes.
     */
    @Override
    public void updateGui() {
        setTitle("Application settings");

        // Updates the elements of the start circuit file group
        circuitFileLocationTypeComboBox.setSelectedItem(applicationGui.getCurrentDefaultCircuitFileLocationType());
        customCircuitFileDirectoryTextArea.setText(applicationGui.getCustomCircuitFileDirectory());

        // Updates the elements of the other circuit settings group
        zoomScaleTextField.setText(String.valueOf(applicationGui.getDefaultZoomScale()));
        gridCheckBox.setSelected(applicationGui.getDefaultGridVisible());
        autoStartCheckBox.setSelected(applicationGui.getDefaultAutoStart());
        showConnectionColorsCheckBox.setSelected(applicationGui.getDefaultShowConnectionColors());
        defaultWidthTextField.setText(String.valueOf(applicationGui.getDefaultMainWindowWidthPercentage()));
        defaultHeightTextField.setText(String.valueOf(applicationGui.getDefaultMainWindowHeightPercentage()));

        // Executes the superclass method
        super.updateGui();
    }

    /**
     * This method updates the current element with the data introduced on the GUI.
     */
    @Override
    protected boolean updateElementData() {
        applicationGui.setCurrentDefaultCircuitFileLocationType(
                (ApplicationGui.CircuitFileLocationTypes)circuitFileLocationTypeComboBox.getSelectedItem());
        applicationGui.setCustomCircuitFileDirectory(customCircuitFileDirectoryTextArea.getText().trim());
        applicationGui.setDefaultZoomScale(getIntTextField(zoomScaleTextField));
        applicationGui.setDefaultGridVisible(gridCheckBox.isSelected());
        applicationGui.setDefaultAutoStart(autoStartCheckBox.isSelected());
        applicationGui.setDefaultShowConnectionColors(showConnectionColorsCheckBox.isSelected());
        applicationGui.setDefaultMainWindowWidthPercentage(getIntTextField(defaultWidthTextField));
        applicationGui.setDefaultMainWindowHeightPercentage(getIntTextField(defaultHeightTextField));

        return applicationGui.saveSimulatorConfigurationFile();
    }

    /**
     * This method returns if the default circuit file location type has changed.
     * @return True if the current circuit file location type on the GUI has changed and
     *          false otherwise.
     */
    protected boolean hasCurrentDefaultCircuitFileLocationTypeChanged() {
        return applicationGui.getCurrentDefaultCircuitFileLocationType() !=
                                (ApplicationGui.CircuitFileLocationTypes) circuitFileLocationTypeComboBox.getSelectedItem();
    }

    /**
     * This method returns if the custom circuit file directory has changed.
     * @return True if the custom circuit file directory on the GUI has changed and
     *          false otherwise.
     */
    protected boolean hasCustomCircuitFileDirectoryChanged() {
        if (applicationGui.getCustomCircuitFileDirectory() == null)
            return !customCircuitFileDirectoryTextArea.getText().trim().isEmpty();
        else return !applicationGui.getCustomCircuitFileDirectory().
                                                equals(customCircuitFileDirectoryTextArea.getText().trim());
    }

    /**
     * This method returns if the default zoom scale value has changed.
     * @return True if the default zoom scale value has changed and false otherwise.
     */
    protected boolean hasDefaultZoomScaleChanged() {
        return applicationGui.getDefaultZoomScale() != getIntTextField(zoomScaleTextField);
    }

    /**
     * This method returns if the default grid visible value has changed.
     * @return True if the default grid visible value has changed and false otherwise.
     */
    protected boolean hasDefaultGridVisibleChanged() {
        return applicationGui.getDefaultGridVisible() != gridCheckBox.isSelected();
    }

    /**
     * This method returns if the default auto start value has changed.
     * @return True if the default auto start value has changed and false otherwise.
     */
    protected boolean hasDefaultAutoStartChanged() {
        return applicationGui.getDefaultAutoStart() != autoStartCheckBox.isSelected();
    }

    /**
     * This method returns if the default show connection colors value has changed.
     * @return True if the default show connection colors value has changed and false otherwise.
     */
    protected boolean hasDefaultShowConnectionColorsChanged() {
        return applicationGui.getDefaultShowConnectionColors() != showConnectionColorsCheckBox.isSelected();
    }

    /**
     * This method returns if the default main window width percentage value has changed.
     * @return True if the default main window width percentage value has changed and false otherwise.
     */
    protected boolean hasDefaultWidthChanged() {
        return applicationGui.getDefaultMainWindowWidthPercentage() != getIntTextField(defaultWidthTextField);
    }

    /**
     * This method returns if the default main window height percentage value has changed.
     * @return True if the default main window height percentage value has changed and false otherwise.
     */
    protected boolean hasDefaultHeightChanged() {
        return applicationGui.getDefaultMainWindowHeightPercentage() != getIntTextField(defaultHeightTextField);
    }

    /**
     * This method checks the current changes on the elements of the GUI and changes the visibility and status of some
     * GUI elements when necessary. It should be called on every change on the GUI.
     */
    @Override
    public void checkChanges() {
        // Checks the custom location type section
        browseButton.setEnabled(circuitFileLocationTypeComboBox.getSelectedItem() ==
                ApplicationGui.CircuitFileLocationTypes.CUSTOM_LOCATION);
        checkChangedComponentColors(circuitFileLocationTypeComboBox, hasCurrentDefaultCircuitFileLocationTypeChanged());
        checkComponentColors(customCircuitFileDirectoryTextArea, hasCustomCircuitFileDirectoryChanged(),
                                                                    isCustomCircuitFileDirectoryValid());

        // Checks the zoom scale, the check boxes and the main window sizes
        checkComponentColors(zoomScaleTextField, hasDefaultZoomScaleChanged(),
                getApplicationController().isZoomScaleValid(getIntTextField(zoomScaleTextField)));
        checkChangedComponentColors(gridCheckBox, hasDefaultGridVisibleChanged());
        checkChangedComponentColors(autoStartCheckBox, hasDefaultAutoStartChanged());
        checkChangedComponentColors(showConnectionColorsCheckBox, hasDefaultShowConnectionColorsChanged());
        checkComponentColors(defaultWidthTextField, hasDefaultWidthChanged(),
                            applicationGui.isDefaultMainWindowWidthPercentageValid
                                                ( getIntTextField(defaultWidthTextField)));
        checkComponentColors(defaultHeightTextField, hasDefaultHeightChanged(),
                applicationGui.isDefaultMainWindowHeightPercentageValid
                                    (getIntTextField(defaultHeightTextField)));

        // Executes the superclass method
        super.checkChanges();
    }

    /**
     * This method checks if there are any changes on the current element with respect to the data on the GUI.
     * @return True if there are any changes and false otherwise.
     */
    @Override
    protected boolean areThereChanges() {
        return super.areThereChanges() ||
                hasCurrentDefaultCircuitFileLocationTypeChanged() ||
                hasCustomCircuitFileDirectoryChanged() ||
                hasDefaultZoomScaleChanged() ||
                hasDefaultGridVisibleChanged() ||
                hasDefaultAutoStartChanged() ||
                hasDefaultShowConnectionColorsChanged() ||
                hasDefaultWidthChanged() ||
                hasDefaultHeightChanged();
    }

    /**
     * This method returns if the custom circuit file directory is valid.
     * @return True if the custom circuit file directory is valid and false otherwise.
     */
    protected boolean isCustomCircuitFileDirectoryValid() {
        String pathName = customCircuitFileDirectoryTextArea.getText().trim();
        if (pathName.isEmpty()) return true;
        File file = new File(pathName);
        return file.isDirectory() && file.exists();
    }

    /**
     * This method checks if the current element is valid with respect to the data on the GUI.
     * @return True if the current element is valid and false otherwise.
     */
    @Override
    protected boolean areChangesValid() {
        return super.areChangesValid() &&
                isCustomCircuitFileDirectoryValid() &&
                getApplicationController().isZoomScaleValid(getIntTextField(zoomScaleTextField)) &&
                applicationGui.isDefaultMainWindowWidthPercentageValid
                                (getIntTextField(defaultWidthTextField)) &&
                applicationGui.isDefaultMainWindowHeightPercentageValid
                                (getIntTextField(defaultHeightTextField));
    }
}
