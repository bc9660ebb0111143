/*
 * Shows the pixel memory of a media center module, one pixel screen at a time. updateGui fills the
 * combo box with the screen indices and reads the module's selection, sizes and current pixel.
 * Choosing a screen in the combo box changes the module's selection and forces a full refresh.
 * showSelectedPixelScreenMemory does the reverse, copying a selection made in the module into the
 * combo box on the event thread. Every table refresh, whole or by row, also redraws the
 * current-pixel label.
 */
package cynoTor;

import core.DynamicGroupLayoutPanel;

import extensions.memories.ModuleExtensionMemoryMediaCenter;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import modules.ModuleMediaCenter;

/**
 * The window with the pixel memory of a media center module.
 * It shows and edits the memory of one pixel screen at a time, the one selected in the module.
 */
public class SimGuiPixelMemory extends SimGuiModule {
	private MemoryTablePanel memTablePanel;
	private JComboBox<Integer> pixelScreenComboBox;
	private JLabel screenSizeLabel;
	private JLabel pixelWidthLabel;
	private JLabel currentPixelLabel;

	/**
	 * Creates the pixel memory window of a media center module.
	 * @param module the media center module.
	 */
	public SimGuiPixelMemory(ModuleMediaCenter module) {
		super(module, false, true);
	}

	@Override
	public ModuleMediaCenter getBaseModule() {
		return (ModuleMediaCenter) super.getBaseModule();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		DynamicGroupLayoutPanel configInformation = new DynamicGroupLayoutPanel(false, true, "Configuration information");
		configInformation.setBorderPadding(false);
		pixelScreenComboBox = new JComboBox<>();
		pixelScreenComboBox.setToolTipText("Pixel screen whose memory is shown");
		// Acts only on a real selection that differs from the module's. setSelectedIndex in
		// showSelectedPixelScreenMemory fires this listener too, and since the module already
		// holds that index, the test keeps it from updating the module and refreshing a second
		// time. An index of -1, meaning no selection, is ignored.
		pixelScreenComboBox.addActionListener(e -> {
			if (pixelScreenComboBox.getSelectedIndex() >= 0 && pixelScreenComboBox.getSelectedIndex() != getBaseModule().getSelectedPixelScreenIndex()) {
				getBaseModule().updateSelectedPixelScreenIndex(pixelScreenComboBox.getSelectedIndex());
				refreshGuiComponents(true);
			}
		});
		screenSizeLabel = new JLabel();
		pixelWidthLabel = new JLabel();
		currentPixelLabel = new JLabel();
		configInformation.addHorizontalGap(10);
		configInformation.addLabel("Pixel screen:");
		configInformation.addComponent(pixelScreenComboBox);
		configInformation.addHorizontalGap(30);
		configInformation.addLabel("Columns x lines:");
		configInformation.addComponent(screenSizeLabel);
		configInformation.addHorizontalGap(30);
		configInformation.addLabel("Pixel:");
		configInformation.addComponent(pixelWidthLabel);
		configInformation.gotoNextLine();
		configInformation.addHorizontalGap(10);
		configInformation.addLabel("Current pixel (line, column):");
		configInformation.addComponent(currentPixelLabel);

		DynamicGroupLayoutPanel memoryContents = new DynamicGroupLayoutPanel(false, true, "Pixel memory contents");
		memoryContents.setBorderPadding(false);
		// Each row refresh also redraws the current-pixel label, so the label stays in step with
		// the module when the table is updated row by row.
		memTablePanel = new MemoryTablePanel(getBaseModule().getAddressableData(), getApplicationController()) {
			@Override
			public void refreshRow(int row) {
				super.refreshRow(row);
				updateCurrentPixelLabel();
			}
		};
		memoryContents.addComponent(memTablePanel);
		getMainPanel().setBorderPadding(false);
		getMainPanel().addComponent(configInformation);
		getMainPanel().gotoNextLine();
		getMainPanel().addComponent(memoryContents);
	}

	@Override
	public void updateAbsoluteLocation() {
		setAbsoluteLocation(getBaseModule().getSimGuiPixelMemoryXRelative(), getBaseModule().getSimGuiPixelMemoryYRelative(), false);
	}

	@Override
	public void setVisibleInSimulation(boolean becomeVisible) {
		getBaseModule().setSimGuiPixelMemoryVisibleInSimulation(becomeVisible);
	}

	@Override
	public void resetSimGui() {
		super.resetSimGui();
		memTablePanel.reset();
		// pack resizes the window to fit the table after its reset.
		pack();
	}

	@Override
	public void updateGui() {
		ModuleMediaCenter module = getBaseModule();
		ModuleExtensionMemoryMediaCenter addressableData = module.getAddressableData();
		// The items are the screen indices 0 to n-1, so an item's index equals its value; with 3
		// screens the items are 0, 1 and 2.
		Integer[] pixelScreens = new Integer[addressableData.getNumberOfPixelScreens()];
		for (int i = 0; i < pixelScreens.length; i++) {
			pixelScreens[i] = i;
		}
		pixelScreenComboBox.setModel(new DefaultComboBoxModel<>(pixelScreens));  // a new model fires no action
		// The call is queued on the event thread, so the selection and the full refresh take
		// effect after the rest of this method.
		showSelectedPixelScreenMemory(module.getSelectedPixelScreenIndex());
		screenSizeLabel.setText(module.getNColumns() + " x " + module.getNLines());
		pixelWidthLabel.setText(addressableData.getWordNBits() + " bits");
		updateCurrentPixelLabel();
		memTablePanel.reset();
		super.updateGui();
		setTitle(module.getName() + " - pixel memory");
	}

	@Override
	public void refreshGuiComponents(boolean fullRefresh) {
		// A full refresh and a partial one do the same work here.
		memTablePanel.refresh();
		updateCurrentPixelLabel();
	}

	/**
	 * Shows the memory of a pixel screen, selected in the module.
	 * @param pixelScreenIndex index of the pixel screen.
	 */
	public void showSelectedPixelScreenMemory(int pixelScreenIndex) {
		// An index beyond the combo box items leaves the current selection as it is, but the table
		// is still refreshed.
		SwingUtilities.invokeLater(() -> {
			if (pixelScreenIndex < pixelScreenComboBox.getItemCount()) {
				pixelScreenComboBox.setSelectedIndex(pixelScreenIndex);
			}
			refreshGuiComponents(true);
		});
	}

	private void updateCurrentPixelLabel() {
		ModuleMediaCenter module = getBaseModule();
		int pixelIndex = module.getCurrentPixelIndex();
		// Splits the index by the column count: with 32 columns, pixel 70 is shown as "70 (2, 6)".
		currentPixelLabel.setText(pixelIndex + " (" + pixelIndex / module.getNColumns() + ", " + pixelIndex % module.getNColumns() + ")");
	}
}
