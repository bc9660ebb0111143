/*
 * Adds a default assembly program path to the external-clock form and keeps it in step with the
 * processor module. The path can be typed, picked through the browse button or dropped onto the
 * text area, and every route writes the same text area. Each override handles the path and then
 * calls the superclass, so this row is laid out after all inherited rows.
 */
package quasaNex;

import core.AbstractGui;
import core.ModuleProcessor;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;

import cynoTor.DropTargetStringsFiles;

import toolbars.AbstractToolBar;

public class ConfGuiModuleProcessor extends ConfGuiModuleWithExternalClock {
   protected JTextArea programFilePathTextArea;
   protected AbstractToolBar.ToolBarButton browseButton;

   public ConfGuiModuleProcessor(ModuleProcessor module) {
      super(module);
   }

   public ModuleProcessor getBaseModule() { return (ModuleProcessor)super.getBaseModule(); }

   protected void initComponents() {
      super.initComponents();

      moduleGroup.gotoNextLine();
      moduleGroup.addLabel("Default assembly program file:");

      browseButton = new AbstractToolBar.ToolBarButton(null, "loadAsm.png", "loadAsmDisabled.png",
                              "Choose default assembly program", true);
      // Browsing starts at the typed path when that path exists, and otherwise in the circuit file
      // directory. Cancelling the dialog leaves the text unchanged.
      browseButton.addActionListener(e -> {
         ModuleProcessor module = getBaseModule();
         File startingFile = new File(programFilePathTextArea.getText());
         JFileChooser chooser;

         if (startingFile.exists()) chooser = new JFileChooser(startingFile);
         else {
            chooser = new JFileChooser(applicationGui.getCircuitFileDirectory());
         }
         chooser.setFileFilter(module.getFileNameExtensionFilter());
         File file = chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ?
            chooser.getSelectedFile() : null;
         if (file != null) programFilePathTextArea.setText(file.getAbsolutePath());
      });
      moduleGroup.addComponent(browseButton);

      moduleGroup.gotoNextLine(2);
      programFilePathTextArea = new AbstractGui.CheckedTextArea("", 1, 35, false, false);
      // Any dropped file is accepted, and its absolute path replaces the text. The module's
      // extension filter is also handed to the drop target.
      programFilePathTextArea.setDropTarget(new DropTargetStringsFiles(
              getBaseModule().getFileNameExtensionFilter()) {
         protected synchronized void processFile(File file, Point p) {
            programFilePathTextArea.setText(file.getAbsolutePath());
         }

         protected synchronized boolean isDragAcceptable(File file, Point p) {
            return true;
         }
      });
      moduleGroup.addComponent(createCheckedScrollPane(
              programFilePathTextArea, 21, 30));
   }

   public void updateGui() {
      programFilePathTextArea.setText(getBaseModule().getProgramFilePathName());
      super.updateGui();
   }

   /**
    * The path is stored before the inherited checks run, so it is written even when an inherited
    * check makes the update return false.
    */
   protected boolean updateElementData() {
      getBaseModule().setProgramFilePathName(programFilePathTextArea.getText());
      return super.updateElementData();
   }

   protected boolean hasProgramFileChanged() {
      return !getBaseModule().getProgramFilePathName().equals(programFilePathTextArea.getText());
   }

   /**
    * The field is marked as changed when it differs from the stored path. It is marked as valid
    * when it is empty or names an existing path, which is the same test areChangesValid applies.
    */
   public void checkChanges() {
      checkComponentColors(programFilePathTextArea, hasProgramFileChanged(),
              programFilePathTextArea.getText().isEmpty() ||
              Files.exists(Paths.get(programFilePathTextArea.getText())));
      super.checkChanges();
   }

   protected boolean areThereChanges() {
      return super.areThereChanges() || hasProgramFileChanged();
   }

   protected boolean areChangesValid() {
      return super.areChangesValid() && (programFilePathTextArea.getText().isEmpty() ||
              Files.exists(Paths.get(programFilePathTextArea.getText())));
   }
}
