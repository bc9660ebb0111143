/*
 * Builds the circuit editor's design toolbar: file buttons, delete and reorder buttons, print, an
 * editor lock toggle, a zoom-scale field and a grid check box, followed by the auto-start controls
 * from the superclass. File, lock, zoom and grid controls forward to ApplicationGui or its
 * ApplicationController, while delete, reorder and print use GEF actions directly as listeners.
 * The zoom field recolours itself on every edit through checkZoomScaleChanges and commits only on
 * Enter or focus loss through assumeNewZoomScale. initToolbar copies the controller's current
 * state into the controls.
 */
package toolbars;

import appGui.ApplicationGui;

import core.AbstractGui;
import core.ApplicationController;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.tigris.gef.base.DeleteFromModelAction;
import org.tigris.gef.base.PrintAction;
import org.tigris.gef.base.ReorderAction;

import cynoTor.NumberField;

public class DesignToolBar extends AutoStartToolBar {

  /**
   * Source of the ApplicationController; the controller is fetched again on each use rather than
   * stored.
   */
  private ApplicationGui applicationGui;

  protected ToolBarButton newButton;
  protected ToolBarButton loadButton;
  protected ToolBarButton saveButton;
  protected ToolBarButton saveAsButton;
  protected ToolBarButton deleteButton;
  protected ToolBarButton bringToFrontButton;
  protected ToolBarButton sendToBackButton;
  protected ToolBarButton bringForwardButton;
  protected ToolBarButton sendBackwardButton;
  protected ToolBarButton printButton;
  protected ToggleButton lockButton;

  protected JTextField zoomScaleTextField;
  protected JCheckBox gridCheckBox;

  public DesignToolBar(ApplicationGui appGui, boolean autoStart) {
    super("Design toolbar");
    applicationGui = appGui;

    newButton = new ToolBarButton("New", "new.png", "newDisabled.png", "New circuit", true);
    loadButton = new ToolBarButton("Load", "open.png", "openDisabled.png", 
            "Open and load circuit", true);
    saveButton = new ToolBarButton("Save", "save.png", "saveDisabled.png", "Save circuit", true);
    saveAsButton = new ToolBarButton("SaveAs", "saveAs.png", "saveAsDisabled.png", 
            "Save circuit as", true);
    deleteButton = new ToolBarButton("Delete", "delete.png", 
            "deleteDisabled.png", "Delete selected elements", false);
    bringToFrontButton = new ToolBarButton("Front ", "bringToFront.png", 
            "bringToFrontDisabled.png", "Bring to front", false);
    sendToBackButton = new ToolBarButton("Back ", "sendToBack.png", 
            "sendToBackDisabled.png", "Send to back", false);
    bringForwardButton = new ToolBarButton("Fwd", "bringForward.png", 
            "bringForwardDisabled.png", "Bring forward", false);
    sendBackwardButton = new ToolBarButton("Bwd", "sendBackward.png", 
            "sendBackwardDisabled.png", "Send backward", false);
    printButton = new ToolBarButton("Print", "print.png", "printDisabled.png", 
            "Print circuit", true);

    addComponent(newButton);
    addHorizontalGap(10);
    addComponent(loadButton);
    addHorizontalGap(10);
    addComponent(saveButton);
    addHorizontalGap(10);
    addComponent(saveAsButton);
    newButton.addActionListener(event -> applicationGui.newCircuit());
    loadButton.addActionListener(event -> applicationGui.loadCircuit());
    saveButton.addActionListener(event -> applicationGui.saveCircuit());
    saveAsButton.addActionListener(event -> applicationGui.saveCircuitAs());

    addHorizontalGap(20);
    addComponent(deleteButton);
    // Delete and the four reorder buttons are handled entirely by GEF actions and never go through
    // ApplicationGui.
    deleteButton.addActionListener(new DeleteFromModelAction(null));
    addHorizontalGap(20);
    addComponent(bringToFrontButton);
    addHorizontalGap(5);
    addComponent(sendToBackButton);
    addHorizontalGap(5);
    addComponent(bringForwardButton);
    addHorizontalGap(5);
    addComponent(sendBackwardButton);
    bringToFrontButton.addActionListener
        (new ReorderAction(null, ReorderAction.BRING_TO_FRONT));
    sendToBackButton.addActionListener
        (new ReorderAction(null, ReorderAction.SEND_TO_BACK));
    bringForwardButton.addActionListener
        (new ReorderAction(null, ReorderAction.BRING_FORWARD));
    sendBackwardButton.addActionListener
        (new ReorderAction(null, ReorderAction.SEND_BACKWARD));
    addHorizontalGap(20);
    addComponent(printButton);
    printButton.addActionListener(new PrintAction());
    addHorizontalGap(20);
    lockButton = new ToggleButton
        ("Lock editor", "unlocked.png", "unlocked-disabled.png", "locked.png", 
        "If locked, the circuit layout cannot be changed", true);
    // Because the toggle cannot take focus, clicking it does not make the zoom field lose focus
    // and commit a pending value.
    lockButton.setFocusable(false);
    // The lock state is passed to the controller and then flagged as a circuit change, so toggling
    // the lock counts as an unsaved modification.
    lockButton.addActionListener(event -> {
      applicationGui.getApplicationController().setEditorLocked(lockButton.isSelected());
      applicationGui.getApplicationController().markCircuitChanged();
    });
    addComponent(lockButton);
    addHorizontalGap(20);
    addLabel("Scale");
    // The field starts with the controller's current zoom scale.
    zoomScaleTextField = new NumberField
        (applicationGui.getApplicationController().getZoomScale(), 10, 3, 4);
    // Each insert, removal or attribute change only recolours the field; the typed value is not
    // applied until Enter or focus loss.
    zoomScaleTextField.getDocument().addDocumentListener(new DocumentListener() {

      // Listen for changes in the text
      @Override
      public void changedUpdate(DocumentEvent e) {
        checkZoomScaleChanges();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        checkZoomScaleChanges();
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        checkZoomScaleChanges();
      }
      
    });
    // Enter is bound while the field or a component inside it has focus and commits the typed
    // scale through the "enter" action below.
    zoomScaleTextField.getInputMap(
        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), 
        "enter");
    zoomScaleTextField.getActionMap().put("enter", new AbstractAction() {
      public void actionPerformed(ActionEvent evt) {
        assumeNewZoomScale();
      }
    });
    // Tabbing or clicking away commits the value the same way Enter does.
    zoomScaleTextField.addFocusListener(new FocusListener() {
      
      @Override
      public void focusGained(FocusEvent focusEvent) {
      }
      
      @Override
      public void focusLost(FocusEvent focusEvent) {
        assumeNewZoomScale();
      }
      
    });
    addHorizontalGap(5);
    addComponent(zoomScaleTextField);
    addHorizontalGap(5);
    addLabel("%");
    gridCheckBox = new JCheckBox();
    // Starts checked; initToolbar later replaces this with the controller's grid setting.
    gridCheckBox.setSelected(true);
    gridCheckBox.addActionListener
        (event -> applicationGui.getApplicationController()
        .updateGridVisible(gridCheckBox.isSelected()));
    addHorizontalGap(20);
    addLabel("Grid");
    addHorizontalGap(5);
    addComponent(gridCheckBox);
    addHorizontalGap(20);

    // the auto start components go at the end of the toolbar
    initAutoStartToolBarComponents(this, autoStart);

  }

  /**
   * Change checks for the auto-start controls are delegated to the application GUI.
   */
  @Override
  public void checkToolBarChanges() {
    applicationGui.checkChanges();
  }

  /**
   * The five selection-dependent buttons are always switched together, so none can be enabled
   * without the others.
   */
  public void enableSelectedActionButtons(boolean componentsSelected) {
    deleteButton.setEnabled(componentsSelected);
    bringToFrontButton.setEnabled(componentsSelected);
    sendToBackButton.setEnabled(componentsSelected);
    bringForwardButton.setEnabled(componentsSelected);
    sendBackwardButton.setEnabled(componentsSelected);
  }

  public void setLockButtonEnabled(boolean enabled) {
    lockButton.setEnabled(enabled);
  }

  /**
   * A value the controller rejects is ignored: the text stays as typed and keeps its invalid
   * colour. A valid value is applied and the field is recoloured against the controller's new
   * scale, e.g. typing 150 over 100 is marked as changed until Enter, then shown as unchanged.
   */
  public void assumeNewZoomScale() {
    int newZoomScale = AbstractGui.getIntTextField(zoomScaleTextField);
    if (applicationGui.getApplicationController().isZoomScaleValid(newZoomScale)) {
      applicationGui.getApplicationController().updateZoomScale(newZoomScale);
      checkZoomScaleChanges();
    }
  }

  /**
   * setText fires the document listener, so the field is recoloured, but the controller's scale is
   * not updated here.
   */
  public void updateZoomScale(int newZoomScale) {
    zoomScaleTextField.setText(String.valueOf(newZoomScale));
  }

  /**
   * The colour depends on two flags: whether the typed number differs from the controller's scale,
   * and whether the controller accepts it as a valid scale.
   */
  public void checkZoomScaleChanges() {
    ApplicationController applicationController = applicationGui.getApplicationController();
    int newZoomScale = AbstractGui.getIntTextField(zoomScaleTextField);
    AbstractGui.checkComponentColors(
        zoomScaleTextField, 
        applicationController.getZoomScale() != newZoomScale, 
        applicationController.isZoomScaleValid(newZoomScale));
  }

  /**
   * Resets the controls from the controller's state, e.g. after a circuit is loaded or created.
   */
  public void initToolbar() {
    
    ApplicationController applicationController = applicationGui.getApplicationController();

    // Selection-dependent buttons start disabled.
    enableSelectedActionButtons(false);
    // Locking is only offered when the circuit has content.
    setLockButtonEnabled(!applicationController.isCircuitEmpty());
    lockButton.setSelected(applicationController.isEditorLocked());
    // Writing the current scale makes the field compare equal to the controller, which clears any
    // changed colouring.
    updateZoomScale(applicationController.getZoomScale());
    gridCheckBox.setSelected(applicationController.getGridVisible());
    setAutoStartSelected(applicationController.isAutoStart());
  }

}
