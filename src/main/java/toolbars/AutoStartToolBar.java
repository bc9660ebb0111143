/*
 * Toolbar base that adds an "Auto start" label and check box and keeps them in step with the
 * owner's change checks. The check box exists only after initAutoStartToolBarComponents has run,
 * so the getters and setters throw NullPointerException before that. setAutoStartSelected changes
 * the box silently, and changeAutoStart also runs checkToolBarChanges, because a programmatic
 * setSelected fires no ActionEvent.
 */
package toolbars;

import core.DynamicGroupLayoutPanel;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public abstract class AutoStartToolBar extends AbstractToolBar {

  protected static final String EDITABLE_STANDBY_ONLY = 
          " (editable only when in a standby status: Ready, Stopped, or Not Ready)";
  public static final String AUTOSTART_TOOL_TIP = 
          "Starts automatically" +EDITABLE_STANDBY_ONLY;

  protected JLabel autoStartLabel;
  protected JCheckBox autoStartCheckBox;

  public AutoStartToolBar(String toolBarTitle) {
    super(toolBarTitle);
  }
  
  protected void initAutoStartToolBarComponents
      (DynamicGroupLayoutPanel containerGroup, boolean autoStart) {
    autoStartLabel = new JLabel("Auto start");
    autoStartLabel.setToolTipText(AUTOSTART_TOOL_TIP);
    containerGroup.addComponent(autoStartLabel);
    autoStartCheckBox = new JCheckBox();
    autoStartCheckBox.setSelected(autoStart);
    // The box reuses the label's tooltip, so both explain the same standby-only editing rule.
    autoStartCheckBox.setToolTipText(autoStartLabel.getToolTipText());
    // Only clicks by the user reach this listener.
    autoStartCheckBox.addActionListener(event -> checkToolBarChanges());
    containerGroup.addHorizontalGap(5);
    containerGroup.addComponent(autoStartCheckBox);
  }
  
  public JCheckBox getAutoStartCheckBox() {
    return autoStartCheckBox;
  }

  public boolean isAutoStart() {
    return autoStartCheckBox.isSelected();
  }

  public void setAutoStartSelected(boolean autoStart) {
    autoStartCheckBox.setSelected(autoStart);
  }

  public void changeAutoStart(boolean autoStart) {
    setAutoStartSelected(autoStart);
    checkToolBarChanges();
  }

}
