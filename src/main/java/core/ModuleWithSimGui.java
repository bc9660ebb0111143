/*
 * Manages a module's optional simulation window: it keeps the window's position, size and whether
 * it shows during simulation, and saves these to JSON and reads them back. getSimGui builds the
 * window lazily through the subclass's getNewSimGui, places it, and attaches listeners that copy
 * each move or resize back into the fields. The application-mode and reset hooks open, close or
 * reset the window and then hand on to Module. A static counter shared by all instances spaces new
 * windows down the screen.
 */
package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;

import javax.swing.SwingUtilities;

import cynoTor.SimGuiModule;

public abstract class ModuleWithSimGui extends Module {
	private static final String FIELD_SIM_GUI_VISIBLE_IN_SIMULATION = "simGuiVisibleInSimulation";
	private static final String FIELD_SIM_GUI_X_RELATIVE = "simGuiXRelative";
	private static final String FIELD_SIM_GUI_Y_RELATIVE = "simGuiYRelative";
	private static final String FIELD_SIM_GUI_WIDTH = "simGuiWidth";
	private static final String FIELD_SIM_GUI_HEIGHT = "simGuiHeight";
	
	private static final int DEFAULT_SIM_GUI_WIDTH = 200;
	private static final int DEFAULT_SIM_GUI_HEIGHT = 100;
	private static final int Y_STEP = 30;
	
	/**
	 * A relative X and Y of -1 together mean the window has never been placed, so getSimGui picks
	 * a default spot.
	 */
	protected boolean simGuiVisibleInSimulation;
	protected int simGuiXRelative;
	protected int simGuiYRelative;
	protected int simGuiWidth;
	protected int simGuiHeight;
	
	private SimGuiModule simGui;
	/**
	 * Shared by every instance, so each window placed by default sits one step below the last one
	 * placed.
	 */
	private static int newSimGuiY = 0;
	
	public ModuleWithSimGui(String name, int nBits) {
		super(name, nBits);
		simGuiVisibleInSimulation = false;
		simGuiXRelative = -1;
		simGuiYRelative = -1;
		simGuiWidth = AbstractGui.realSize(DEFAULT_SIM_GUI_WIDTH);
		simGuiHeight = AbstractGui.realSize(DEFAULT_SIM_GUI_HEIGHT);
	}
	
	/**
	 * When the visibility flag is false, any stored geometry is ignored and the -1 sentinels and
	 * default size are used instead.
	 */
	public ModuleWithSimGui(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		simGuiVisibleInSimulation = jsonObjectValue.getBooleanFieldValue(FIELD_SIM_GUI_VISIBLE_IN_SIMULATION, false);
		if (simGuiVisibleInSimulation) {
			simGuiXRelative = applicationController.getSizeCorrection(jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_X_RELATIVE, 0));
			simGuiYRelative = applicationController.getSizeCorrection(jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_Y_RELATIVE, 0));
			simGuiWidth = applicationController.getSizeCorrection(jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_WIDTH, DEFAULT_SIM_GUI_WIDTH));
			simGuiHeight = applicationController.getSizeCorrection(jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_HEIGHT, DEFAULT_SIM_GUI_HEIGHT));
		} else {
			simGuiXRelative = -1;
			simGuiYRelative = -1;
			simGuiWidth = AbstractGui.realSize(DEFAULT_SIM_GUI_WIDTH);
			simGuiHeight = AbstractGui.realSize(DEFAULT_SIM_GUI_HEIGHT);
		}
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeBooleanField(FIELD_SIM_GUI_VISIBLE_IN_SIMULATION, simGuiVisibleInSimulation);
		if (simGuiVisibleInSimulation) {
			if (simGui != null) {
				simGuiXRelative = AbstractGui.getXRelative(simGui);
				simGuiYRelative = AbstractGui.getYRelative(simGui);
				simGuiWidth = simGui.getWidth();
				simGuiHeight = simGui.getHeight();
			}
			jGen.writeNumberField(FIELD_SIM_GUI_X_RELATIVE, simGuiXRelative);
			jGen.writeNumberField(FIELD_SIM_GUI_Y_RELATIVE, simGuiYRelative);
			jGen.writeNumberField(FIELD_SIM_GUI_WIDTH, simGuiWidth);
			jGen.writeNumberField(FIELD_SIM_GUI_HEIGHT, simGuiHeight);
		}
	}
	
	
	//ModuleWithSimGui methods
	
	@Override
	protected void initTransientData() {
		super.initTransientData();
		// Dropping the reference means the next getSimGui call builds a new window.
		simGui = null;
	}
	
	@Override
	public void resetElement() {
		super.resetElement();
		// getTrueSimGui is checked so that a reset never creates a window only to reset it.
		if (getTrueSimGui() != null)
			getSimGui().resetSimGui();
	}
	
	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {
		if (simGuiVisibleInSimulation)
			SwingUtilities.invokeLater(() -> getSimGui().setVisible(true));
		super.prepareAndStartElement(startWhenPrepared);
	}
	
	@Override
	public void showGui(Globals.ApplicationMode applicationMode, boolean clickOnGui, int nClicks) {
		switch (applicationMode) {
		case SIMULATION:
			// A click on the module GUI leaves the window alone. Only an explicit show opens it
			// and marks it to reappear in simulation.
			if (!clickOnGui) {
				getSimGui().setVisible(true);
				simGuiVisibleInSimulation = true;
			}
			break;
		default:
			break;
		}
		super.showGui(applicationMode, clickOnGui, nClicks);
	}
	
	@Override
	public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {
		switch (newApplicationMode) {
		// Design and help close the window but keep the flag, so it shows again on the next switch
		// to simulation.
		case DESIGN:
			if (isSimGuiVisible())
				getSimGui().closeSimGui();
			break;
		case SIMULATION:
			if (simGuiVisibleInSimulation)
				getSimGui().setVisible(true);
			break;
		case HELP:
			if (isSimGuiVisible())
				getSimGui().closeSimGui();
			break;
		}
		super.applicationModeChanged(newApplicationMode);
	}
	
	protected abstract SimGuiModule getNewSimGui();
	
	public SimGuiModule getSimGui() {
		if (simGui == null) {
			// Only a never-placed window gets a default spot: X is just right of the application
			// window, and Y comes from the shared counter. For example, if realSize(30) is 30 and
			// the screen is 1080 high, windows get Y 0, 30, 60 and so on, up to at most 1050.
			if (simGuiXRelative == -1 && simGuiYRelative == -1) {
				simGuiXRelative = AbstractGui.getXRelative(applicationController.getApplicationGui()) + applicationController.getApplicationGui().getWidth();
				simGuiYRelative = newSimGuiY;
				newSimGuiY = Math.min(newSimGuiY + AbstractGui.realSize(Y_STEP), (int) applicationController.getApplicationGui().getApplicationGuiScreenBounds().getHeight() - AbstractGui.realSize(Y_STEP));
			}
			simGui = getNewSimGui();
			// These listeners keep the fields up to date, so saving and repositioning use the
			// window's latest geometry.
			simGui.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentMoved(ComponentEvent e) {
					simGuiXRelative = AbstractGui.getXRelative(simGui);
					simGuiYRelative = AbstractGui.getYRelative(simGui);
				}
			});
			simGui.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					simGuiXRelative = AbstractGui.getXRelative(simGui);
					simGuiYRelative = AbstractGui.getYRelative(simGui);
					simGuiWidth = simGui.getWidth();
					simGuiHeight = simGui.getHeight();
				}
			});
			simGui.setAbsoluteLocation(simGuiXRelative, simGuiYRelative, false);
		}
		return simGui;
	}
	
	/**
	 * Unlike getSimGui, this returns null when no window exists and never creates one.
	 */
	public final SimGuiModule getTrueSimGui() {
		return simGui;
	}
	
	public boolean isSimGuiVisible() {
		return simGui != null && simGui.isVisible();
	}
	
	public void setSimGuiVisibleInSimulation(boolean simVisible) {
		// The circuit is marked changed only when the value really differs.
		if (simVisible != simGuiVisibleInSimulation) {
			simGuiVisibleInSimulation = simVisible;
			applicationController.markCircuitChanged();
		}
	}
	
	/**
	 * The geometry fields are kept, so a rebuilt window opens where the old one was.
	 */
	public final void invalidateSimGui() {
		simGui = null;
	}
	
	public int getSimGuiXRelative() {
		return simGuiXRelative;
	}
	
	public int getSimGuiYRelative() {
		return simGuiYRelative;
	}
	
	@Override
	public void applicationScreenHasChanged() {
		// Only an existing window is repositioned, using its stored relative coordinates. None is
		// created here.
		if (simGui != null)
			simGui.setAbsoluteLocation(simGuiXRelative, simGuiYRelative, true);
	}
	
	//Module methods

	@Override
	public boolean canChangeModuleDelay() {
		return false;
	}
	
}
