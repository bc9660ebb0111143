/*
 * Extends the two-color dialog for LED modules with a third row for the high-impedance (Z) color,
 * and all three rows use dot color icons. initComponents appends the Z row to the inherited color
 * group, after the value 1 and value 0 rows. updateGui, updateElementData, checkChanges and
 * areThereChanges each handle the Z color first and then hand over to ConfGuiHighLowColors for the
 * other two colors.
 */
package quasaNex;

import core.AbstractGui;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;

import modules.ModuleLeds;

public class ConfGuiLeds extends ConfGuiHighLowColors {

	private JComboBox<String> zColorComboBox;
	private AbstractButton zLed;
	
	public ConfGuiLeds(ModuleLeds module) {
		super(module);
	}

	@Override
	public ModuleLeds getBaseModule() {
		return (ModuleLeds)super.getBaseModule();
	}

	//******************************************************************************************
	// Methods for the color selection
	//******************************************************************************************

	@Override
	public String[] getColorArray() {
		// This also fills the inherited high and low combo boxes, so all three rows offer the same
		// palette.
		return AbstractGui.DotColorIcons.getColorArray();
	}

	@Override
	public ImageIcon getImageIcon(String color) {
		return AbstractGui.DotColorIcons.getImageIcon(color);
	}
	
	//******************************************************************************************
	// Configuration processes
	//******************************************************************************************
	
	@Override
	protected void initComponents() {
		// super.initComponents must run first, because it creates the colorGroup that the Z row is
		// added to.
		super.initComponents();
		// impedance color
		zColorComboBox = getNewCenteredComboBox(AbstractGui.DotColorIcons.getColorArray());
		zColorComboBox.addActionListener(e -> checkChanges());
		zLed = getBaseModule().getNewButton();
		colorGroup.gotoNextLine();
		colorGroup.addLabel("Value Z");
		colorGroup.addComponent(zColorComboBox);
		colorGroup.addHorizontalSeparator();
		colorGroup.addComponent(zLed);
	}
	
	@Override
	public void updateGui() {
		zColorComboBox.setSelectedItem(getBaseModule().getZColor());
		super.updateGui();
	}

	@Override
	protected boolean updateElementData() {
		getBaseModule().setZColor((String) zColorComboBox.getSelectedItem());
		return super.updateElementData();
	}
	
	@Override
	public void checkChanges() {
		checkChangedComponentColors(zColorComboBox,
				!getBaseModule().getZColor().equals((String) zColorComboBox.getSelectedItem()));
		// The Z preview follows the current selection, not the stored color, so a choice shows
		// before it is applied.
		zLed.setIcon(AbstractGui.DotColorIcons.getImageIcon((String) zColorComboBox.getSelectedItem()));
		super.checkChanges();
	}

	@Override
	protected boolean areThereChanges() {
		return !getBaseModule().getZColor().equals((String) zColorComboBox.getSelectedItem())
				|| super.areThereChanges();
	}

}
