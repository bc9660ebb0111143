/*
 * Toolbar panel for a clock module. It shows an editable clock period with the module's minimum
 * period and units, a read-only completed-cycle count and a read-only elapsed-time group.
 * initComponents builds the widgets. refreshGuiComponents pulls period, cycles and elapsed time
 * from the module. The apply/cancel flow validates the period against the minimum before writing
 * it back: checkChanges colours the field, areChangesValid and updateElementData gate the write,
 * and cancelGuiChanges restores the module's value. Each override does its own work and then
 * defers to the superclass.
 */
package cynoTor;

import core.DynamicGroupLayoutPanel;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import modules.ModuleAbstractClock;

import toolbars.SimulationToolBarModule;

public class SimGuiAbstractClock extends SimGuiModuleToolBar {

  /**
   * Tooltip texts passed, in this order, to the clock simulation toolbar's constructor.
   */
  private static final String START_CLOCK_BUTTON_TOOL_TIP = "Start or resume clock";
  private static final String RESTART_CLOCK_BUTTON_TOOL_TIP = "Restart clock";
  private static final String RESUME_CLOCK_BUTTON_TOOL_TIP = "Resume clock";
  private static final String PAUSE_CLOCK_BUTTON_TOOL_TIP = "Pause clock";
  private static final String ONE_SHOT_CLOCK_BUTTON_TOOL_TIP = "One shot clock cycle";
  private static final String STOP_CLOCK_BUTTON_TOOL_TIP = "Stop clock";
  private static final String RESET_CLOCK_BUTTON_TOOL_TIP = "Reset clock";
  
  protected JTextField periodTextField;
  protected JLabel periodLabel;
  protected JLabel periodUnitsLabel;
  protected JLabel cyclesLabel;
  protected JTextField cyclesTextField;
  protected DynamicGroupLayoutPanel timeStatusGroup;
  protected JLabel elapsedTimeTextLabel;
  protected JTextField elapsedTimeTextField;


  

  public SimGuiAbstractClock(ModuleAbstractClock module){
    super(module, false);
  }





  @Override
  public ModuleAbstractClock getBaseModule(){
    return (ModuleAbstractClock) super.getBaseModule();
  }

  @Override
  public SimulationToolBarModule getNewSimulationToolBar(){
    return new SimulationToolBarModule(this, START_CLOCK_BUTTON_TOOL_TIP, RESTART_CLOCK_BUTTON_TOOL_TIP,
        STOP_CLOCK_BUTTON_TOOL_TIP, RESET_CLOCK_BUTTON_TOOL_TIP, ONE_SHOT_CLOCK_BUTTON_TOOL_TIP,
        PAUSE_CLOCK_BUTTON_TOOL_TIP, RESUME_CLOCK_BUTTON_TOOL_TIP);
  }



  
  @Override
  protected boolean hasApplyCancelPanel(){
    return true;
  }
  
  @Override
  protected void initComponents(){
    super.initComponents();

    // The label shows the module's minimum period read when the components are built.
    periodLabel = new JLabel("Clock period (>= " + getBaseModule().getMinimumPeriod() + ")");
    periodTextField = createCheckedDecimalField(6, 4);
    periodUnitsLabel = new JLabel(getBaseModule().getClockPeriodUnits().getClockPeriodUnitsName());
    getMainPanel().addComponent(periodLabel);
    getMainPanel().addComponent(periodTextField, 80);
    getMainPanel().addComponent(periodUnitsLabel);
    getMainPanel().gotoNextLine();

    cyclesLabel = new JLabel("Cycles:");
    cyclesLabel.setToolTipText("Number of completed clock cycles until now");
    cyclesTextField = new JTextField();
    // Cycles and elapsed time are output only; only the period is user-editable.
    cyclesTextField.setEditable(false);
    cyclesTextField.setHorizontalAlignment(JTextField.RIGHT);
    cyclesTextField.setToolTipText(cyclesLabel.getToolTipText());
    getMainPanel().addComponent(cyclesLabel);
    getMainPanel().addComponent(cyclesTextField, 80);

    getMainPanel().addHorizontalSeparator();

    timeStatusGroup = new DynamicGroupLayoutPanel(false, true, false);
    elapsedTimeTextLabel = new JLabel("Elapsed:");
    elapsedTimeTextLabel.setToolTipText("Elapsed time in this clock cycle until now");
    elapsedTimeTextField = new JTextField();
    elapsedTimeTextField.setEditable(false);
    elapsedTimeTextField.setHorizontalAlignment(JTextField.RIGHT);
    elapsedTimeTextField.setToolTipText(elapsedTimeTextLabel.getToolTipText());
    timeStatusGroup.addComponent(elapsedTimeTextLabel);
    timeStatusGroup.addComponent(elapsedTimeTextField, 80);
    getMainPanel().addComponent(timeStatusGroup);
  }



  /**
   * The module's values are copied into the widgets before the superclass updates its own state.
   */
  @Override
  public void updateGui(){
    refreshGuiComponents(true);
    super.updateGui();
  }

  @Override
  public void refreshGuiComponents(boolean fullRefresh) {
    periodTextField.setText(String.valueOf(getBaseModule().getClockPeriod()));
    updateCycles();
    showElapsedTime(getBaseModule().getElapsedTime());
  }



  /**
   * The period can only be edited while the clock is not suspended.
   */
  @Override
  public void setSuspended(boolean suspend){
    super.setSuspended(suspend);
    periodTextField.setEditable(!suspend);
  }

  /**
   * Puts the module's current period back in the field before the superclass cancels its own
   * changes.
   */
  @Override
  public void cancelGuiChanges(){
    periodTextField.setText(String.valueOf(getBaseModule().getClockPeriod()));
    super.cancelGuiChanges();
  }

  /**
   * The period is written, and the superclass's update run, only when the field holds a valid
   * integer at or above the minimum; otherwise false is returned and nothing changes.
   */
  @Override
  public boolean updateElementData(){
    ModuleAbstractClock module = getBaseModule();
    if (isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod())){
      module.setClockPeriod(getIntTextField(periodTextField));
      return super.updateElementData();
    }
    return false;
  }



  public void updateCycles(){
    cyclesTextField.setText(String.valueOf(getBaseModule().getCycles()));
  }

  /**
   * Runs later on the Swing event thread and also makes the time group visible again. A
   * hideElapsedTime call made while a show is still queued is undone when the show runs.
   */
  public void showElapsedTime(long elapsedTime){
    SwingUtilities.invokeLater(() -> {
      timeStatusGroup.setVisible(true);
      elapsedTimeTextField.setText(String.valueOf(elapsedTime));
    });
  }

  /**
   * Hides the group at once rather than through the event queue.
   */
  public void hideElapsedTime(){
    timeStatusGroup.setVisible(false);
  }



  /**
   * After the superclass resets, the elapsed time shows 0.
   */
  @Override
  public void resetSimGui(){
    super.resetSimGui();
    showElapsedTime(0);
  }



  /**
   * Compares the module's period with the field's value as returned by getIntTextField.
   */
  protected boolean hasPeriodChanged(){
    return getBaseModule().getClockPeriod() != getIntTextField(periodTextField);
  }

  @Override
  public void checkChanges(){
    checkComponentColors(periodTextField, hasPeriodChanged(),
        isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod()));
    super.checkChanges();
  }

  @Override
  public boolean areThereChanges(){
    return hasPeriodChanged() || super.areThereChanges();
  }

  @Override
  protected boolean areChangesValid(){
    // An empty field is rejected before any integer parsing is attempted.
    if (periodTextField.getText().equals("")){
      return false;
    }
    if (!isValidIntTextField(periodTextField, getBaseModule().getMinimumPeriod())){
      return false;
    }
    return super.areChangesValid()
        && getIntTextField(periodTextField) >= getBaseModule().getMinimumPeriod();
  }

}
