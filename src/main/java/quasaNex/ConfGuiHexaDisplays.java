/*
 * Adds a "Display colors" group to the hexadecimal-digit configuration dialog, where the user
 * picks the segment color for a display that is on and the color for a display whose input is at
 * high impedance. Each choice pairs a combo box with a HexaDisplay preview, and every selection
 * event runs checkChanges, which marks combo boxes whose value differs from the module and redraws
 * both previews. updateGui copies the module's colors into the combo boxes, updateElementData
 * writes them back, and areThereChanges reports pending edits. Each of these overrides handles its
 * own two colors and then defers to ConfGuiHexaDigits.
 */
package quasaNex;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;

import javax.swing.JComboBox;

import modules.ModuleHexaDisplays;

import cynoTor.HexaDisplay;

public class ConfGuiHexaDisplays extends ConfGuiHexaDigits {

	private DynamicGroupLayoutPanel displayColorGroup;
	private JComboBox<String> onColorComboBox;
	private HexaDisplay onDisplay;
	private JComboBox<String> zColorComboBox;
	private HexaDisplay zDisplay;
	
	public ConfGuiHexaDisplays(ModuleHexaDisplays module) {
		super(module);
	}

	/**
	 * Narrows the module type so the color getters and setters of ModuleHexaDisplays can be called
	 * here without casts.
	 */
	@Override
	public ModuleHexaDisplays getBaseModule() {
		return (ModuleHexaDisplays)super.getBaseModule();
	}

	//******************************************************************************************
	// Configuration processes
	//******************************************************************************************
	
	@Override
	protected void initComponents() {
		super.initComponents();

		// The inherited components are added first, so this group goes on a new line below them in
		// the main panel.
		displayColorGroup = new DynamicGroupLayoutPanel(false, true, "Display colors");
		// Color for display ON
		onColorComboBox = getNewCenteredComboBox(AbstractGui.BarColorIcons.getColorArray());
		onColorComboBox.addActionListener(e -> checkChanges());
		onDisplay = new HexaDisplay();
		displayColorGroup.gotoNextLine();
		displayColorGroup.addLabel("Segments ON");
		displayColorGroup.addComponent(onColorComboBox);
		displayColorGroup.addHorizontalSeparator();
		displayColorGroup.addComponent(onDisplay);
		// Color for display at high impedance
		zColorComboBox = getNewCenteredComboBox(AbstractGui.BarColorIcons.getColorArray());
		zColorComboBox.addActionListener(e -> checkChanges());
		zDisplay = new HexaDisplay();
		displayColorGroup.gotoNextLine();
		displayColorGroup.addLabel("Input at high-Z");
		displayColorGroup.addComponent(zColorComboBox);
		displayColorGroup.addHorizontalSeparator();
		displayColorGroup.addComponent(zDisplay);
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(displayColorGroup);
	}
	

	@Override
	public void updateGui() {
		ModuleHexaDisplays module = getBaseModule();

		// The colors are loaded before super.updateGui, so the inherited part runs with these
		// selections already in place.
		onColorComboBox.setSelectedItem(module.getOnColor());
		zColorComboBox.setSelectedItem(module.getZColor());
		super.updateGui();
	}
	
	@Override
	protected boolean updateElementData() {
		ModuleHexaDisplays module = getBaseModule();

		module.setOnColor((String) onColorComboBox.getSelectedItem());
		module.setZColor((String) zColorComboBox.getSelectedItem());
		return super.updateElementData();
	}

	@Override
	public void checkChanges() {
		ModuleHexaDisplays module = getBaseModule();
		
		// The flag is true when the selection differs from the stored color; a null selection also
		// counts as a change, since String.equals(null) is false.
		checkChangedComponentColors(onColorComboBox, 
				!module.getOnColor().equals((String) onColorComboBox.getSelectedItem()));
		checkChangedComponentColors(zColorComboBox, 
				!module.getZColor().equals((String) zColorComboBox.getSelectedItem()));
		// Both previews are drawn from the current selection rather than the stored color, so the
		// user sees a choice before applying it.
		onDisplay.reset((String) onColorComboBox.getSelectedItem(), (String) onColorComboBox.getSelectedItem());
		zDisplay.reset((String) zColorComboBox.getSelectedItem(), (String) zColorComboBox.getSelectedItem());
		super.checkChanges();
	}

	@Override
	protected boolean areThereChanges() {
		ModuleHexaDisplays module = getBaseModule();
		
		// Short-circuits, so the inherited check runs only when neither color differs.
		return !module.getOnColor().equals((String) onColorComboBox.getSelectedItem())
				|| !module.getZColor().equals((String) zColorComboBox.getSelectedItem())
				|| super.areThereChanges();
	}

}
