package cynoTor;

import core.ModuleWithSimGui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class implements a SimGui composed by a variable number N of panels
 * composed in turn by nearby JLabels and small JComponents.
 * It can be used for example to implement a bank of buttons which receive input
 * from the user formed by N buttons / bits.
 */
public abstract class SimGuiNLabelComponentPanels extends SimGuiModule {
    /** Label component panel visible in this GUI */
    protected LabelComponentPanel[] labelComponentPanels = null;

    // ===================================== ABSTRACT METHODS ===================================

    /**
     * This method creates and format a new <code>LabelComponentPanel</code> for the specified
     * number of component.
     * @param componentIndex number of the component represented in this <code>LabelComponentPanel</code>.
     * @return correspondingly formatted <code>LabelComponentPanel</code>.
     */
    @SuppressWarnings("javadoc")
    protected abstract LabelComponentPanel getNewLabelComponentPanel (int componentIndex);

    /**
     * Defaults to one component per bit of the module element; resetState divides the element bits
     * by this count, so overrides must return a divisor of it.
     */
    protected int getNComponents () {
        return getBaseModule().getElementNBits();
    }

    // ====================================== CONSTRUCTORS ======================================

    /**
     * This constructor creates a new <code>SimGui</code> for the module which is passed as parameter.
     * @param module The module associated with this GUI.
     */
    public SimGuiNLabelComponentPanels (ModuleWithSimGui module) {
        super (module);
    }

    // ======================================= INITIALIZATIONS ==============================================

    /**
     * This method resets the information of this <code>SimGui</code> when starting a new
     * simulation.
     */
    @Override
    public void resetSimGui () {
        super.resetSimGui();
        // Panels are created lazily by updateLabelComponentPanels, so resetComponents must
        // tolerate a null array before the first GUI update.
        resetComponents();
    }

    /**
     * This method resets the information of the displayed components in each 'LabelComponentPanel'.
     */
    public void resetComponents () {
        if (labelComponentPanels!=null) {
            for (int i=0; i<labelComponentPanels.length; i++)
                labelComponentPanels[i].resetState();
        }
    }

    /**
     * This method updates this <code>SimGuiNLabelComponentPanels</code> number of components according to
     * the number of components which are currently in the represented module and their relevant data.
     */
    public void updateLabelComponentPanels () {
        int numberOfComponents = getNComponents();
        if (labelComponentPanels==null) {
            labelComponentPanels = new LabelComponentPanel[numberOfComponents];
            // Panels are created and added to the main panel from the highest index down to 0.
            for (int i=numberOfComponents-1; i>=0; i--) {
                labelComponentPanels[i] = getNewLabelComponentPanel(i);
                getMainPanel().addComponent(labelComponentPanels[i]);
            }
        }
        else if (labelComponentPanels.length<numberOfComponents) {
            // Growing keeps the existing panels as the highest-numbered ones, so they are shifted
            // to the end and renumbered.
            LabelComponentPanel[] newLabelComponentPanels = new LabelComponentPanel[numberOfComponents];
            // Copy old LabelComponentPanels to last part of new ones
            for (int i=labelComponentPanels.length-1; i>=0; i--) {
                // Example: 2 old panels and 5 components move old 0 to 3 and old 1 to 4.
                int newIndex = i-labelComponentPanels.length+numberOfComponents;
                newLabelComponentPanels[newIndex] = labelComponentPanels[i];
                newLabelComponentPanels[newIndex].changeComponentNumber(newIndex);
                // Some of these may have been hidden by an earlier shrink, so they are shown
                // again.
                newLabelComponentPanels[newIndex].setVisible(true);
            }
            // Add new LabelComponentPanels
            for (int i=numberOfComponents-1; i>=labelComponentPanels.length; i--) {
                // With the example above, i from 4 down to 2 creates new panels 2, 1 and 0.
                int newIndex = i-labelComponentPanels.length;
                newLabelComponentPanels[newIndex] = getNewLabelComponentPanel(newIndex);
                getMainPanel().addComponent(newLabelComponentPanels[newIndex]);
            }
            // Replaced only after both loops, because they read the old length.
            labelComponentPanels = newLabelComponentPanels;
        }
        else if (labelComponentPanels.length>numberOfComponents || !labelComponentPanels[numberOfComponents-1].isVisible()) {
            // Hide some panels
            for (int i=labelComponentPanels.length-1; i>=numberOfComponents; i--)
                labelComponentPanels[i].setVisible(false);
            // Reset and show the rest of old panels
            for (int i=numberOfComponents-1; i>=0; i--) {
                // Reached when there are fewer components, or the same count after a shrink left
                // the top panels hidden. Surplus panels are hidden rather than removed, so a later
                // growth can reuse them. With an equal count and all panels visible, nothing is
                // reset.
                labelComponentPanels[i].resetState();
                labelComponentPanels[i].setVisible(true);
            }
        }
    }

    // ========================================= UPDATES ============================================

    /**
     * This method updates each of the <code>LabelComponentPanel</code>s
     * to correspond to the actual contents of the module represented by this GUI.
     */
    @Override
    public void updateGui () {
        // Update button array according to current set of available components
        updateLabelComponentPanels();
        // The panel set is resized before the parent update, so that update sees the current
        // components.
        super.updateGui();
    }

    // ===================================== INTERNAL CLASS ===================================

    /**
     * This class represents a <code>JComponent</code> together with a <code>JLabel</code>
     * inside this GUI.
     */
    protected abstract class LabelComponentPanel extends JPanel {
        /** Number of component associated with this LabelComponentPanel */
        protected int componentNumber;
        /** Component represented by this ComponentLabelPanel */
        protected JComponent component;
        /** Button label */
        protected JLabel label;

        /**
         * This constructor instantiates a <code>JLabel</code> associated with the compNumber-th component
         * with a proper description as well as the corresponding <code>JComponent</code> passed as parameter.
         * @param compNumber Component number associated with this <code>LabelComponentPanel</code>
         * @param comp <code>JComponent</code> included in this <code>LabelComponentPanel</code>.
         */
        public LabelComponentPanel (int compNumber, JComponent comp) {
            this.componentNumber = compNumber;
            this.component = comp;
            // The label must exist before changeComponentNumber, since resetState writes its text.
            this.label = new JLabel();
            label.setHorizontalAlignment (JLabel.CENTER);
            changeComponentNumber (compNumber);
            this.setLayout (new BorderLayout());
            this.add (label, BorderLayout.PAGE_START);
            // Create panel in the center component to avoid being wholly transparent
            JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));
            p.add(comp);
            this.add(p, BorderLayout.CENTER);
            this.setBorder (BorderFactory.createRaisedSoftBevelBorder());
            resetState();
        }

        /**
         * This method resets the state of the component represented in this <code>LabelComponentPanel</code>.
         */
        public void resetState () {
            // Integer division gives the bits per component. Example: 8 bits in 2 components gives
            // 4, labelling component 1 as "7-4" and component 0 as "3-0".
            int componentNBits = getBaseModule().getElementNBits()/getNComponents();
            String labelText = (componentNBits>1? String.valueOf((componentNumber+1)*componentNBits-1)+"-"+String.valueOf (componentNumber*componentNBits) : String.valueOf(componentNumber));
            // A lone component gets an empty label.
            label.setText (getNComponents()==1? "":labelText);
        }

        /**
         * This method changes the number of component represented in this <code>LabelComponentPanel</code>.
         * @param compNumber Component number associated with this <code>LabelComponentPanel</code>
         */
        public void changeComponentNumber (int compNumber) {
            // Set before resetState so the label text uses the new number.
            componentNumber = compNumber;
            resetState();
        }
    }
}
