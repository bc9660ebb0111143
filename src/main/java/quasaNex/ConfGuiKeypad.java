/*
 * Builds the configuration dialog for a keypad module. It adds a column count to the inherited
 * module group and a "Layout" group for the key number radix, the key and key-number colors, and
 * the key width, height and gap. A sample button labeled "0" previews the colors and size: the
 * listeners on those combo boxes update it at once and then call checkChanges, which marks each
 * control whose value differs from the module. updateGui loads all seven values and sets up the
 * preview, and updateElementData stores the column count and then the six layout values in one
 * call. areThereChanges reports whether any of them, or the inherited settings, differ.
 */
package quasaNex;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComboBox;

import modules.ModuleKeypad;

public class ConfGuiKeypad extends ConfGuiModule {

	// Layout constants
	private static final int MIN_KEY_SIZE = 20;
	/**
	 * Width and height options are built from MIN_KEY_SIZE up to this bound with KEY_SIZE_STEP;
	 * the three gap constants below do the same for the spacing between keys.
	 */
	private static final int MAX_KEY_SIZE = 100;
	private static final int KEY_SIZE_STEP = 5;
	private static final int MIN_KEY_GAP = 0;
	private static final int MAX_KEY_GAP = 40;
	private static final int KEY_GAP_STEP = 2;
	
	private JComboBox<Integer> numberOfColumnsComboBox;
	protected DynamicGroupLayoutPanel layoutGroup;
	// Layout components
	private JComboBox<String> numberRadixComboBox;
	private JComboBox<String> keyColorComboBox;
	private JComboBox<String> keyNumberColorComboBox;
	private JButton keyButton;
	private JComboBox<Integer> keyWidthComboBox;
	private JComboBox<Integer> keyHeightComboBox;
	private JComboBox<Integer> keyGapComboBox;

	public ConfGuiKeypad(ModuleKeypad module) {
		super(module);
	}

	@Override
	public ModuleKeypad getBaseModule() {
		return (ModuleKeypad)super.getBaseModule();
	}

	//******************************************************************************************
	// Configuration processes
	//******************************************************************************************
	
	@Override
	protected void initComponents() {
		super.initComponents();

		// Add number of columns to the module panel
		numberOfColumnsComboBox = getNewCenteredComboBox(
				getIntegerArray(1, getBaseModule().getMaxNUmberOfLinesColumns()));
		// The list starts at 1 and its upper bound comes from the module, so the offered column
		// counts follow whatever limit the module reports.
		numberOfColumnsComboBox.addActionListener(e -> checkChanges());
		getModuleGroup().gotoNextLine();
		getModuleGroup().addLabel("Number of keypad columns");
		getModuleGroup().addComponent(numberOfColumnsComboBox);
		
		//*************************************************************************************
		layoutGroup = new DynamicGroupLayoutPanel(false, true, "Layout");
		// Number radix
		numberRadixComboBox = getNewCenteredComboBox(new String [] {"Decimal", "Hexadecimal"});
		// The radix strings above are compared with the module's radix by equals, so they must
		// match its values exactly.
		numberRadixComboBox.addActionListener(e -> checkChanges());
		layoutGroup.addLabel("Key numbers in");
		layoutGroup.addComponent(numberRadixComboBox);
		// Key color
		keyColorComboBox = getNewCenteredComboBox(AbstractGui.BasicColors.getColorArray());
		// The listener reads keyButton only when an event arrives, so the button has to exist
		// before the first selection event, not before this registration.
		keyColorComboBox.addActionListener(e -> {
			keyButton.setBackground(
					AbstractGui.BasicColors.getColor((String)keyColorComboBox.getSelectedItem()));
			checkChanges();
		});
		keyButton = new JButton("0");
		layoutGroup.gotoNextLine();
		layoutGroup.addLabel("Key color");
		layoutGroup.addComponent(keyColorComboBox);
		layoutGroup.addHorizontalGap(60);
		layoutGroup.addComponent(keyButton);
		// Key number color
		keyNumberColorComboBox = getNewCenteredComboBox(AbstractGui.BasicColors.getColorArray());
		keyNumberColorComboBox.addActionListener(e -> {
				keyButton.setForeground(
						AbstractGui.BasicColors.getColor((String)keyNumberColorComboBox.getSelectedItem()));
				checkChanges();
		});
		layoutGroup.gotoNextLine();
		layoutGroup.addLabel("Key number color");
		layoutGroup.addComponent(keyNumberColorComboBox);
		keyWidthComboBox = getNewCenteredComboBox(getIntegerArray(MIN_KEY_SIZE, MAX_KEY_SIZE, KEY_SIZE_STEP));
		// Both size listeners rebuild the preview from the width box and the height box together,
		// so each needs the other already created when it fires; for example, width 40 and height
		// 25 give a 40 by 25 preferred size.
		keyWidthComboBox.addActionListener(e -> {
			keyButton.setPreferredSize(
					new AbstractGui.RealDimension(
							(int)(Integer) keyWidthComboBox.getSelectedItem(),
							(int)(Integer) keyHeightComboBox.getSelectedItem()));
					// setPreferredSize alone does not resize a component that is already laid out;
					// setBounds applies the new size at the current location, and pack then refits
					// the window around the larger or smaller key.
					keyButton.setBounds(new Rectangle(keyButton.getLocation(), keyButton.getPreferredSize()));
					pack();
					checkChanges();
		});
		layoutGroup.gotoNextLine();
		layoutGroup.addLabel("Key width");
		layoutGroup.addComponent(keyWidthComboBox);
		keyHeightComboBox = getNewCenteredComboBox(getIntegerArray(MIN_KEY_SIZE, MAX_KEY_SIZE, KEY_SIZE_STEP));
		keyHeightComboBox.addActionListener(e -> {
					keyButton.setPreferredSize(
							new AbstractGui.RealDimension(
									(int)(Integer) keyWidthComboBox.getSelectedItem(),
									(int)(Integer) keyHeightComboBox.getSelectedItem()));
					keyButton.setBounds(new Rectangle(keyButton.getLocation(), keyButton.getPreferredSize()));
					pack();
					checkChanges();
		});
		layoutGroup.gotoNextLine();
		layoutGroup.addLabel("Key height");
		layoutGroup.addComponent(keyHeightComboBox);
		keyGapComboBox = getNewCenteredComboBox(getIntegerArray(MIN_KEY_GAP, MAX_KEY_GAP, KEY_GAP_STEP));
		// The gap has no preview, so its listener only runs the change check.
		keyGapComboBox.addActionListener(e -> checkChanges());
		layoutGroup.gotoNextLine();
		layoutGroup.addLabel("Gap between keys");
		layoutGroup.addComponent(keyGapComboBox);
		
		// Add layout panel
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(layoutGroup);
	}
	
	@Override
	public void updateGui() {
		ModuleKeypad module = getBaseModule();
		
		// Setting these selections can trigger the listeners above; the preview is still set
		// explicitly below from the module, so it is correct even where no event fires.
		numberOfColumnsComboBox.setSelectedItem(module.getNColumns());
		numberRadixComboBox.setSelectedItem(module.getKeyNumberRadix());
		keyColorComboBox.setSelectedItem(module.getKeyColor());
		keyNumberColorComboBox.setSelectedItem(module.getKeyNumberColor());
		keyWidthComboBox.setSelectedItem(module.getKeyWidth());
		keyHeightComboBox.setSelectedItem(module.getKeyHeight());
		keyGapComboBox.setSelectedItem(module.getKeyGap());
		keyButton.setMargin(new Insets(0, 0, 0, 0));	// By default the margin would decrease
														// the drawable area for the text
		keyButton.setPreferredSize(
				new AbstractGui.RealDimension(module.getKeyWidth(), module.getKeyHeight()));
		keyButton.setBackground(AbstractGui.BasicColors.getColor(module.getKeyColor()));
		keyButton.setForeground(AbstractGui.BasicColors.getColor(module.getKeyNumberColor()));
		// Clears any pressed look, so the sample shows as an idle key.
		keyButton.setSelected(false);
		super.updateGui();
	}

	@Override
	protected boolean updateElementData() {
		ModuleKeypad module = getBaseModule();

		// The column count is applied before the layout data, and both are unboxed from the
		// current selections, so a null item would throw NullPointerException.
		module.changeNColumns((int) (Integer) numberOfColumnsComboBox.getSelectedItem());
		module.changeKeypadLayoutData(
				(String) numberRadixComboBox.getSelectedItem(),
				(String) keyColorComboBox.getSelectedItem(),
				(String) keyNumberColorComboBox.getSelectedItem(),
				(int) (Integer) keyWidthComboBox.getSelectedItem(),
				(int) (Integer) keyHeightComboBox.getSelectedItem(),
				(int) (Integer) keyGapComboBox.getSelectedItem());
		return super.updateElementData();
	}

	@Override
	public void checkChanges() {
		ModuleKeypad module = getBaseModule();

		// Integer options are compared as ints after unboxing, while string options use equals.
		checkChangedComponentColors(numberOfColumnsComboBox,
				!(module.getNColumns() == (int) (Integer) numberOfColumnsComboBox.getSelectedItem()));
		checkChangedComponentColors(numberRadixComboBox,
				!module.getKeyNumberRadix().equals((String) numberRadixComboBox.getSelectedItem()));
		checkChangedComponentColors(keyColorComboBox,
				!module.getKeyColor().equals((String) keyColorComboBox.getSelectedItem()));
		checkChangedComponentColors(keyNumberColorComboBox,
				!module.getKeyNumberColor().equals((String) keyNumberColorComboBox.getSelectedItem()));
		checkChangedComponentColors(keyWidthComboBox,
				!(module.getKeyWidth() == (int) (Integer) keyWidthComboBox.getSelectedItem()));
		checkChangedComponentColors(keyHeightComboBox,
				!(module.getKeyHeight() == (int) (Integer) keyHeightComboBox.getSelectedItem()));
		checkChangedComponentColors(keyGapComboBox,
				!(module.getKeyGap() == (int) (Integer) keyGapComboBox.getSelectedItem()));
		super.checkChanges();
	}

	@Override
	protected boolean areThereChanges() {
		ModuleKeypad module = getBaseModule();

		// Evaluation stops at the first differing value, so super.areThereChanges runs only when
		// all seven keypad values match the module.
		return(
				!(module.getNColumns() == (int) (Integer) numberOfColumnsComboBox.getSelectedItem())
				|| !module.getKeyNumberRadix().equals((String) numberRadixComboBox.getSelectedItem())
				|| !module.getKeyColor().equals((String) keyColorComboBox.getSelectedItem())
				|| !module.getKeyNumberColor().equals((String) keyNumberColorComboBox.getSelectedItem())
				|| !(module.getKeyWidth() == (int) (Integer) keyWidthComboBox.getSelectedItem())
				|| !(module.getKeyHeight() == (int) (Integer) keyHeightComboBox.getSelectedItem())
				|| !(module.getKeyGap() == (int) (Integer) keyGapComboBox.getSelectedItem())
				|| super.areThereChanges());
	}

}
