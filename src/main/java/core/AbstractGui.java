package core;

import appGui.ApplicationGui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import cynoTor.NumberField;

/** 
 * Abstract base class for all GUIs
 * 
 * This class is not intented to hold data but just the common infrastructure
 * used by all GUIs. Nevertheless, it contains generic data types used by different GUIs.
 *
 */
public abstract class AbstractGui extends JDialog implements Globals {
    
    
    ///////////////////////////
    // Constants
    ///////////////////////////        


    // CONSTANTS: Generic condition strings

    public final static String DECIMAL_RADIX = "Decimal";
    public final static String HEXADECIMAL_RADIX = "Hexadecimal";
    
    
    ///////////////////////////
    // Constants
    ///////////////////////////


    // CONSTANTS: Colors and color enums     

    /** Default gui background color */
    public final static Color BACKGROUND_GRAY = new Color(240, 240, 240);

    /** Color for selected row */
    public final static Color SELECTED_ROW_COLOR = new Color(210, 255, 210);

    // Basic colors
    
    /** String with the default color, for colors configurations **/
    public final static String DEFAULT_COLOR = "Default";

    /** String constant for red color configurations. */
    public final static String RED = "Red";

    /** String constant for orange color configurations. */
    public final static String ORANGE = "Orange";

    /** String constant for pink color configurations. */
    public final static String PINK = "Pink";

    /** String constant for green color configurations. */
    public final static String GREEN = "Green";

    /** String constant for yellow color configurations. */
    public final static String YELLOW = "Yellow";

    /** String constant for blue color configurations. */
    public final static String BLUE = "Blue";

    /** String constant for cyan color configurations. */
    public final static String CYAN = "Cyan";

    /** String constant for magenta color configurations. */
    public final static String MAGENTA = "Magenta";

    /** String constant for white color configurations. */
    public final static String WHITE = "White";

    /** String constant for light gray color configurations. */
    public final static String LIGHT_GRAY = "Light Gray";

    /** String constant for gray color configurations. */
    public final static String GRAY = "Gray";

    /** String constant for dark gray color configurations. */
    public final static String DARK_GRAY = "Dark Gray";

    /** String constant for black color configurations. */
    public final static String BLACK = "Black";
    
        /** Basic colors of the application */
    public enum BasicColors {

        // Constant colors enum
        COLOR_RED(RED),
        COLOR_ORANGE(ORANGE),
        COLOR_PINK(PINK),
        COLOR_GREEN(GREEN),
        COLOR_YELLOW(YELLOW),
        COLOR_BLUE(BLUE),
        COLOR_CYAN(CYAN),
        COLOR_MAGENTA(MAGENTA),
        COLOR_WHITE(WHITE),
        COLOR_LIGHT_GRAY(LIGHT_GRAY),
        COLOR_GRAY(GRAY),
        COLOR_DARK_GRAY(DARK_GRAY),
        COLOR_BLACK(BLACK);

        // Enum properties        
        private String colorName;
        /**
         * The first entry, DEFAULT_COLOR, has no enum constant of its own; getColor maps it to
         * null.
         */
        private final static String[] colorArray = {DEFAULT_COLOR, RED, ORANGE, PINK, GREEN, YELLOW, 
            BLUE, CYAN, MAGENTA, WHITE, LIGHT_GRAY, GRAY,
            DARK_GRAY, BLACK};

        // Constructor
        BasicColors(String colorName) {
            this.colorName = colorName;
        }

        // Enum access methods
        public String getColorName() {
            return colorName;
        }

        /**
         * The same array instance is returned to every caller, so any change made through it is
         * seen by all of them.
         */
        public static String[] getColorArray() {            
            return colorArray;
        }

        public static Color getColor(String colorName) {
            // A switch on a null String throws NullPointerException, so callers must pass a
            // non-null name.
            switch (colorName) {
                case DEFAULT_COLOR:
                    // null here means "no specific color". An unknown name also returns null, but
                    // only after an error dialog has been shown.
                    return null;
                case RED:
                    return Color.RED;
                case ORANGE:
                    return Color.ORANGE;
                case PINK:
                    return Color.PINK;
                case GREEN:
                    return Color.GREEN;
                case YELLOW:
                    return Color.YELLOW;
                case BLUE:
                    return Color.BLUE;
                case CYAN:
                    return Color.CYAN;
                case MAGENTA:
                    return Color.MAGENTA;
                case WHITE:
                    return Color.WHITE;
                case LIGHT_GRAY:
                    return Color.LIGHT_GRAY;
                case GRAY:
                    return Color.GRAY;
                case DARK_GRAY:
                    return Color.DARK_GRAY;
                case BLACK:
                    return Color.BLACK;
            }            
            showInternalErrorMessageWithBeep("BasicColors: Color not found");
            return null;
        }        
    }

 
    /** Gui dot colors and icons of the application */
    public enum DotColorIcons {

        // Constant colors enum
        DOT_RED(RED),
        DOT_GREEN(GREEN),
        DOT_YELLOW(YELLOW),
        DOT_BLUE(BLUE),
        DOT_MAGENTA(MAGENTA),
        DOT_GRAY(GRAY),
        DOT_BLACK(BLACK),
        /**
         * BLACK_WHITE is declared further down the outer class. It is a compile-time constant, so
         * using it here before its declaration is allowed.
         */
        DOT_BLACK_WHITE(BLACK_WHITE);

        // Enum properties        
        private String colorName;
        private ImageIcon colorIcon;
        private final static String[] colorArray = {RED, GREEN, YELLOW, 
            BLUE, MAGENTA, GRAY,
            BLACK, BLACK_WHITE};

        // Constructor
        DotColorIcons(String colorName) {
            this.colorName = colorName;
            // Icons for every constant load when the enum class is first used, so the resize
            // factor must be final by then. "Black_White" gives "dots/dot_black_white-20.png".
            this.colorIcon = getFileImageIcon("dots", "dot_" + colorName.toLowerCase() + "-20.png");
        }

        // Enum access methods
        public String getColorName() {
            return colorName;
        }

        public ImageIcon getColorIcon() {
            return colorIcon;
        }

        public static String[] getColorArray() {            
            return colorArray;
        }

        public static ImageIcon getImageIcon(String colorName) {
            switch (colorName) {
                case RED:
                    return DOT_RED.getColorIcon();
                case GREEN:
                    return DOT_GREEN.getColorIcon();
                case YELLOW:
                    return DOT_YELLOW.getColorIcon();
                case BLUE:
                    return DOT_BLUE.getColorIcon();
                case MAGENTA:
                    return DOT_MAGENTA.getColorIcon();
                case GRAY:
                    return DOT_GRAY.getColorIcon();
                case BLACK:
                    return DOT_BLACK.getColorIcon();
                case BLACK_WHITE:
                    return DOT_BLACK_WHITE.getColorIcon();
            }            
            showInternalErrorMessageWithBeep("DotColorIcons: Color not found");
            return null;
        }        
    }
    
    /** Gui button colors and icons of the application */
    public enum ButtonColorIcons {

        // Constant colors enum
        BUTTON_RED(RED),
        BUTTON_GREEN(GREEN),
        BUTTON_YELLOW(YELLOW),
        BUTTON_BLUE(BLUE),
        BUTTON_MAGENTA(MAGENTA),
        BUTTON_GRAY(GRAY),
        BUTTON_BLACK(BLACK);

        // Enum properties        
        private String colorName;
        private ImageIcon colorIcon;
        private final static String[] colorArray = {RED, GREEN, YELLOW, 
            BLUE, MAGENTA, GRAY,
            BLACK};

        // Constructor
        ButtonColorIcons(String colorName) {
            this.colorName = colorName;
            // One icon per constant, e.g. "buttons/button_red-20.png"; all seven load on first use
            // of the enum.
            this.colorIcon = getFileImageIcon("buttons", "button_" + colorName.toLowerCase() + "-20.png");
        }

        // Enum access methods
        public String getColorName() {
            return colorName;
        }

        public ImageIcon getColorIcon() {
            return colorIcon;
        }

        public static String[] getColorArray() {            
            return colorArray;
        }

        public static ImageIcon getImageIcon(String colorName) {
            switch (colorName) {
                case RED:
                    return BUTTON_RED.getColorIcon();
                case GREEN:
                    return BUTTON_GREEN.getColorIcon();
                case YELLOW:
                    return BUTTON_YELLOW.getColorIcon();
                case BLUE:
                    return BUTTON_BLUE.getColorIcon();
                case MAGENTA:
                    return BUTTON_MAGENTA.getColorIcon();
                case GRAY:
                    return BUTTON_GRAY.getColorIcon();
                case BLACK:
                    return BUTTON_BLACK.getColorIcon();
            }            
            showInternalErrorMessageWithBeep("ButtonColorIcons: Color not found");
            return null;
        }        
    }

    // Bar colors constants names
    public final static String BLACK_WHITE = "Black_White";

    // Position for which to show icon    
    public final static String BAR_TOP = "top";
    public final static String BAR_RIGHT = "right";
    public final static String BAR_BOTTOM = "bottom";
    public final static String BAR_LEFT = "left";
    public final static String BAR_MIDDLE = "middle";
    
    /** Bar colors and icons of the application */
    public enum BarColorIcons {

        // Constant colors enum
        BAR_RED(RED),
        BAR_GREEN(GREEN),
        BAR_YELLOW(YELLOW),
        BAR_BLUE(BLUE),
        BAR_MAGENTA(MAGENTA),
        BAR_GRAY(GRAY),
        BAR_BLACK(BLACK),
        BAR_BLACK_WHITE(BLACK_WHITE);

        // Enum properties        
        private String colorName;
        private ImageIcon colorIconTop;
        private ImageIcon colorIconRight;
        private ImageIcon colorIconBottom;
        private ImageIcon colorIconLeft;
        private ImageIcon colorIconMiddle;
        private final static String[] colorArray = {RED, GREEN, YELLOW, 
            BLUE, MAGENTA, GRAY,
            BLACK, BLACK_WHITE};

        // Constructor
        BarColorIcons(String colorName) {
            this.colorName = colorName;
            
            // Build image icons at construction time
            this.colorIconTop = getFileImageIcon("bars", "bar_" + colorName.toLowerCase() + "_top.png");
            // Five images per color are loaded eagerly, 40 in total, e.g. "bars/bar_gray_top.png"
            // through "bars/bar_gray_middle.png".
            this.colorIconRight = getFileImageIcon("bars", "bar_" + colorName.toLowerCase() + "_right.png");
            this.colorIconBottom = getFileImageIcon("bars", "bar_" + colorName.toLowerCase() + "_bottom.png");
            this.colorIconLeft = getFileImageIcon("bars", "bar_" + colorName.toLowerCase() + "_left.png");
            this.colorIconMiddle = getFileImageIcon("bars", "bar_" + colorName.toLowerCase() + "_middle.png");
        }

        // Enum acces methods
        public String getColorName() {
            return colorName;
        }

        public ImageIcon getColorIcon(String position) {            
			// Positions must be one of the BAR_* strings; any other value shows an internal error
			// and returns null.
			switch (position) {
                case BAR_TOP:
                    return colorIconTop;
                case BAR_RIGHT:
                    return colorIconRight;
                case BAR_BOTTOM:
                    return colorIconBottom;
                case BAR_LEFT:
                    return colorIconLeft;
                case BAR_MIDDLE:
                    return colorIconMiddle;
            }            
            showInternalErrorMessageWithBeep("BarColorIcons: Position not found");
            return null;
        }

        public static String[] getColorArray() {            
            return colorArray;
        }

        public static ImageIcon getImageIcon(String colorName, String position) {
            switch (colorName) {
                case RED:
                    return BAR_RED.getColorIcon(position);
                case GREEN:
                    return BAR_GREEN.getColorIcon(position);
                case YELLOW:
                    return BAR_YELLOW.getColorIcon(position);
                case BLUE:
                    return BAR_BLUE.getColorIcon(position);
                case MAGENTA:
                    return BAR_MAGENTA.getColorIcon(position);
                case GRAY:
                    return BAR_GRAY.getColorIcon(position);
                case BLACK:
                    return BAR_BLACK.getColorIcon(position);
                case BLACK_WHITE:
                    return BAR_BLACK_WHITE.getColorIcon(position);
            }            
            showInternalErrorMessageWithBeep("BarColorIcons: Color not found");
            return null;
        }

    }
        
    
    
    // CONSTANTS: Colors for data field in dialogs
    
    public final static Color NON_CHANGED_COLOR = Color.WHITE;
    public final static Color CHANGED_COLOR = Color.YELLOW;    
    /**
     * VALID_COLOR equals NON_CHANGED_COLOR, so a valid, unchanged field looks the same as a plain
     * one.
     */
    public final static Color INVALID_COLOR = new Color(255, 150, 150);
    public final static Color VALID_COLOR = NON_CHANGED_COLOR;

    
    
    // CONSTANTS: Constants to process ENTER key
    
    public final static String ENTER_ACTION = "enter";
    
    
    

    ///////////////////////////
    // Static attributes
    ///////////////////////////

    /** Application GUI shared by all dialogs */
    public static ApplicationGui applicationGui = null;

    
    ///////////////////////////////////
    // Instance attributes
    ///////////////////////////////////

    // ATTRIBUTES: Generic attributes
    
    private Element baseElement;
    private DynamicGroupLayoutPanel mainPanel;
    
    private JPanel applyCancelPanel;
    protected JButton applyCloseButton;
    protected JButton applyButton;
    protected JButton cancelButton;
            
            
    ///////////////////////////
    // Constructor
    ///////////////////////////       
    
    /** Constructor for the abstract base class for all GUIs
     * @param element The element associated with the gui
     * @param modal Whether to build the dialog as modal
     * @param horizontallyCentered Whether to build the dialog as horizontally centered
     * @param centeredWhenResizing Whether to build the dialog as centered when resizing
     */
    public AbstractGui(Element element, boolean modal, boolean horizontallyCentered, boolean centeredWhenResizing) {
        
        // The cast picks the JDialog(Frame, boolean) constructor, since a bare null would match
        // several overloads; the dialog gets no owner window.
        super((Frame)null, modal);
        this.baseElement = element;
        
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        
        // Configure main panel and build dialog accordingly
        this.mainPanel = new DynamicGroupLayoutPanel(horizontallyCentered, false);
        // Default GridBagConstraints have zero weights and a CENTER anchor. The main panel keeps
        // its preferred size and sits centered in any extra space when the dialog is enlarged.
        if (centeredWhenResizing) {
            JPanel centeredPanel = new JPanel(new GridBagLayout());
            centeredPanel.add(mainPanel, getGridBagConstraints());
            getContentPane().add(centeredPanel, BorderLayout.CENTER);
        }
        else
            getContentPane().add(mainPanel, BorderLayout.CENTER);
        // initComponents and hasApplyCancelPanel are called from this constructor, so subclass
        // overrides run before the subclass's own field initializers and constructor body.
        initComponents();
        // This first pack also makes the dialog displayable, so getInsets returns real window
        // decoration sizes from here on.
        pack();        
    
    }
       
        
    // Accessors for the shared application GUI
    
    public ApplicationGui getApplicationGui() {
        return applicationGui;
    }
 
    public static void setApplicationGui(ApplicationGui appGui) {
        applicationGui = appGui;
    }
    
    /**
     * Requires setApplicationGui to have been called first. applicationGui is static and shared by
     * every dialog.
     */
    public ApplicationController getApplicationController() {
        return applicationGui.getApplicationController();        
    }
    
   
    protected GridBagConstraints getGridBagConstraints() {
        return new GridBagConstraints();        
    }
    
    // By default, the APPLY/CANCEL panel is not created
    protected boolean hasApplyCancelPanel() {        
        return false;
    }
    
    
    // Build main gui dialog including the basic stuff common to all gui dialogs
    protected void initComponents() {

        // This replaces the DISPOSE_ON_CLOSE set in the constructor. Closing the window only hides
        // it, so the same dialog instance and its state can be shown again.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt)  {                                                                     
                setVisible(false);                
            }
        }); 
        
        if (hasApplyCancelPanel()) {
            
            applyCloseButton = new JButton("Apply & close");
            applyCloseButton.setEnabled(false);
            applyCloseButton.addActionListener((ActionEvent) -> {
                applyCloseButtonPressed();        
            });

            applyButton = new JButton("Apply");
            applyButton.setEnabled(false);
            applyButton.addActionListener((ActionEvent) -> {                
                applyButtonPressed();        
            });            

            cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    cancelButtonPressed();
                }
            });

            applyCancelPanel = new JPanel();
            applyCancelPanel.setLayout(new BoxLayout(applyCancelPanel, BoxLayout.LINE_AXIS));
            applyCancelPanel.setBorder(BorderFactory.createEmptyBorder(realSize(10), realSize(10), realSize(10), realSize(10)));
            applyCancelPanel.add(Box.createHorizontalGlue());
            applyCancelPanel.add(applyCloseButton);
            applyCancelPanel.add(Box.createRigidArea(new RealDimension(10, 0)));            
            applyCancelPanel.add(applyButton);
            applyCancelPanel.add(Box.createRigidArea(new RealDimension(10, 0)));
            applyCancelPanel.add(cancelButton);
            
            getContentPane().add(applyCancelPanel, BorderLayout.PAGE_END);
                        
            // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Enter reach processENTERKey while focus is
            // on any component inside the main panel, not only the panel itself.
            mainPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION);
            mainPanel.getActionMap().put(ENTER_ACTION, new AbstractAction () {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    processENTERKey();        
                }
            });
            
        }

    }

    /**
     * Enter acts on the first button that is both visible and enabled, in the order Apply & close,
     * Apply, Cancel. With no apply/cancel panel the buttons are never created, so Enter does
     * nothing.
     */
    public void processENTERKey() {
        if (applyCloseButton == null)
            return;  // No apply/cancel panel, so no buttons to act on
        if (applyCloseButton.isEnabled() && applyCloseButton.isVisible())
            applyCloseButtonPressed();
        else if (applyButton.isEnabled() && applyButton.isVisible())
                applyButtonPressed();
            else if (cancelButton.isEnabled() && cancelButton.isVisible())
                cancelButtonPressed();
    }

    public void updateGui() {
        checkChanges();
        pack();  // Needed for dialog to resize if necessary AFTER the checks
    }    
    
    // Actions for buttons pressed are common ones by default, although can be overriden
    public void applyCloseButtonPressed() {                                           
        // The dialog closes only when updateElementData reports success, so an override returning
        // false keeps it open for correction.
        if(updateElementData())
            setVisible(false);                
    }
    
    public void applyButtonPressed() {                                           
        // The result is ignored here. The dialog stays open either way, and updateGui refreshes
        // the buttons for the new state.
        updateElementData();
        updateGui();                
    }                    
    
    public void cancelButtonPressed() {    
        // The first Cancel with pending changes reverts them and leaves the dialog open. Once
        // there are no changes the button reads "Close" and hides the dialog.
        if (areThereChanges())
            cancelGuiChanges();
        else            
            setVisible(false);  // Closing only when no changes                   
    }            
    
    // This must be defined in HIERARCHY
    public abstract void cancelGuiChanges();
    
    public static void setFocusOn(JComponent comp) {
        if (comp != null && comp.isVisible())
            comp.requestFocusInWindow();
    }
    
    // Returns true if the changes were valid and it has returned without exceptions
    protected boolean updateElementData() {        
        
        // Inform the applicationController that the circuit has changed via an Apply or Apply + Close button
        Element.applicationController.markCircuitChanged();
        
        // The base version always succeeds. Overrides that validate should return false to keep
        // applyCloseButtonPressed from hiding the dialog.
        return true;                
    }

    
    public DynamicGroupLayoutPanel getMainPanel() {
        return mainPanel;
    }    
    
    protected Element getBaseElement() {
        return baseElement;
    }
    
    // Checks changes before fulfilling the setVisible method
    @Override
    public void setVisible(boolean becomeVisible) {
        // Only showing triggers a refresh. Hiding skips checkChanges, so a hidden dialog keeps
        // whatever button state it last had.
        if (becomeVisible)
            updateGui(); // checkChanges plus pack
        super.setVisible(becomeVisible);
    }
    

    /**
     * Called after every edit through the document listeners and before each showing.
     * areThereChanges and areChangesValid are called several times per pass, so overrides should
     * be cheap and give the same answer on each call.
     */
    public void checkChanges() {

        // The buttons and their panel exist only when hasApplyCancelPanel returned true during
        // construction; otherwise they stay null.
        if (hasApplyCancelPanel()) {
        
            ApplicationController applicationController = Element.getApplicationController();
		
            applyCancelPanel.setVisible(shouldApplyCancelPanelBeVisible());
            // Apply & close appears only in design mode with pending changes. Without changes
            // outside design mode all three buttons are hidden, and the dialog is closed through
            // the window.
            applyCloseButton.setVisible(areThereChanges() && applicationController.isApplicationModeDesign());
            applyButton.setVisible(areThereChanges());
            applyButton.setToolTipText("Apply changes and maintain dialog open");
            cancelButton.setVisible(areThereChanges() || applicationController.isApplicationModeDesign());
            cancelButton.setText(areThereChanges() ? "Cancel" : "Close");
            cancelButton.setToolTipText(areThereChanges() ? "Cancel changes and maintain dialog open" : "Close dialog");

            // Enabled state and colors are refreshed only while there are changes. With no changes
            // the Apply buttons are hidden, and processENTERKey ignores hidden buttons.
            if (areThereChanges()) {

                applyCloseButton.setEnabled(areThereChanges() && areChangesValid());
                checkChangedComponentColors(applyCloseButton, applyCloseButton.isEnabled());                
                applyButton.setEnabled(areThereChanges() && areChangesValid());                
                checkChangedComponentColors(applyButton, applyButton.isEnabled());                
                applyCloseButton.setToolTipText(applyCloseButton.getToolTipText());

            }

            pack();          
        }
        
    }
    
    // By default, the applyCancel panel is visible when there are changes, or are in DESIGN mode
    protected boolean shouldApplyCancelPanelBeVisible() {
        return areThereChanges() || Element.getApplicationController().isApplicationModeDesign();
    }    
    

    // To be defined in concrete Guis
    // The default one is used when the dialog has no modifications
    protected boolean areThereChanges() {
        return false;        
    }
    

    // To be defined in concrete Guis
    // The default one is used when the dialog has no changes to be valid
    protected boolean areChangesValid() {
        return true;
    }
    
    // Returns a text component with a document listener to process changes
    public JTextComponent getCheckedTextComponent(JTextComponent textComponent) {

        // These callbacks run inside the document's change notification. Code reached from
        // checkChanges must not modify the same document, which Swing rejects while it is
        // notifying.
        textComponent.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                checkChanges();
                setFocusOn(textComponent);
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                checkChanges();
                setFocusOn(textComponent);
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                checkChanges();
                setFocusOn(textComponent);
            }
        });

        return textComponent;

    }


    // The same with checked text fields
    public JTextField getCheckedTextField(JTextField textField) {
        return (JTextField) getCheckedTextComponent(textField);
    }

    // Creates a checked text field with the given alignment
    public JTextField createCheckedTextField(int alignment) {
        JTextField textField = new JTextField();
        textField.setHorizontalAlignment(alignment);
        return getCheckedTextField(textField);
    }

    // Checked number fields for decimal and hexadecimal input
    public JTextField createCheckedDecimalField(int nDigits, int alignment) {
        return getCheckedTextField(new NumberField(0, 10, nDigits, alignment));
    }

    public JTextField createCheckedHexadecimalField(int nHexDigits, int alignment) {
        return getCheckedTextField(new NumberField(0, 16, nHexDigits, alignment));
    }

    // Scroll pane with component view and automatic pack() when resized
    public JScrollPane createCheckedScrollPane(Component view, int vsbPolicy, int hsbPolicy) {        
        JScrollPane scrollPane = new JScrollPane(view, vsbPolicy, hsbPolicy);
        // The viewport fires change events on scrolling as well as on view resizing, so the dialog
        // is repacked on every scroll step too.
        scrollPane.getViewport().addChangeListener((ChangeEvent) -> {
            pack();
        });
        return scrollPane;
    }
    
    // With standard vertical and horizontal politics
    public JScrollPane createCheckedScrollPane(Component view) {
        return createCheckedScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    
    // STATIC METHODS: in the more general ones, arguments give the valid state for the data the component stores
    
    public static void checkComponentColors(JComponent component, boolean condition, Color conditionTrueColor, Color conditionFalseColor) {
        component.setBackground(condition ? conditionTrueColor : conditionFalseColor);
    }

    public static void checkValidComponentColors(JComponent component, boolean validCondition) {
        checkComponentColors(component, validCondition, VALID_COLOR, INVALID_COLOR);
    }
    
    public static void checkChangedComponentColors(JComponent component, boolean changedCondition) {
        checkComponentColors(component, changedCondition, CHANGED_COLOR, NON_CHANGED_COLOR);
    }
    
    public static void checkComponentColors(JComponent component, boolean changedCondition, boolean validCondition) {
        
        // An invalid value always shows INVALID_COLOR, whatever its changed state; only valid
        // values get the changed or unchanged color.
        if (!validCondition)
            component.setBackground(INVALID_COLOR);
        else            
            checkChangedComponentColors(component, changedCondition);
        
    }   
    
    

    // Scales a size by the global resize factor
    public static int realSize(int originalSize) {
        // Worked numbers: factor 1.5 turns 10 into 15; factor 1.25 turns 10 into 12.5, which
        // rounds to 13.
        return Math.round(originalSize * Globals.getResizeFactor());
    }
    
    // Creates ImageIcon resized if required by reading the corresponding file
    public static ImageIcon getFileImageIcon(String imageFileName, boolean rescale) {
        ImageIcon imageIcon;
        // Paths are resolved from the classpath root through the system class loader, e.g.
        // "images/dots/dot_red-20.png". Each file named here must exist for the icon to load.
        imageIcon = new ImageIcon(ClassLoader.getSystemResource("images/" + imageFileName));
        // Scaling is skipped only when the factor is exactly 1 or rescale is false. Icons are
        // scaled once, with the factor in effect when they are loaded.
        if (Globals.getResizeFactor() == 1f || !rescale) {
            return imageIcon;
        }
        else
            return new ImageIcon(imageIcon.getImage().getScaledInstance(
                realSize(imageIcon.getIconWidth()), realSize(imageIcon.getIconHeight()), Image.SCALE_DEFAULT));
    }
    
    // Static version with the resize default value (true)
    public static ImageIcon getFileImageIcon(String imageFileName) {
        // A null file name gives a null icon instead of a lookup.
        return (imageFileName == null ? null : getFileImageIcon(imageFileName, true));
    }

    // Same, for a file inside a subdirectory of the images directory
    public static ImageIcon getFileImageIcon(String subdirectory, String imageFileName) {
        return (imageFileName == null ? null : getFileImageIcon(subdirectory + "/" + imageFileName));
    }



    // METHODS: Process of integer arrays for configuration combo boxes

    public static Integer [] getIntegerArray(int low, int high, int step) {

        // Worked numbers: low 2, high 10, step 3 gives 3 values (2, 5, 8); high is included only
        // when it falls on a step. step must be positive and high at least low - 1; high equal to
        // low - 1 gives an empty array.
        int numberOfIntegers = (high - low) / step + 1;
        Integer [] array = new Integer[numberOfIntegers];

        for (int i = 0; i < numberOfIntegers; i++)
            array[i] = low + i * step;

        return array;

    }

    public static Integer [] getIntegerArray(int low, int high) {
        return getIntegerArray(low, high, 1);
    }
    
    public static Integer [] getIntegerPowerOf2ArrayFactor(int factor, int maxValue) {
        
        int numberOfIntegers = 0;
        
        // factor must be positive, or this loop never ends. Worked numbers: factor 3, maxValue 20
        // gives 3, 6, 12, since 24 exceeds 20.
        while (((1 << numberOfIntegers) * factor) <= maxValue)
            numberOfIntegers++;
        
        // When factor itself exceeds maxValue, null is returned instead of an empty array.
        if (numberOfIntegers > 0) {
            
            Integer [] array = new Integer[numberOfIntegers];

            for (int i = 0; i < numberOfIntegers; i++)
                array[i] = factor * (1 << i);

            return array;
            
        }
            
        else
            return null;
        
    }
    
    public static Integer [] getIntegerPowerOf2Array(int low, int high) {

        // Exponents run from low to high inclusive, e.g. 2 and 5 give 4, 8, 16, 32. Java uses only
        // the low five bits of a shift count, so exponents must stay within 0..30.
        Integer [] array = new Integer[high - low + 1];

        for (int i = 0; i < high - low + 1; i++)
            array[i] = 1 << (i + low);

        return array;

    }

    // Powers of 2 up to 2^maxExponent, preceded by a 0
    public static Integer [] getIntegerPowerOf2ArrayWithZero(int maxExponent) {

        // Worked numbers: maxExponent 3 gives length 5, holding 0, 1, 2, 4, 8.
        Integer [] array = new Integer[maxExponent + 2];
        
        array[0] = 0;
        
        for (int i = 0; i <= maxExponent; i++)
            array[i + 1] = 1 << i;

        return array;

    }


    // METHODS: Dealing with bits and hexadecimal numbers
    
    public static int getRequiredHexadecimalDigits(int nBits) {
        // Worked numbers: 10 bits give 3 digits, 8 give 2, 1 gives 1.
        return (int) Math.ceil(nBits / 4.0);
    }
    
    // Using the Java hexadecimal values method
    public static String toHexString(int value) {
        // Negative values come out in two's complement with 8 digits, e.g. -1 gives "FFFFFFFF".
        return Integer.toHexString(value).toUpperCase();
    }

    // Appends an "H" unless optionalH is set and the value is a single decimal digit
    // Useful for showing values in input text fields
    public static String toHexString(int value, boolean optionalH) {
        // 0..9 read the same in decimal and hex, so only they may drop the H; 10 gives "AH".
        if (optionalH && value >= 0 && value <= 9)
            return toHexString(value);
        else
            return toHexString(value) + "H";
    }    
    
    // Returns a string representation of a given value with the exact number of hexadecimal digits required for nBits
    public static String toHexString(int value, int nBits) {
        
        int width = getRequiredHexadecimalDigits(nBits);
            
        String hexString = toHexString(value);
        // Worked numbers: value 5 with 12 bits gives "005". Value 0x1F with 4 bits gives "F".
        // Digits are dropped whole, so 0x1F with 3 bits also gives "F", not 7.
        int nLeadindZeroes = width - hexString.length();

        // IF the number of hexadecimal digits is smaller than nBits, some leading zeroes
        // ELSE if the number is too big, the most significant digits are dropped ensuring valid results
        if (nLeadindZeroes < 0)
            hexString = hexString.substring(-nLeadindZeroes);
        else
            for (int i = width - hexString.length(); i > 0; i--) {
                hexString = "0" + hexString;
            }
        
        return hexString;      

    }
    
    // The trailing "H" is separated by a space (like 3 H in an Assembly file)
    public static String toHexString(int value, int nBits, boolean optionalH) {
        // Worked numbers: (5, 8, true) gives "05 H", while (5, 4, true) gives just "5".
        if (optionalH && nBits <= 4 && value >= 0 && value <= 9)
            return toHexString(value, nBits);
        else
            return toHexString(value, nBits) + " H";
    }
    
    // Trying to build whenever possible an "OK" literal for a Nibble in Assembly, with optional initial zero like: 05, 0ED...
    public static String toHexLiteralString(int value) {
        String hexLiteralString = toHexString(value, true);
        char c = hexLiteralString.charAt(0);
        // A literal starting with A-F gets a leading 0 so it begins with a digit, e.g. 237 gives
        // "EDH", which becomes "0EDH".
        if (c >= 'A' && c <= 'F')  // Actually we can't start with other symbol
            return "0" + hexLiteralString;
        else
            return hexLiteralString;
    }    

    // Same with nBits
    public static String toHexLiteralString(int value, int nBits) {
        
        String hexLiteralString = toHexString(value, nBits, true);  // May be 2 H
        
        char c = hexLiteralString.charAt(0);
        if (c >= 'A' && c <= 'F')  // Actually we can't start with other symbol
            return "0" + hexLiteralString;
        else
            return hexLiteralString;

    }    
    
    // Trying to build an "OK" using all the corresponding bits from a value read with max maxBits
    public static String toHexLiteralStringMaxBits(int value, int maxBits) {
        // Keeps the low maxBits bits, e.g. -1 with 8 gives 255, shown as "0FFH". Java shifts by
        // maxBits mod 32, so maxBits 32 makes the mask 0.
        return toHexLiteralString(value & ((1 << maxBits) - 1));
    }
  
    
    // METHODS: Bits number    
    
    public static String getNBitsString(int nBits) {
        return nBits + " bit" + (nBits == 1 ? "" : "s");        
    }        
    
    
    // METHODS: Validity checks for common parsable values
    
    public static boolean isValidIntTextField(JTextField textField, int minimumValue) {
        try {
            // parseInt accepts a leading sign but no spaces; empty text counts as invalid.
            int value = Integer.parseInt(textField.getText());
            if (value < minimumValue)
                return false;
            return true;
        }
        catch (NumberFormatException e) {
            return false;            
        }        
    }

    
    public static boolean isValidIntTextField(JTextField textField, int minimumValue, int maximumValue) {
        return isValidIntTextField(textField, minimumValue, maximumValue, 10);
    }
    
    public static boolean isValidIntTextField(JTextField textField, int minimumValue, int maximumValue, int radix) {
        try {
            // With radix 16 the text must be bare digits; a trailing "H" or a "0x" prefix makes it
            // invalid.
            int value = Integer.parseInt(textField.getText(), radix);
            if (value < minimumValue || value > maximumValue)
                return false;
            return true;
        }
        catch (NumberFormatException e) {
            return false;            
        }        
    }
    

    // METHODS: Parsing of the contents of a JTextField as integers
    
    // By default decimal
    public static int getIntTextField(JTextField textField) {
        return getIntTextField(textField, 10);
    }
        
    // Robust versions of Integer.parseInt(textField.getText()) returning 0 when error    
    protected static int getIntTextField(JTextField textField, int radix) {
        try {
            return Integer.parseInt(textField.getText(), radix);
        }
        catch (NumberFormatException e) {
            // Unparsable text gives 0, the same as a real "0", so check validity first where the
            // difference matters.
            return 0;
        }        
    }

    
    // COMPOSITE COMPONENTS: Build a standard comboBox with the Enter key enabled as a form action
    // To be called instead of the constructor of JComboBox for standard ones
    public <E> JComboBox<E> getNewComboBox(E[] model) {
                
        // A null model gives an empty combo box.
        JComboBox<E> comboBox = model == null ? new JComboBox<>() : new JComboBox<>(model);
        // This WHEN_FOCUSED binding sends Enter on the focused combo box to processENTERKey.
        comboBox.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER_ACTION);
        comboBox.getActionMap().put(ENTER_ACTION, new AbstractAction () {
            @Override
            public void actionPerformed(ActionEvent evt) {
				processENTERKey(); 
			}
        });
    
        return comboBox;
        
    }
    
        // Builds the same centered combo box
    public <E> JComboBox<E> getNewCenteredComboBox(E[] model) {
        
        // The cast relies on the look-and-feel's default renderer, which is in place right after
        // creation, being a JLabel.
        JComboBox<E> comboBox = getNewComboBox(model);
        ((JLabel) comboBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        return comboBox;
        
    }      
    
        // METHODS: Multiple screen dialog management and location
    
    
    // Gets the bounds of the screen containing the given point, or null if none does
    public static Rectangle getScreenOf(int x, int y) {
        
        // Bounds are in virtual desktop coordinates; the first screen containing the point is
        // returned.
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] graphicsDevices = graphicsEnvironment.getScreenDevices();
        for (int i = 0; i < graphicsDevices.length; i++) {
            Rectangle graphicsDeviceBounds = graphicsDevices[i].getDefaultConfiguration().getBounds();
            if (graphicsDeviceBounds.contains(x, y))
                return graphicsDeviceBounds;
        }
        
        return null;
        
    }

    // X position relative to the application GUI screen
    public static int getXRelative(Window window) {
        
        // Needs applicationGui to be set. The result can be negative when the window sits left of
        // the application's screen.
        Rectangle currentScreenBounds = applicationGui.getApplicationGuiScreenBounds();
        return window.getX() - (int) currentScreenBounds.getX();

    }
    
    // Y position similar to the X one
    public static int getYRelative(Window window) {        
        Rectangle currentScreenBounds = applicationGui.getApplicationGuiScreenBounds();
        return window.getY() - (int) currentScreenBounds.getY();        
    }
    
    // Sets an absolute location based on an relative one (relative to the current screen)
    // The location is limited so that part of the dialog stays reachable in the screen;
    // after a screen change, the whole dialog is kept inside the screen
    public void setAbsoluteLocation(int xRelative, int yRelative, boolean screenHasChanged) {
                
        Rectangle currentScreenBounds = applicationGui.getApplicationGuiScreenBounds();                
        
        int screenWidth = (int) currentScreenBounds.getWidth();
        int screenHeight = (int) currentScreenBounds.getHeight();
        // The margin is three title-bar heights. With insets.top 30 it is 90, so on a 1920-wide
        // screen a 400-wide dialog keeps x between -310 and 1831.
        int minimumVisibleSide = 3 * getInsets().top;
        
        // Limiting the dialog always to keep at least minimumVisibleSide of it inside the screen
        xRelative = Math.max(minimumVisibleSide - getWidth(), Math.min(xRelative, screenWidth - minimumVisibleSide + 1));
        yRelative = Math.max(0, Math.min(yRelative, screenHeight - minimumVisibleSide + 1));
        
        // Moreover, if the screen has changed, we make sure the window is fully visible in the new one
        if (screenHasChanged) {
            
            // If the dialog is wider or taller than the screen, the outer max wins and the dialog
            // is aligned to the left or top edge.
            xRelative = Math.max(0, Math.min(xRelative, screenWidth - getWidth() + 1));  // 0 to be at the left of the current screen
            yRelative = Math.max(0, Math.min(yRelative, screenHeight - getHeight() + 1));  // 0 to be at the top of the current screen
            
        }
        
        setLocation((int) currentScreenBounds.getX() + xRelative,
                (int) currentScreenBounds.getY() + yRelative);
        
    }
    
    
    // OTHER METHODS
    
    // Returns the extension of the file name
    public static String getFileExtension(String pathname)
    {
        if (pathname == null) {
          return "";
        }

        // Only the last dot is used, e.g. "a.b.txt" gives "txt" and "name." gives "". A path with
        // no dot gives "".
        int lastIndex = pathname.lastIndexOf('.');

        if (lastIndex < 0) {
          return "";
        }
        
        
        return pathname.substring(lastIndex + 1);
    }

    
    // ERROR HANDLING METHODS FOR OPTION PANES: common code to all information

    
    // The synchronized thread one    
    private static void safeMessageDialog(final String message, final String title,
            final int messageType, final boolean beep) {

        // Beep explicitly emitted
        if (beep)
            Toolkit.getDefaultToolkit().beep();

        // On the EDT, waiting for the dialog there would block, so a helper thread shows it and
        // the caller returns at once. From other threads the call blocks until the dialog is
        // dismissed.
        if (SwingUtilities.isEventDispatchThread()) {

            // The actual displaying of the dialog must be inside a new Thread
            // anyway to prevent the EDT thread (from which we are called) of
            // being busy while the dialog is shown, preventing
            // return of the method
            new Thread(() -> {
                displayMessageDialog(message, title, messageType);
            }).start();                                 // Runs later

        } else
            // From another thread not the EDT
            displayMessageDialog(message, title, messageType);                            // Runs now

    }

    private static void displayMessageDialog(final String message,
            final String title, final int messageType) {

        try {
            // invokeAndWait runs the option pane on the EDT. With applicationGui still null the
            // pane has no parent window.
            SwingUtilities.invokeAndWait(() -> {
                JOptionPane.showMessageDialog(
                        applicationGui, message, title, messageType);
            });
        } catch (InvocationTargetException | InterruptedException e) {
            // Failures are only printed; callers never learn whether the message was shown.
            e.printStackTrace();
        }

    }

    public static void showInformationMessage(final String message, final String title) {
        safeMessageDialog(message, title, JOptionPane.INFORMATION_MESSAGE, false);                    
    }

    public static void showInformationMessageWithBeep(final String message, final String title) {
        safeMessageDialog(message, title, JOptionPane.INFORMATION_MESSAGE, true);            
    }
    
    public static void showErrorMessage(final String message, final String title) {        
        safeMessageDialog(message, title, JOptionPane.ERROR_MESSAGE, false);    
    }

    public static void showErrorMessageWithBeep(final String message, final String title) {                   
        safeMessageDialog(message, title, JOptionPane.ERROR_MESSAGE, true);        
    }      

    public static void showInternalErrorMessage(String message) {        
        safeMessageDialog(message, "Internal error", JOptionPane.ERROR_MESSAGE, false);
    }
        
    public static void showInternalErrorMessageWithBeep(String message) {        
        safeMessageDialog(message, "Internal error", JOptionPane.ERROR_MESSAGE, true);
    }        
    

    ////////////////////////////////////////////////////////////////////    
    // Extensibility 
    ////////////////////////////////////////////////////////////////////
        
    
    // STATIC INNER CLASS: A dimension scaled by the resize factor
    public static class RealDimension extends Dimension {

        public RealDimension(int width, int height) {
            // Worked numbers: with factor 1.5, (10, 0) becomes (15, 0).
            super(realSize(width), realSize(height));
        }

    }
    
    
    // UTILITARY AbstractGui-DERIVED CLASS: A text area adapted to the abstract Gui paradigm
    protected class CheckedTextArea extends JTextArea {

        /**
         * This is an inner class, so its listeners call the enclosing dialog's checkChanges and
         * processENTERKey.
         */
        public CheckedTextArea(String text, int rows, int columns,
                boolean wrap, boolean wordWrap) {

            // The same that a normal JTextArea
            super(text, rows, columns);

            // Complementary configuration
            setLineWrap(wrap);
            setWrapStyleWord(wordWrap);

            // Checks and validations
            getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent e) {
                    // Subclass text handling runs before checkChanges, so the button states
                    // reflect the processed text.
                    processTextAreaNewText();
                    checkChanges();
                    setFocusOn(CheckedTextArea.this);
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    processTextAreaNewText();
                    checkChanges();
                    setFocusOn(CheckedTextArea.this);
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    processTextAreaNewText();
                    checkChanges();
                    setFocusOn(CheckedTextArea.this);
                }
            });

			// This binding takes precedence over the text area's default Enter handling, so Enter
			// runs processTextAreaENTERKey instead of inserting a line break.
			getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
					ENTER_ACTION);
			
            getActionMap().put(ENTER_ACTION, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    processTextAreaENTERKey();
                }
            });

            addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    processTextAreaFocusLost();
                }
            });
        }

        // Extensible methods to get extended functionality
        public void processTextAreaNewText() {
        }

        public void processTextAreaENTERKey() {
            processENTERKey();
        }

        public void processTextAreaFocusLost() {
        }
        
        @Override
        public int getColumnWidth() {
            // JTextArea declares this method protected; overriding it as public makes it callable
            // from outside the class.
            return super.getColumnWidth();
        }

    }

    
}
