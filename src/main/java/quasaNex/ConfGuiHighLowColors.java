/*
 * Base for configuration dialogs of modules with one color for value 1 and one for value 0, placed
 * in a "Colors" group. Subclasses supply the palette through getColorArray and the icon for each
 * color through getImageIcon. Each row pairs a combo box with a button obtained from the module,
 * and checkChanges sets that button's icon from the selection so it works as a preview. updateGui
 * loads the module colors into the combo boxes and updateElementData stores them. checkChanges and
 * areThereChanges compare the selections with the module, and each of these then passes on to
 * ConfGuiModule.
 */
package quasaNex;

import core.DynamicGroupLayoutPanel;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import modules.ModuleHighLowColors;

public abstract class ConfGuiHighLowColors extends ConfGuiModule {

	/**
	 * Protected so subclasses can append their own rows to the same group, as ConfGuiLeds does
	 * with its Z color.
	 */
	protected DynamicGroupLayoutPanel colorGroup;
	private JComboBox<String> highColorComboBox;
	private AbstractButton highColorButton;
	private JComboBox<String> lowColorComboBox;
	private AbstractButton lowColorButton;
	
	public ConfGuiHighLowColors(ModuleHighLowColors module) {
		super(module);
	}

	@Override
	public ModuleHighLowColors getBaseModule() {
		return (ModuleHighLowColors)super.getBaseModule();
	}

	//******************************************************************************************
	// Methods for the color selection
	//******************************************************************************************

	abstract public String [] getColorArray();
	/**
	 * Maps a color name taken from getColorArray to the icon shown on the preview buttons.
	 */
	abstract public ImageIcon getImageIcon(String color);
	
	//******************************************************************************************
	// Configuration processes
	//******************************************************************************************
	
	@Override
	protected void initComponents() {
		super.initComponents();

		colorGroup = new DynamicGroupLayoutPanel(false, true, "Colors");
		// High color
		highColorComboBox = getNewCenteredComboBox(getColorArray());
		highColorComboBox.addActionListener(e -> checkChanges());
		// The button comes from the module rather than being built here; afterwards only its icon
		// is changed, in checkChanges.
		highColorButton = getBaseModule().getNewButton();
		colorGroup.gotoNextLine();
		colorGroup.addLabel("Value 1");
		colorGroup.addComponent(highColorComboBox);
		colorGroup.addHorizontalSeparator();
		colorGroup.addComponent(highColorButton);
		// Low color
		lowColorComboBox = getNewCenteredComboBox(getColorArray());
		lowColorComboBox.addActionListener(e -> checkChanges());
		lowColorButton = getBaseModule().getNewButton();
		colorGroup.gotoNextLine();
		colorGroup.addLabel("Value 0");
		colorGroup.addComponent(lowColorComboBox);
		colorGroup.addHorizontalSeparator();
		colorGroup.addComponent(lowColorButton);
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(colorGroup);
	}
	
	@Override
	public void updateGui() {
		ModuleHighLowColors module = getBaseModule();

		highColorComboBox.setSelectedItem(module.getHighColor());
		lowColorComboBox.setSelectedItem(module.getLowColor());
		super.updateGui();
	}

	@Override
	protected boolean updateElementData() {
		ModuleHighLowColors module = getBaseModule();
		
		module.setHighColor((String) highColorComboBox.getSelectedItem());
		module.setLowColor((String) lowColorComboBox.getSelectedItem());
		return super.updateElementData();
	}

	@Override
	public void checkChanges() {
		ModuleHighLowColors module = getBaseModule();

		checkChangedComponentColors(highColorComboBox,
				!module.getHighColor().equals(((String) highColorComboBox.getSelectedItem())));
		checkChangedComponentColors(lowColorComboBox,
				!module.getLowColor().equals(((String) lowColorComboBox.getSelectedItem())));
		// Icons follow the current selection, not the stored colors, so the preview changes before
		// the user applies anything.
		highColorButton.setIcon(getImageIcon((String) highColorComboBox.getSelectedItem()));
		lowColorButton.setIcon(getImageIcon((String) lowColorComboBox.getSelectedItem()));
		super.checkChanges();
	}

	@Override
	protected boolean areThereChanges() {
		ModuleHighLowColors module = getBaseModule();

		// The selected item goes to equals without a cast; String.equals still compares contents,
		// so the result matches the cast form used in checkChanges.
		return !module.getHighColor().equals(highColorComboBox.getSelectedItem())
				|| !module.getLowColor().equals(lowColorComboBox.getSelectedItem())
				|| super.areThereChanges();
	}
	
}
