/*
 * Base for toolbar panels: sets a gray background and scaled insets, and gives every toolbar
 * button one shared look. The static setupButton applies text, font, icons from the toolbar image
 * folder, tooltip, a flat one-pixel border and text-below-icon placement to any Swing button.
 * ToolBarButton and ToggleButton both pass through it, either at construction or later through
 * setup. Subclasses supply checkToolBarChanges, which is called when the toolbar status changes.
 */
package toolbars;

import appGui.ApplicationGui;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Globals;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public abstract class AbstractToolBar extends DynamicGroupLayoutPanel implements Globals {

  protected static final String TOOLBAR_BUTTONS = "toolbarButtons";

  public AbstractToolBar(String toolBarTitle) {
    super(false, true, toolBarTitle);
    setBorderPadding(false);
    setOpaque(true);
    setBackground(AbstractGui.BACKGROUND_GRAY);
  }

  /**
   * Builds a new Insets on each call, with 20 top, 15 left, 10 bottom and 15 right, each passed
   * through realSize so the padding scales along with the rest of the GUI.
   */
  public Insets getInsets() {
    return new Insets(
            AbstractGui.realSize(20), 
            AbstractGui.realSize(15),
            AbstractGui.realSize(10), 
            AbstractGui.realSize(15));
  }

  /**
   * Package-level helper that gives both button kinds the same styling; only the enabled flag
   * decides the starting enabled state.
   */
  static void setupButton
      (AbstractButton button, String name, String enabledIcon, String disabledIcon, 
              String toolTip, boolean enabled) {
    // With a null name the text, font and component name are left alone, so the button stays
    // icon-only or keeps its earlier text.
    if (name != null) {
      button.setText(name);
      button.setFont(new Font("Dialog", Font.PLAIN, ApplicationGui.getRealFontSize(12)));
      button.setName(name);
    }
    // Icons are looked up under the toolbar folder, and a null result leaves the current icon
    // unchanged, so a missing image does not clear one set earlier.
    ImageIcon imageIcon = AbstractGui.getFileImageIcon(TOOLBAR_BUTTONS, enabledIcon);
    if (imageIcon != null) {
      button.setIcon(imageIcon);
    }
    imageIcon = AbstractGui.getFileImageIcon(TOOLBAR_BUTTONS, disabledIcon);
    if (imageIcon != null) {
      button.setDisabledIcon(imageIcon);
    }
    button.setToolTipText(toolTip);
    // A zero margin plus a one-pixel empty border keep the buttons tight around their icon and
    // caption.
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    button.setBackground(AbstractGui.BACKGROUND_GRAY);
    button.setVerticalTextPosition(AbstractButton.BOTTOM);
    button.setHorizontalTextPosition(AbstractButton.CENTER);
    button.setEnabled(enabled);
  }

  /**
   * Called when the toolbar status changes
   */
  public abstract void checkToolBarChanges();

  public static class ToolBarButton extends JButton {
  
    public ToolBarButton(String name, String enabledIcon, String disabledIcon, 
            String toolTip, boolean enabled) {
      setup(name, enabledIcon, disabledIcon, toolTip, enabled);
    }
  
    /**
     * Leaves the button unstyled so the caller can run setup later.
     */
    public ToolBarButton() {
    }
  
    /**
     * Can be called again to restyle the button, but it only replaces text and icons when the new
     * values are non-null.
     */
    public void setup(String name, String enabledIcon, String disabledIcon, 
            String toolTip, boolean enabled) {
      AbstractToolBar.setupButton(
              this, name, enabledIcon, disabledIcon, toolTip, enabled);
    }
  
  }
  
  public static class ToggleButton extends JToggleButton {

    public ToggleButton(String name, String enabledIcon, String disabledIcon,
        String selectedIcon, String toolTip, boolean enabled) {
      AbstractToolBar.setupButton(
              this, name, enabledIcon, disabledIcon, toolTip, enabled);
      // The selected-state icon is set only through this constructor, because setup does not take
      // one.
      ImageIcon imageIcon = AbstractGui.getFileImageIcon(TOOLBAR_BUTTONS, selectedIcon);
      if (imageIcon != null) {
        setSelectedIcon(imageIcon);
      }
    }

    public ToggleButton() {
    }

    public void setup(String name, String enabledIcon, String disabledIcon, 
            String toolTip, boolean enabled) {
      AbstractToolBar.setupButton(
              this, name, enabledIcon, disabledIcon, toolTip, enabled);
    }

  }

}
