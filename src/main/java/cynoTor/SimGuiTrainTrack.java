/*
 * Builds the train track's panel of inputs and outputs and links it to the module through small
 * accessors. initComponents creates every widget array, so it must run before any accessor is
 * called. Outputs driven by the module (LCD text, slider positions and leds) are queued on the
 * Swing event thread with invokeLater and applied in the order they were called. Inputs are read
 * at once: getSliderValue reads a slider directly. The button getters pack the state of a row of
 * buttons into an int, with the first button in bit 0.
 */
package cynoTor;

import core.AbstractGui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

import modules.ModuleTrainTrack;

import toolbars.SimulationToolBarModule;

/**
 * Simulation window of the train track: two LCDs with a pad of 16 buttons around them, two speed sliders,
 * a directional pad, push buttons, toggle buttons and leds. The track itself is drawn by its own window.
 */
public class SimGuiTrainTrack extends SimGuiModuleToolBar {

  protected static final String START_TRAIN_TRACK_BUTTON_TOOL_TIP = "Start train track";

  protected static final String RESTART_TRAIN_TRACK_BUTTON_TOOL_TIP = "Restart train track";

  protected static final String RESUME_TRAIN_TRACK_BUTTON_TOOL_TIP = "Resume train track";

  protected static final String STEP_TRAIN_TRACK_BUTTON_TOOL_TIP = "Step train track";

  protected static final String PAUSE_TRAIN_TRACK_BUTTON_TOOL_TIP = "Pause train track";

  protected static final String STOP_TRAIN_TRACK_BUTTON_TOOL_TIP = "Stop train track";

  protected static final String RESET_TRAIN_TRACK_BUTTON_TOOL_TIP = "Reset train track";

  /** Number of buttons in a row, of push buttons, of toggle buttons and of leds (one byte) */
  private static final int N_BITS = 8;

  /** Highest speed of a slider, in each direction */
  private static final int MAX_SLIDER_SPEED = 3;

  /** Number of characters shown by an LCD */
  private static final int LCD_COLUMNS = 16;

  /** Background colour of the LCDs */
  private static final Color LCD_COLOR = new Color(190, 220, 170);

  /** Arrows of the directional pad, from bit 0: up, left, right, down (the odd cells of a 3x3 grid) */
  private static final int[] ARROWS = {SwingConstants.NORTH, SwingConstants.WEST, SwingConstants.EAST, SwingConstants.SOUTH};

  private JTextField[] lcds;

  private JSlider[] sliders;

  private JButton[] padButtons;

  private JButton[] arrowButtons;

  private JButton[] pushButtons;

  private JToggleButton[] toggleButtons;

  private JRadioButton[] leds;

  public SimGuiTrainTrack(ModuleTrainTrack module) {
    super(module);
  }

  @Override
  public ModuleTrainTrack getBaseModule() {
    return (ModuleTrainTrack) super.getBaseModule();
  }

  @Override
  public SimulationToolBarModule getNewSimulationToolBar() {
    return new SimulationToolBarModule
      (this, START_TRAIN_TRACK_BUTTON_TOOL_TIP,
       RESTART_TRAIN_TRACK_BUTTON_TOOL_TIP,
       STOP_TRAIN_TRACK_BUTTON_TOOL_TIP,
       RESET_TRAIN_TRACK_BUTTON_TOOL_TIP,
       STEP_TRAIN_TRACK_BUTTON_TOOL_TIP,
       PAUSE_TRAIN_TRACK_BUTTON_TOOL_TIP,
       RESUME_TRAIN_TRACK_BUTTON_TOOL_TIP);
  }

  @Override
  protected void initComponents() {
    super.initComponents();

    // LCDs between the two rows of the button pad (lower byte above, upper byte below)
    lcds = new JTextField[2];
    // One array of 16 holds both pad rows. The first buttonRow call fills indices 0 to 7 and the
    // second fills 8 to 15, which lets the byte getters read it at offsets 0 and N_BITS.
    padButtons = new JButton[2 * N_BITS];
    JPanel lcdPanel = new JPanel(new GridLayout(0, 1));
    lcdPanel.add(buttonRow(padButtons, 0, JButton::new));
    for (int i = 0; i < lcds.length; i++) {
      lcds[i] = new JTextField(LCD_COLUMNS);
      lcds[i].setEditable(false);
      lcds[i].setBackground(LCD_COLOR);
      lcds[i].setFont(new Font(Font.MONOSPACED, Font.BOLD, realSize(14)));
      lcdPanel.add(lcds[i]);
    }
    lcdPanel.add(buttonRow(padButtons, N_BITS, JButton::new));

    sliders = new JSlider[2];
    for (int i = 0; i < sliders.length; i++) {
      // Integer speeds run from -3 to 3, starting at 0; snapping to ticks of 1 leaves only those
      // seven positions.
      sliders[i] = new JSlider(-MAX_SLIDER_SPEED, MAX_SLIDER_SPEED, 0);
      sliders[i].setMajorTickSpacing(1);
      sliders[i].setSnapToTicks(true);
      sliders[i].setPaintTicks(true);
      sliders[i].setPaintLabels(true);
    }

    JPanel arrowPanel = new JPanel(new GridLayout(3, 3));
    arrowButtons = new JButton[ARROWS.length];
    // Even cells (the corners and the centre) get empty labels, and odd cells get the arrow at
    // index cell / 2. For example, cell 5, the middle of the right column, gets ARROWS[2], the
    // east arrow.
    for (int cell = 0; cell < 9; cell++)
      arrowPanel.add(cell % 2 == 0 ? new JLabel() : (arrowButtons[cell / 2] = new BasicArrowButton(ARROWS[cell / 2])));

    JPanel buttonsPanel = new JPanel(new GridLayout(0, 1));
    pushButtons = new JButton[N_BITS];
    buttonsPanel.add(buttonRow(pushButtons, 0, JButton::new));
    toggleButtons = new JToggleButton[N_BITS];
    buttonsPanel.add(buttonRow(toggleButtons, 0, JToggleButton::new));
    leds = new JRadioButton[N_BITS];
    buttonsPanel.add(buttonRow(leds, 0, () -> {
      JRadioButton led = new JRadioButton();
      // A plain DefaultButtonModel, unlike the radio button's own toggle model, does not select
      // the button on a click, so a led changes only through setLedsValue. The gray icon shows off
      // and the red icon shows on.
      led.setModel(new DefaultButtonModel());
      led.setIcon(AbstractGui.DotColorIcons.getImageIcon(AbstractGui.GRAY));
      led.setSelectedIcon(AbstractGui.DotColorIcons.getImageIcon(AbstractGui.RED));
      return led;
    }));

    getMainPanel().addComponent(lcdPanel);
    getMainPanel().gotoNextLine();
    getMainPanel().addComponent(sliders[0]);
    getMainPanel().addComponent(sliders[1]);
    getMainPanel().gotoNextLine();
    getMainPanel().addComponent(arrowPanel);
    getMainPanel().addComponent(buttonsPanel);
  }

  /**
   * Creates a row of one byte of buttons, numbered from <code>first</code>, kept in <code>buttons</code>.
   */
  private static <B extends AbstractButton> JPanel buttonRow(B[] buttons, int first, Supplier<B> newButton) {
    // One line with as many columns as buttons. Each button is labelled with its own index, so the
    // second pad row shows 8 to 15.
    JPanel row = new JPanel(new GridLayout(1, 0));
    for (int i = first; i < first + N_BITS; i++) {
      buttons[i] = newButton.get();
      buttons[i].setText(String.valueOf(i));
      buttons[i].setMargin(new Insets(2, 2, 2, 2));
      buttons[i].setFocusable(false);
      row.add(buttons[i]);
    }
    return row;
  }

  /**
   * Gets the buttons pressed or selected as bits, <code>buttons[first]</code> in bit 0.
   */
  private static int getButtonsValue(AbstractButton[] buttons, int first, int n) {
    int value = 0;
    for (int i = n - 1; i >= 0; i--)
      value = value << 1 | (buttons[first + i].getModel().isPressed() || buttons[first + i].isSelected() ? 1 : 0);
    return value;
  }

  @Override
  public void resetSimGui() {
    super.resetSimGui();
    // Both LCDs are cleared and all leds turned off through the same queued setters, so this runs
    // after anything already queued.
    for (int i = 0; i < lcds.length; i++)
      clearLcd(i);
    setLedsValue(0);
  }

  public void clearLcd(int lcd) {
    SwingUtilities.invokeLater(() -> lcds[lcd].setText(""));
  }

  public void writeCharOnLcd(int lcd, char c) {
    // Appends one character. The field keeps all of its text; LCD_COLUMNS only sets the field's
    // width.
    SwingUtilities.invokeLater(() -> lcds[lcd].setText(lcds[lcd].getText() + c));
  }

  public void setSliderValue(int slider, int value) {
    SwingUtilities.invokeLater(() -> sliders[slider].setValue(value));
  }

  public int getSliderValue(int slider) {
    // Read directly rather than through the event queue, so a setSliderValue that is still queued
    // is not seen yet.
    return sliders[slider].getValue();
  }

  public int getButtonPadLowerByteValue() {
    return getButtonsValue(padButtons, 0, N_BITS);
  }

  public int getButtonPadUpperByteValue() {
    return getButtonsValue(padButtons, N_BITS, N_BITS);
  }

  public int getDirectionalPadValue() {
    // Four bits in the order of ARROWS: up in bit 0, then left, right and down.
    return getButtonsValue(arrowButtons, 0, arrowButtons.length);
  }

  public int getPushButtonsValue() {
    return getButtonsValue(pushButtons, 0, N_BITS);
  }

  public int getToggleButtonsValue() {
    return getButtonsValue(toggleButtons, 0, N_BITS);
  }

  public void setLedsValue(int value) {
    SwingUtilities.invokeLater(() -> {
      for (int i = 0; i < leds.length; i++)
        leds[i].setSelected((value >> i & 1) != 0);
    });
  }
}
