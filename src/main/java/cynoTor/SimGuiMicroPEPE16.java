/*
 * Extends the Pepe processor window for the microprogrammed variant by wrapping its control panel
 * in a tabbed pane and adding tabs for microcode families, the mapping ROM, schematics and a code
 * cache. getNewControlPanelView must create controlTabbedPane before any tab is added or removed.
 * Each updateGui rebuilds the tabs through addMicrocodePanel, then refreshes every panel. It swaps
 * the normal and pipeline schematics according to the pipe type of mpRB, and shows the cache tab
 * while bit 0 of auxiliary value 2 is set. The microcode and mapping ROM files are loaded, saved
 * or reset through private handlers that each end by refreshing the window.
 */
package cynoTor;

import core.AbstractGui;

import guis.MicroPepe.GuiMicroPepeCache;
import guis.MicroPepe.MicroCodePanel;
import guis.MicroPepe.MicroPepeNormalSchematic;
import guis.MicroPepe.MicroPepePipelineSchematic;
import guis.MicroPepe.MicroPepeSchematic;
import guis.MicroPepe.PepeRoms;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import modules.MicroPepe.PepeMicroCode;
import modules.ModuleMicroPEPE;

import toolbars.SimulationToolBarMicroProgrammedProcessor;

/*
 * GUI of the microprogrammed Pepe processor.
 * Shows the microcode, the mapping ROM, the schematics and the code cache in tabs.
 */
public class SimGuiMicroPEPE16 extends SimGuiPEPE16 {

	/**
	 * Holds the control panel as its first tab. addPane and removePane act on it by tab title.
	 */
	JTabbedPane controlTabbedPane;

	protected PepeMicroCode mcode = null;
	protected PepeRoms pPepeRoms = null;
	protected MicroPepeSchematic pNormalSchema = null;
	/**
	 * One panel per microcode family, filled by addMicrocodePanel at indices 0 to getNFamilies() -
	 * 1.
	 */
	protected MicroCodePanel[] pMicroPanel = new MicroCodePanel[10];
	protected MicroPepeNormalSchematic normalPane;
	protected MicroPepePipelineSchematic pipedPane;
	protected GuiMicroPepeCache codeCachePane;
	/**
	 * Both start at -1, meaning not yet read. addMicrocodePanel then sets them from the module on
	 * each update.
	 */
	protected int codeCacheState = -1;
	protected int oldPippedState = -1;

	public SimGuiMicroPEPE16(ModuleMicroPEPE module) {
		super(module);
	}

	@Override
	public ModuleMicroPEPE getBaseModule() {
		return (ModuleMicroPEPE) super.getBaseModule();
	}

	/**
	 * Supplies the toolbar for the microprogrammed processor in place of the parent's toolbar.
	 */
	@Override
	public SimulationToolBarMicroProgrammedProcessor getNewSimulationToolBar() {
		return new SimulationToolBarMicroProgrammedProcessor(this);
	}

	@Override
	public void resetSimGui() {
		super.resetSimGui();

		// The family panels exist only once addMicrocodePanel has set mcode, so nothing is reset
		// before the first update.
		if (mcode != null) {
			for (int i = 0; i < PepeMicroCode.getNFamilies(); i++)
				pMicroPanel[i].reset();
		}
		if (pPepeRoms != null) {
			pPepeRoms.reset();
		}
	}

	@Override
	public void updateGui() {
		// Rebuilds all tabs first, so the refresh calls below act on freshly created panels.
		addMicrocodePanel();

		if (mcode != null) {
			for (int i = 0; i < PepeMicroCode.getNFamilies(); i++) {
				pMicroPanel[i].updateSimGui();
			}
		}
		if (pPepeRoms != null) {
			pPepeRoms.updateSimGui();
		}
		if (pipedPane != null && normalPane != null) {
			// addMicrocodePanel has just set oldPippedState to 0 and added the normal schematic. A
			// pipe type of 1 therefore swaps in the pipeline schematic on this same call.
			if (oldPippedState != getBaseModule().mpRB.pipeType()) {
				if (getBaseModule().mpRB.pipeType() == 1) {
					removePane("Normal Schematic");
					addPane("Pipeline Schematic", pipedPane);
				} else {
					addPane("Normal Schematic", normalPane);
					removePane("Pipeline Schematic");
				}
			}
			oldPippedState = getBaseModule().mpRB.pipeType();
		}
		// addMicrocodePanel has just stored this value, so a change is seen only if the two reads
		// differ. Otherwise the cache pane already built is refreshed. Bit 0 decides visibility: 3
		// shows the tab, 2 hides it.
		if (codeCacheState != getBaseModule().mpRB.getAux(2)) {
			if ((codeCacheState & 1) != 0) {
				removePane("Code Cache");
			}
			codeCacheState = getBaseModule().mpRB.getAux(2);
			if ((codeCacheState & 1) != 0) {
				codeCachePane = new GuiMicroPepeCache(getBaseModule().mpCC);
				addPane("Code Cache", codeCachePane);
			}
		} else if (codeCachePane != null) {
			codeCachePane.updateSimGui();
		}

		if (normalPane != null) {
			normalPane.updateSimGui();
		}
		if (pipedPane != null) {
			pipedPane.updateSimGui();
		}
		// The parent update runs last, after the tab set is settled.
		super.updateGui();
	}

	@Override
	public void startAction() {

	}

	@Override
	public void stepSimulation() {

	}

	@Override
	public void pauseSimulation() {

	}

	@Override
	public void stopAction(ActionEvent evt) {
	}

	@Override
	protected void initComponents() {
		super.initComponents();
	}

	/**
	 * Each tab is removed by title before it is added again, so repeated updates replace tabs
	 * instead of duplicating them. The pipeline schematic is built but not added here; updateGui
	 * adds it when needed.
	 */
	private void addMicrocodePanel() {
		// microcode sheet added...
		mcode = getBaseModule().getMicrocode();
		JTabbedPane pMicroTabbedPanel = new JTabbedPane();
		// When the microcode tab as a whole is shown, the window is sized to the family panel
		// selected in it.
		pMicroTabbedPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent evt) {
				pMicroTabbedPanelComponentShown(evt);
			}
		});

		for (int i = 0; i < PepeMicroCode.getNFamilies(); i++) {
			pMicroPanel[i] = new MicroCodePanel(this, mcode, getBaseModule(), i);
			pMicroTabbedPanel.addTab(PepeMicroCode.getFamilyName(i), pMicroPanel[i]);
			// Switching between family tabs resizes the window to that family's preferred size.
			pMicroPanel[i].addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent evt) {
					pMicroPanelComponentShown(evt);
				}
			});

		}

		removePane("Microcode");
		addPane("Microcode", pMicroTabbedPanel);

		pPepeRoms = new PepeRoms(getBaseModule());
		removePane("Mapping ROM");
		addPane("Mapping ROM", pPepeRoms);

		removePane("Normal Schematic");
		normalPane = new MicroPepeNormalSchematic(getBaseModule(), "schematic-normal.gif");
		addPane("Normal Schematic", normalPane);

		removePane("Pipeline Schematic");
		pipedPane = new MicroPepePipelineSchematic(getBaseModule(), "schematic-pipeline.gif");
		// Marks the normal schematic as the one on display, matching the tab added just above.
		oldPippedState = 0;

		removePane("Code Cache");
		codeCacheState = getBaseModule().mpRB.getAux(2);
		if ((codeCacheState & 1) != 0) {
			codeCachePane = new GuiMicroPepeCache(getBaseModule().mpCC);
			addPane("Code Cache", codeCachePane);
		}
		pack();
	}

	protected void addPane(String name, Component cpt) {
		controlTabbedPane.addTab(name, cpt);
	}

	protected void removePane(String name) {
		// indexOfTab gives -1 for an unknown title, so removing a tab that is absent does nothing.
		int i = controlTabbedPane.indexOfTab(name);
		if (i < 0)
			return;
		controlTabbedPane.removeTabAt(i);
	}

	/*
	 * Dynamic window size of the microcode and mapping rom.
	 */
	public void setTabbedSize(int x, int y) {
		controlTabbedPane.setPreferredSize(new AbstractGui.RealDimension(x, y));
	}

	/*
	 * Control panel view wrapped in a tabbed pane that also holds the microcode, mapping ROM and schematic tabs.
	 */
	@Override
	public JComponent getNewControlPanelView() {
		controlTabbedPane = new JTabbedPane();
		controlTabbedPane.setMinimumSize(new AbstractGui.RealDimension(500, 500));
		// The minimum and preferred sizes apply to the whole tab area, and setTabbedSize later
		// replaces the preferred size.
		controlTabbedPane.setPreferredSize(new AbstractGui.RealDimension(560, 628));
		controlTabbedPane.addTab("Control panel", super.getNewControlPanelView());
		return controlTabbedPane;
	}

	protected void setUserWindowSize() {
	}

	protected void pMicroPanelComponentShown(ComponentEvent evt) {
		setTabbedSize(((MicroCodePanel) evt.getComponent()).getWindowPreferedSizeX(), ((MicroCodePanel) evt
				.getComponent()).getWindowPreferedSizeY());
		pack();
	}

	protected void pMicroTabbedPanelComponentShown(ComponentEvent evt) {
		MicroCodePanel i = (MicroCodePanel) ((JTabbedPane) evt.getComponent()).getSelectedComponent();
		setTabbedSize(i.getWindowPreferedSizeX(), i.getWindowPreferedSizeY());
		pack();
	}

	@Override
	public void setVisible(boolean VALUE) {
		super.setVisible(VALUE);
		setUserWindowSize();
	}

	/**
	 * Stores the chosen path on the module before loading, then refreshes so the microcode tabs
	 * are rebuilt from the new contents.
	 */
	private void loadMicroCode(ActionEvent evt) {
		// microcode file choice...
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("Microcode files", "mic"));

		// process open dialog
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal != javax.swing.JFileChooser.APPROVE_OPTION)
			return;

		try {
			getBaseModule().setMicroFileName(chooser.getSelectedFile().getAbsolutePath());
			getBaseModule().loadMicro();
			updateGui();
		} catch (Exception e) {
			showErrorMessage(e.toString(), "Exception");
		}
	}

	/**
	 * Appends the microcode extension when it is missing, so "prog" is saved as "prog.mic".
	 */
	private void saveMicroCode(ActionEvent evt) {
		// microcode file choice...
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("Microcode files", "mic"));

		// process save dialog
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal != javax.swing.JFileChooser.APPROVE_OPTION)
			return;
		try {
			String filename = chooser.getSelectedFile().getAbsolutePath();
			if (!filename.endsWith(".mic"))
				filename += ".mic";
			getBaseModule().setMicroFileName(filename);
			getBaseModule().saveMicro();
		} catch (Exception e) {
			showErrorMessage(e.toString(), "Exception");
		}
	}

	/**
	 * Clears the stored file name before reloading, then rebuilds the tabs. Any exception ends in
	 * an error dialog.
	 */
	private void resetMicroCode(ActionEvent evt) {
		try {
			getBaseModule().setMicroFileName(null);
			getBaseModule().loadMicro();
			updateGui();
		} catch (Exception e) {
			showErrorMessage(e.toString(), "Exception");
		}
	}

	// mapping file choice...
	private void loadMap(ActionEvent evt) {
		// Same flow as loadMicroCode, but for the mapping ROM file and its own extension filter.
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("Mapping rom files", "map"));

		// process open dialog
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal != javax.swing.JFileChooser.APPROVE_OPTION)
			return;
		try {
			getBaseModule().setMappingFileName(chooser.getSelectedFile().getAbsolutePath());
			getBaseModule().loadMap();
			updateGui();
		} catch (Exception e) {
			showErrorMessage(e.toString(), "Exception");
		}
	}

	private void saveMap(ActionEvent evt) {
		// mapping file choice...
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("Mapping rom files", "map"));

		// process save dialog
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal != javax.swing.JFileChooser.APPROVE_OPTION)
			return;

		try {
			String filename = chooser.getSelectedFile().getAbsolutePath();
			// The extension is forced the same way as for microcode, so "table" becomes
			// "table.map".
			if (!filename.endsWith(".map"))
				filename += ".map";
			getBaseModule().setMappingFileName(filename);
			getBaseModule().saveMap();
		} catch (Exception e) {
			showErrorMessage(e.toString(), "Exception");
		}
	}

	/**
	 * Clears the mapping file name, reloads the map and rebuilds the tabs. Errors are reported in
	 * a dialog.
	 */
	private void resetMap(ActionEvent evt) {
		try {
			getBaseModule().setMappingFileName(null);
			getBaseModule().loadMap();
			updateGui();
		} catch (Exception e) {
			showErrorMessage(e.toString(), "Exception");
		}
	}
}
