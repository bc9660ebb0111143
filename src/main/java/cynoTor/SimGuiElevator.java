/*
 * Simulates a four-floor elevator (floors 0 to 3) as a Swing window that exchanges two bit-packed
 * words with a ModuleElevator. Words coming from the module go through getUpdateMsg into
 * updateMsg, which lights the call and cabin buttons, shows the floor digit, starts or stops the
 * car and tracks the door. Car motion is a chain of delayed events: levelReached sets a
 * floor-sensor bit and, while the motor still runs, schedules levelExit, which clears that bit and
 * schedules the next levelReached. The user's buttons and door labels write straight into the
 * module's output word, which also carries the four sensor bits. lastPiso, betweenPisos,
 * motorState and delayedEvent are shared by all of these handlers.
 */
package cynoTor;

import core.AbstractGui;

import events.RunningEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import modules.ModuleElevator;

import toolbars.SimulationToolBarModule;

public class SimGuiElevator extends SimGuiModuleToolBar {


  protected static final String START_ELEVATOR_BUTTON_TOOL_TIP = "Start elevator";

  protected static final String RESTART_ELEVATOR_BUTTON_TOOL_TIP = "Restart elevator";

  protected static final String RESUME_ELEVATOR_BUTTON_TOOL_TIP = "Resume elevator";

  protected static final String STEP_ELEVATOR_BUTTON_TOOL_TIP = "Step elevator";

  protected static final String PAUSE_ELEVATOR_BUTTON_TOOL_TIP = "Pause elevator";

  protected static final String STOP_ELEVATOR_BUTTON_TOOL_TIP = "Stop elevator";

  protected static final String RESET_ELEVATOR_BUTTON_TOOL_TIP = "Reset elevator";

  /**
   * Bits of the word decoded in updateMsg: the call-button lights sit at 0x0002 to 0x0040, and the
   * cabin-button lights sit at 0x0100 to 0x0800 just below.
   */
  private final int BC_P1_DESCER = 0x0002;
  private final int BC_P2_DESCER = 0x0004;
  private final int BC_P3_DESCER = 0x0008;
  private final int BC_P0_SUBIR  = 0x0010;
  private final int BC_P1_SUBIR  = 0x0020;
  private final int BC_P2_SUBIR  = 0x0040;

  private final int BE_P0 = 0x0100;
  private final int BE_P1 = 0x0200;
  private final int BE_P2 = 0x0400;
  private final int BE_P3 = 0x0800;

  /**
   * Sensor bits of the output word. Floor n maps to 1 << (n + SENSORBASE), so floor 2 gives 1 <<
   * 14 = 0x4000, which equals SENSOR_P2.
   */
  private final int SENSOR_P0    = 0x1000;
  private final int SENSOR_P1    = 0x2000;
  private final int SENSOR_P2    = 0x4000;
  private final int SENSOR_P3    = 0x8000;
  private final int SENSORBASE   = 12;
  private final int SENSORMASK   = 0xf000;

  /**
   * Output-word bits held set while the matching button is pressed. They use the same positions as
   * the lights in the input word.
   */
  private final int L_BC_P1_DESCER = 0x0002;
  private final int L_BC_P2_DESCER = 0x0004;
  private final int L_BC_P3_DESCER = 0x0008;
  private final int L_BC_P0_SUBIR  = 0x0010;
  private final int L_BC_P1_SUBIR  = 0x0020;
  private final int L_BC_P2_SUBIR  = 0x0040;

  private final int L_BE_P0 = 0x0100;
  private final int L_BE_P1 = 0x0200;
  private final int L_BE_P2 = 0x0400;
  private final int L_BE_P3 = 0x0800;

  /**
   * Two-bit motor field of the input word. updateMsg treats only exactly one of these bits being
   * set as a run command, so 0 or 0x3000 both mean stop.
   */
  private final int MOTOR_UP   = 0x1000;
  private final int MOTOR_DOWN = 0x2000;
  private final int MOTOR_MASK = 0x3000;

  /**
   * The two top bits carry the floor number shown on the indicator, 0 to 3.
   */
  private final int INDICADOR_PISO_MASK = 0xc000;
  private final int INDICADOR_PISO_BASE = 14;

  private final int PORTA_ABERTA = 0x0001;

  /**
   * Used only as the output word written on reset and clear.
   */
  private int estadoBotoes;

  /**
   * Holds NOPISO while stopped, or MOTOR_UP or MOTOR_DOWN while running. It mixes the direction
   * constants with the motor bit values.
   */
  private int motorState;
  /**
   * Last floor the car reached. It indexes portas and iconsPisos-sized arrays, so it must stay
   * between 0 and 3.
   */
  private int lastPiso;

  private final int ACIMA  = 1;
  private final int ABAIXO = -1;
  private final int NOPISO = 0;

  /**
   * NOPISO while the car is at lastPiso, ACIMA while it is above lastPiso and ABAIXO while it is
   * below. This lets a reversed motor head back to lastPiso instead of skipping a floor.
   */
  private int betweenPisos;

  /**
   * Indexed by floor number. An entry stays null when its image file is not found, and setting a
   * null icon shows no digit.
   */
  private Icon[] iconsPisos;

  /**
   * Door label per floor. A label's enabled flag is the only record of whether that door is open.
   */
  private JLabel[] portas;

  /**
   * The single pending levelReached or levelExit, kept so disableEvent can cancel it.
   */
  private RunningEvent delayedEvent = null;

  private JButton jButton10;
  private JButton jButton11;
  private JButton jButton13;
  private JButton jButton14;
  private JButton jButton15;
  private JButton jButton16;
  private JButton jButton17;
  private JButton jButton2;
  private JButton jButton4;
  private JButton jButton5;
  private JButton jButton7;
  private JButton jButton8;
  private JLabel jLabel1;
  private JLabel jLabel11;
  private JLabel jLabel12;
  private JLabel jLabel13;
  private JLabel jLabel14;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JLabel jLabel6;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPanel jPanel4;
  private JPanel jPanel5;
  private JPanel jPanel6;
  private JPanel jPanel7;
  private JPanel jPanel8;
  private JPanel jPanel9;

  public SimGuiElevator(ModuleElevator module)
  {
    super(module);

    estadoBotoes = MOTOR_UP;
    // Loads the floor-digit images. A failed load leaves that slot null rather than failing the
    // constructor.
    iconsPisos = new Icon[4];
    ImageIcon imageIcon = AbstractGui.getFileImageIcon("number2_00.gif");
    if (imageIcon != null) iconsPisos[0] = imageIcon;
    imageIcon = AbstractGui.getFileImageIcon("number2_01.gif");
    if (imageIcon != null) iconsPisos[1] = imageIcon;
    imageIcon = AbstractGui.getFileImageIcon("number2_02.gif");
    if (imageIcon != null) iconsPisos[2] = imageIcon;
    imageIcon = AbstractGui.getFileImageIcon("number2_03.gif");
    if (imageIcon != null) iconsPisos[3] = imageIcon;

    // Index is the floor: jLabel14 is in the floor 0 row, jLabel13 in floor 1, jLabel11 in floor 2
    // and jLabel12 in floor 3. The door labels must already exist here, otherwise the array holds
    // nulls.
    portas = new JLabel[4];
    portas[0] = jLabel14;
    portas[1] = jLabel13;
    portas[2] = jLabel11;
    portas[3] = jLabel12;

    resetSimGui();
  }

  public ModuleElevator getBaseModule() {
    return(ModuleElevator)super.getBaseModule();
  }

  public void updateGui()
  {
    super.updateGui();
  }

  /**
   * Tool-tip texts are passed positionally in the order start, restart, stop, reset, step, pause,
   * resume.
   */
  public SimulationToolBarModule getNewSimulationToolBar()
  {
    return new SimulationToolBarModule
      (this, START_ELEVATOR_BUTTON_TOOL_TIP,
       RESTART_ELEVATOR_BUTTON_TOOL_TIP,
       STOP_ELEVATOR_BUTTON_TOOL_TIP,
       RESET_ELEVATOR_BUTTON_TOOL_TIP,
       STEP_ELEVATOR_BUTTON_TOOL_TIP,
       PAUSE_ELEVATOR_BUTTON_TOOL_TIP,
       RESUME_ELEVATOR_BUTTON_TOOL_TIP);
  }

  public void startAction() {
  }

  public void stepSimulation()
  {
  }

  public void pauseSimulation()
  {
  }

  public void stopAction(final java.awt.event.ActionEvent evt)
  {
  }

  public void resetSimGui()
  {
    super.resetSimGui();

    // The pending motion event is disabled before the floor and sensor state are reset below.
    disableEvent();

    // MOTOR_UP has the same value, 0x1000, as SENSOR_P0. As an output word it reports the car at
    // floor 0 with no button held.
    estadoBotoes = MOTOR_UP;

    motorState = NOPISO;
    lastPiso   = 0;
    betweenPisos = 0;

    jButton2.setSelected(false);
    jButton4.setSelected(false);
    jButton5.setSelected(false);
    jButton7.setSelected(false);
    jButton8.setSelected(false);
    jButton10.setSelected(false);

    // Only the floor 0 door (jLabel14) is shown open, matching lastPiso = 0.
    jLabel11.setEnabled(false);
    jLabel12.setEnabled(false);
    jLabel13.setEnabled(false);
    jLabel14.setEnabled(true);

    jLabel5.setEnabled(false);
    jLabel6.setIcon(iconsPisos[0]);

    // The Motor button is enabled only while the car moves.
    jButton11.setEnabled(false);

    jButton16.setBackground(Color.lightGray);
    jButton15.setBackground(Color.lightGray);
    jButton14.setBackground(Color.lightGray);
    jButton13.setBackground(Color.lightGray);
    // Makes the background colour set by updateMsg actually show on these buttons.
    jButton16.setOpaque(true);
    jButton15.setOpaque(true);
    jButton14.setOpaque(true);
    jButton13.setOpaque(true);

    getBaseModule().setOutState(estadoBotoes);
  }

  /**
   * Performs the same state reset as resetSimGui, except that it does not call the superclass
   * reset and does not set the cabin buttons opaque.
   */
  public void clear() 
  {
    disableEvent();

    estadoBotoes = MOTOR_UP;

    motorState = NOPISO;
    lastPiso   = 0;
    betweenPisos = 0;

    jButton2.setSelected(false);
    jButton4.setSelected(false);
    jButton5.setSelected(false);
    jButton7.setSelected(false);
    jButton8.setSelected(false);
    jButton10.setSelected(false);

    jLabel11.setEnabled(false);
    jLabel12.setEnabled(false);
    jLabel13.setEnabled(false);
    jLabel14.setEnabled(true);

    jLabel5.setEnabled(false);
    jLabel6.setIcon(iconsPisos[0]);

    jButton11.setEnabled(false);

    jButton16.setBackground(Color.lightGray);
    jButton15.setBackground(Color.lightGray);
    jButton14.setBackground(Color.lightGray);
    jButton13.setBackground(Color.lightGray);

    getBaseModule().setOutState(estadoBotoes);
  }

  /**
   * Applies one input word to the view and to the car's motion state.
   */
  class updateMsg extends RunningEvent
  {
    int data;
 
    @Override
    public void execute() {
      // Queues this event on the Swing event thread with invokeLater, so the GUI updates below
      // happen there.
      SwingUtilities.invokeLater(this);
    }

    protected void perform()
    {
      jButton8.setSelected((data & BC_P1_DESCER) != 0);
      jButton5.setSelected((data & BC_P2_DESCER) != 0);
      jButton2.setSelected((data & BC_P3_DESCER) != 0);
      jButton10.setSelected((data & BC_P0_SUBIR) != 0);
      jButton7.setSelected((data & BC_P1_SUBIR) != 0);
      jButton4.setSelected((data & BC_P2_SUBIR) != 0);
    
      if ((data & BE_P0) == 0) jButton16.setBackground(Color.lightGray); else jButton16.setBackground(Color.YELLOW);
      if ((data & BE_P1) == 0) jButton15.setBackground(Color.lightGray); else jButton15.setBackground(Color.YELLOW);
      if ((data & BE_P2) == 0) jButton14.setBackground(Color.lightGray); else jButton14.setBackground(Color.YELLOW);
      if ((data & BE_P3) == 0) jButton13.setBackground(Color.lightGray); else jButton13.setBackground(Color.YELLOW);

      // For example, data 0x8000 gives (0x8000 & 0xc000) >> 14 = 2.
      int npiso = (data & INDICADOR_PISO_MASK) >> INDICADOR_PISO_BASE;
      jLabel6.setIcon(iconsPisos[npiso]);
      // A run command is acted on only while the car is stopped. While the car moves, repeated
      // words with the same motor bits change nothing here.
      if      ((data & MOTOR_MASK) == MOTOR_UP) {
        if (motorState == NOPISO) {
          // At floor 3, or between 2 and 3 going up, the car cannot rise further and only a
          // message is printed. If it was heading down from 3, betweenPisos is ABAIXO and it may
          // go back up.
          if (lastPiso > 2 && betweenPisos != ABAIXO) {
            getApplicationGui().printSimulationMessage("O Elevador bateu no topo");
          }
          else {
            // The selected state of the Motor button shows the direction: selected for up, cleared
            // for down.
            jButton11.setSelected(true);
            jButton11.setEnabled(true);
            motorState = MOTOR_UP;
            int nextPiso;
            // The car stopped on the way down from lastPiso, so going up brings it back to
            // lastPiso. Otherwise it aims one floor higher; for example, lastPiso 1 gives 2.
            if (betweenPisos == ABAIXO) {
              nextPiso = lastPiso;
            }
            else {
              nextPiso = lastPiso + 1;
              betweenPisos = ACIMA;
            }
            jLabel5.setEnabled(true);
            // the car leaves the floor: no floor sensor is active
            getBaseModule().setOutState(getBaseModule().getOutState() & ~SENSORMASK);
            // Keeps the event in delayedEvent so a stop command or a door click can cancel it.
            getBaseModule().setDelayedSensor(delayedEvent = new levelReached(nextPiso));
          }
        }
      }
      else if ((data & MOTOR_MASK) == MOTOR_DOWN) {
        // At floor 0, or below 1 while already heading down, the car cannot descend.
        if (motorState == NOPISO) {
          if (lastPiso < 1 && betweenPisos != ACIMA) {
            getApplicationGui().printSimulationMessage("O Elevador bateu no fundo");
          }
          else {
            jButton11.setSelected(false);
            jButton11.setEnabled(true);
            motorState = MOTOR_DOWN;
            int nextPiso;
            // This mirrors the upward case: after a stop on the way up, going down returns to
            // lastPiso.
            if (betweenPisos == ACIMA) {
              nextPiso = lastPiso;
            }
            else {
              nextPiso = lastPiso - 1;
              betweenPisos = ABAIXO;
            }
            jLabel5.setEnabled(true);
            getBaseModule().setOutState(getBaseModule().getOutState() & ~SENSORMASK);
            getBaseModule().setDelayedSensor(delayedEvent = new levelReached(nextPiso));
          }
        }
      }
      else {
        // A stop keeps betweenPisos, so a car halted between floors remembers its side for the
        // next start.
        if (motorState != NOPISO) {
          jButton11.setEnabled(false);
          disableEvent();
          motorState = NOPISO;
        }
      }

      // The door state changes only on an edge of the PORTA_ABERTA bit, so the real-time clock is
      // started or stopped once per open or close.
      boolean lastDoorState = portas[lastPiso].isEnabled();
      if (lastDoorState && (data & PORTA_ABERTA) == 0) {
        portas[lastPiso].setEnabled(false);
        getBaseModule().stopRTClock();
      }
      else if (!lastDoorState && (data & PORTA_ABERTA) != 0) {
        portas[lastPiso].setEnabled(true);
        getBaseModule().startRTClock();
      }

      // A door open while the car is between floors only triggers a warning message.
      if (betweenPisos != NOPISO && (data & PORTA_ABERTA) != 0) {
        getApplicationGui().printSimulationMessage("PERIGO !!! Porta do piso aberta sem o elevador no piso");
      }
    }

    public updateMsg(int data)
    {
      this.data = data;
    }
  }
  /**
   * Runs when the car arrives at floor piso.
   */
  class levelReached extends RunningEvent
  {
    int piso;
 
    public levelReached(int piso) {
      this.piso = piso;
    }

    @Override
    public void execute() {
      SwingUtilities.invokeLater(this);
    }

    @Override
    protected void perform()
    {
      lastPiso = piso;
      betweenPisos = NOPISO;
      jLabel5.setEnabled(false);
      int sensores = getBaseModule().getOutState();
      // Adds the arrival floor's sensor bit without touching the other bits, e.g. piso 3 sets
      // 0x8000.
      sensores |= 1 << (piso + SENSORBASE);
      getBaseModule().setOutState(sensores);
      // If the motor was stopped meanwhile, the car stays at this floor with its sensor set.
      if (motorState != NOPISO)
        getBaseModule().resetDelayedSensor(delayedEvent = new levelExit());
    }
  }
  /**
   * Runs when the car leaves lastPiso while the motor keeps running.
   */
  class levelExit extends RunningEvent
  {
    @Override
    public void execute() {
      SwingUtilities.invokeLater(this);
    }

    @Override
    protected void perform()
    {
      // Picks the next floor in the motor's direction, unless the car is already at the top or
      // bottom, where only a message is printed.
      if (motorState == MOTOR_UP) {
        if (lastPiso > 2) {
          getApplicationGui().printSimulationMessage("O Elevador bateu no topo");
        }
        else {
          betweenPisos = ACIMA;
          jLabel5.setEnabled(true);
          getBaseModule().setDelayedSensor(delayedEvent = new levelReached(lastPiso + 1));
        }
      }
      else if (motorState == MOTOR_DOWN) {
        if (lastPiso < 1) {
          getApplicationGui().printSimulationMessage("O Elevador bateu no fundo");
        }
        else {
          betweenPisos = ABAIXO;
          jLabel5.setEnabled(true);
          getBaseModule().setDelayedSensor(delayedEvent = new levelReached(lastPiso - 1));
        }
      }
      // The sensor of the floor just left is cleared in every case, including when no next floor
      // is scheduled.
      int sensores = getBaseModule().getOutState();
      sensores &= ~(1 << (lastPiso + SENSORBASE));
      getBaseModule().setOutState(sensores);
    }
  }

  /**
   * Wraps an input word in an event that updates this window when executed.
   */
  public RunningEvent getUpdateMsg(int data) {
    return new updateMsg(data);
  }

  /**
   * Safe to call repeatedly; the reference is dropped after the first call, so later calls return
   * at once.
   */
  public void disableEvent() {
    if (delayedEvent == null) return;
    delayedEvent.disable();
    delayedEvent = null;
  }

  protected void initComponents()
  {

    super.initComponents();

    // call buttons of the floors, lit by the call lights
    jButton2 = newButton("Down", this::jButton2MousePressed, this::jButton2MouseReleased);
    jButton4 = newButton("Up", this::jButton4MousePressed, this::jButton4MouseReleased);
    jButton5 = newButton("Down", this::jButton5MousePressed, this::jButton5MouseReleased);
    jButton7 = newButton("Up", this::jButton7MousePressed, this::jButton7MouseReleased);
    jButton8 = newButton("Down", this::jButton8MousePressed, this::jButton8MouseReleased);
    jButton10 = newButton("Up", this::jButton10MousePressed, this::jButton10MouseReleased);
    // doors: enabled when open; a click puts the car at that floor
    jLabel12 = newDoor(this::jLabel12MouseClicked);
    jLabel11 = newDoor(this::jLabel11MouseClicked);
    jLabel13 = newDoor(this::jLabel13MouseClicked);
    jLabel14 = newDoor(this::jLabel14MouseClicked);
    jLabel4 = new JLabel("Floor 3");
    jLabel3 = new JLabel("Floor 2");
    jLabel2 = new JLabel("Floor 1");
    jLabel1 = new JLabel("Floor 0");
    jPanel2 = newPanel(new GridLayout(1, 4), jLabel4, jLabel12, new JLabel(), jButton2);
    jPanel3 = newPanel(new GridLayout(1, 4), jLabel3, jLabel11, jButton4, jButton5);
    jPanel4 = newPanel(new GridLayout(1, 4), jLabel2, jLabel13, jButton7, jButton8);
    jPanel5 = newPanel(new GridLayout(1, 4), jLabel1, jLabel14, jButton10, new JLabel());
    // Floor rows are stacked top to bottom from floor 3 to floor 0.
    jPanel1 = newPanel(new GridLayout(4, 1), jPanel2, jPanel3, jPanel4, jPanel5);

    // cabin: floor indicator, moving light, floor buttons (lit by the cabin lights), motor and stop
    jLabel6 = new JLabel();
    jLabel5 = new JLabel("Moving");
    jPanel7 = newPanel(new FlowLayout(), jLabel6, jLabel5);
    jButton13 = newButton("3", this::jButton13MousePressed, this::jButton13MouseReleased);
    jButton14 = newButton("2", this::jButton14MousePressed, this::jButton14MouseReleased);
    jButton15 = newButton("1", this::jButton15MousePressed, this::jButton15MouseReleased);
    jButton16 = newButton("0", this::jButton16MousePressed, this::jButton16MouseReleased);
    jButton16.addActionListener(this::jButton16ActionPerformed);
    jPanel8 = newPanel(new GridLayout(2, 2), jButton13, jButton14, jButton15, jButton16);
    // The Motor button only displays state; no listener is attached.
    jButton11 = new JButton("Motor");
    jButton17 = newButton("Stop", this::jButton17MousePressed, this::jButton17MouseReleased);
    jPanel9 = newPanel(new FlowLayout(), jButton11, jButton17);
    jPanel6 = newPanel(new BorderLayout(), jPanel8);
    jPanel6.add(jPanel7, BorderLayout.PAGE_START);
    jPanel6.add(jPanel9, BorderLayout.PAGE_END);

    getContentPane().add(jPanel1, BorderLayout.CENTER);
    getContentPane().add(jPanel6, BorderLayout.LINE_END);
    // Closing the window only hides it, through exitForm.
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent evt) {
        exitForm(evt);
      }
    });
  }

  /**
   * The button reports press and release separately, so a bit stays set only while the mouse is
   * held down.
   */
  private JButton newButton(String text, Consumer<MouseEvent> pressed, Consumer<MouseEvent> released) {
    JButton button = new JButton(text);
    button.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent evt) {
        pressed.accept(evt);
      }

      @Override
      public void mouseReleased(MouseEvent evt) {
        released.accept(evt);
      }
    });
    return button;
  }

  /**
   * Door labels respond to clicks only, and start centred with the text Door.
   */
  private JLabel newDoor(Consumer<MouseEvent> clicked) {
    JLabel door = new JLabel("Door", SwingConstants.CENTER);
    door.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent evt) {
        clicked.accept(evt);
      }
    });
    return door;
  }

  /**
   * Adds the components in argument order, which is what positions them in a GridLayout.
   */
  private JPanel newPanel(LayoutManager layout, Component... components) {
    JPanel panel = new JPanel(layout);
    for (Component component : components)
      panel.add(component);
    return panel;
  }

  /**
   * Releasing Stop passes false to the module and pressing it passes true, so the stop input
   * follows the held state.
   */
  private void jButton17MouseReleased(java.awt.event.MouseEvent evt) {

    getBaseModule().stopElevator(false);
  }

  private void jButton17MousePressed(java.awt.event.MouseEvent evt) {

    getBaseModule().stopElevator(true);
  }

  private void jButton16ActionPerformed(java.awt.event.ActionEvent evt) {

  }

  /**
   * Clicking a door places the car at that floor at once: any motion is stopped and its pending
   * event disabled.
   */
  private void jLabel12MouseClicked(java.awt.event.MouseEvent evt) {

    if (motorState != NOPISO) {
      jButton11.setEnabled(false);
      disableEvent();
      motorState = NOPISO;
    }
    // An open door moves with the car to the clicked floor; a closed door stays closed.
    if (lastPiso != 3 && portas[lastPiso].isEnabled()) {
      portas[3].setEnabled(true);
      portas[lastPiso].setEnabled(false);
    }

    lastPiso = 3;
    betweenPisos = NOPISO;
    jLabel5.setEnabled(false);
    // Only the clicked floor's sensor is left set. For floor 3, any other sensor bits are cleared
    // and 0x8000 is set.
    int sensores = getBaseModule().getOutState();
    sensores &= ~SENSORMASK;
    sensores |= SENSOR_P3;
    getBaseModule().setOutState(sensores);
  }

  /**
   * Same as the floor 3 door, for floor 2.
   */
  private void jLabel11MouseClicked(java.awt.event.MouseEvent evt) {

    if (motorState != NOPISO) {
      jButton11.setEnabled(false);
      disableEvent();
      motorState = NOPISO;
    }
    if (lastPiso != 2 && portas[lastPiso].isEnabled()) {
      portas[2].setEnabled(true);
      portas[lastPiso].setEnabled(false);
    }

    lastPiso = 2;
    betweenPisos = NOPISO;
    jLabel5.setEnabled(false);
    int sensores = getBaseModule().getOutState();
    sensores &= ~SENSORMASK;
    sensores |= SENSOR_P2;
    getBaseModule().setOutState(sensores);
  }

  /**
   * Same as the floor 3 door, for floor 1.
   */
  private void jLabel13MouseClicked(java.awt.event.MouseEvent evt) {

    if (motorState != NOPISO) {
      jButton11.setEnabled(false);
      disableEvent();
      motorState = NOPISO;
    }
    if (lastPiso != 1 && portas[lastPiso].isEnabled()) {
      portas[1].setEnabled(true);
      portas[lastPiso].setEnabled(false);
    }

    lastPiso = 1;
    betweenPisos = NOPISO;
    jLabel5.setEnabled(false);
    int sensores = getBaseModule().getOutState();
    sensores &= ~SENSORMASK;
    sensores |= SENSOR_P1;
    getBaseModule().setOutState(sensores);
  }

  /**
   * Same as the floor 3 door, for floor 0.
   */
  private void jLabel14MouseClicked(java.awt.event.MouseEvent evt) {

    if (motorState != NOPISO) {
      jButton11.setEnabled(false);
      disableEvent();
      motorState = NOPISO;
    }
    if (lastPiso != 0 && portas[lastPiso].isEnabled()) {
      portas[0].setEnabled(true);
      portas[lastPiso].setEnabled(false);
    }

    lastPiso = 0;
    betweenPisos = NOPISO;
    jLabel5.setEnabled(false);
    int sensores = getBaseModule().getOutState();
    sensores &= ~SENSORMASK;
    sensores |= SENSOR_P0;
    getBaseModule().setOutState(sensores);
  }

  /**
   * Each cabin-button handler reads and writes back the whole output word, so only its own bit
   * changes and sensor and other button bits are preserved.
   */
  private void jButton13MouseReleased(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() & ~L_BE_P3);
  }

  private void jButton13MousePressed(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() | L_BE_P3);
  }

  private void jButton14MouseReleased(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() & ~L_BE_P2);
  }

  private void jButton14MousePressed(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() | L_BE_P2);
  }

  private void jButton15MouseReleased(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() & ~L_BE_P1);
  }

  private void jButton15MousePressed(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() | L_BE_P1);
  }

  private void jButton16MouseReleased(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() & ~L_BE_P0);
  }

  private void jButton16MousePressed(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() | L_BE_P0);
  }

  /**
   * Call buttons follow the same press-to-set, release-to-clear pattern, using the L_BC bits.
   */
  private void jButton2MouseReleased(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() & ~L_BC_P3_DESCER);
  }

  private void jButton2MousePressed(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() | L_BC_P3_DESCER);
  }

  private void jButton4MouseReleased(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() & ~L_BC_P2_SUBIR);
  }

  private void jButton4MousePressed(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() | L_BC_P2_SUBIR);
  }

  private void jButton5MouseReleased(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() & ~L_BC_P2_DESCER);
  }

  private void jButton5MousePressed(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() | L_BC_P2_DESCER);
  }

  private void jButton7MouseReleased(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() & ~L_BC_P1_SUBIR);
  }

  private void jButton7MousePressed(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() | L_BC_P1_SUBIR);
  }

  private void jButton8MouseReleased(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() & ~L_BC_P1_DESCER);
  }

  private void jButton8MousePressed(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() | L_BC_P1_DESCER);
  }

  private void jButton10MouseReleased(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() & ~L_BC_P0_SUBIR);
  }

  private void jButton10MousePressed(java.awt.event.MouseEvent evt) {

    getBaseModule().setOutState(getBaseModule().getOutState() | L_BC_P0_SUBIR);
  }

  /**
   * Hides the window without disposing it, so it can be shown again with its state intact.
   */
  private void exitForm(java.awt.event.WindowEvent evt) {

    setVisible(false);
  }

}
