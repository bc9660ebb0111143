/*
 * Contract for a GUI that hosts a simulation toolbar. It gives access to the controller and the
 * toolbar, a standby test, change checking and start, stop and reset actions.
 */
package toolbars;

import core.ApplicationController;
import core.SimulationStatusInformation;

import java.awt.event.ActionEvent;

public interface GuiWithSimulationToolBar extends SimulationStatusInformation {

  public ApplicationController getApplicationController();
  
  public SimulationToolBar getNewSimulationToolBar();
  
  public SimulationToolBar getSimulationToolBar();
  
  public boolean isStandby();
  
  public void checkChanges();
  
  public void startAction();
  
  public void stopAction(ActionEvent event);

  public void resetAction(ActionEvent event);
  
}
