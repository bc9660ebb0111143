/*
 * Keeps a module's simulation status and a separate suspended flag. Each change is pushed to the
 * application controller, the module background colour and, when a sim GUI exists, that GUI on the
 * Swing event thread. Auto-start and master flags come in a persisted form, saved to and loaded
 * from JSON, and a current copy that can differ for a run. The current copy is consulted only
 * while a sim GUI exists. Pause, suspend and stop requests are queued through addEvent, and at
 * most one request is recorded as executing at a time, guarded by requestLock.
 */
package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModuleWithToolBar;

import events.MessageEvent;
import events.PauseOperationEvent;
import events.StopOperationEvent;
import events.SuspendOperationEvent;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import cynoTor.SimGuiModuleToolBar;

public abstract class ModuleWithToolBar extends ModuleWithInternalClock implements SimulationStatusEntity {
	private static final String FIELD_AUTO_START = "startAutomatically";
	private static final String FIELD_SIMULATION_MASTER = "simulationMaster";
	
	/**
	 * Delay in milliseconds, as passed to Timer.schedule, before flashSteppingToPaused switches
	 * the status to PAUSED.
	 */
	private static final int FLASH_STEPPING_TIME = 100;
	
	protected boolean autoStart;
	protected boolean simulationMaster;
	
	/**
	 * The setters for the persisted flags overwrite these as well, while setCurrentAutoStart and
	 * setCurrentSimulationMaster change only these.
	 */
	protected boolean currentAutoStart;
	protected boolean currentSimulationMaster;
	
	protected SimulationStatus moduleStatus;
	protected boolean suspended;
	protected boolean stepMode;
	
	/**
	 * Monitor for requestBeingExecuted; it is replaced with a new object in initTransientData.
	 */
	public Object requestLock;
	private MessageEvent requestBeingExecuted;
	
	
	public ModuleWithToolBar(String name, int nBits, boolean autoSimul, boolean master, int period) {
		super(name, nBits, period);
		setAutoStart(autoSimul);
		setSimulationMaster(master);
	}
	
	public ModuleWithToolBar(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		super(jsonObjectValue);
		// Absent JSON fields fall back to the overridable defaults, which are false in this class.
		setAutoStart(jsonObjectValue.getBooleanFieldValue(FIELD_AUTO_START, getDefaultAutoStart()));
		setSimulationMaster(jsonObjectValue.getBooleanFieldValue(FIELD_SIMULATION_MASTER, getDefaultSimulationMaster()));
	}
	
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		jGen.writeBooleanField(FIELD_AUTO_START, isAutoStart());
		jGen.writeBooleanField(FIELD_SIMULATION_MASTER, isSimulationMaster());
	}
	
	@Override
	protected void initTransientData() {
		super.initTransientData();
		requestLock = new Object();
		requestBeingExecuted = null;
		moduleStatus = SimulationStatus.NOT_READY;
		suspended = false;
	}
	
	@Override
	public void resetSim() {
		super.resetSim();
		setSimulationStatus(SimulationStatus.NOT_READY);
		suspended = false;
		stepMode = false;
	}
	
	@Override
	public void prepareAndStartElement(boolean startWhenPrepared) {
		// The status is READY before the superclass runs, so if it starts the element,
		// startElement passes resume = false.
		setSimulationStatus(SimulationStatus.READY);
		super.prepareAndStartElement(startWhenPrepared);
	}
	
	@Override
	public void restartElement(boolean startWhenPrepared) {
		// Ready, paused or suspended modules start directly, and only when asked. An executing
		// module is first sent a stop request whose callback repeats this restart. Any other
		// status is handled by the superclass.
		if (isReady() || isPaused() || isSuspended()) {
			if (startWhenPrepared)
				startElement();
		} else if (isExecuting()) {
			sendRequest(new StopOperationEvent(this, (request) -> restartElement(startWhenPrepared)));
		} else {
			super.restartElement(startWhenPrepared);
		}
	}
	
	@Override
	public void startElement() {
		// A suspended module that is not executing only has its suspend flag cleared, and its
		// status is kept. Otherwise resume is true for PAUSED, STEPPING or suspended; for example,
		// PAUSED and not suspended gives startModuleWithToolBar(true).
		if (isSuspended() && !isExecuting())
			setSuspended(false);
		else
			startModuleWithToolBar(isPaused() || isSuspended() || isStepping());
	}

	/**
	 * This base version does not read resume; it picks STEPPING when single-step mode is set, else
	 * RUNNING, and clears suspension.
	 */
	public void startModuleWithToolBar(boolean resume) {
		setSimulationStatus(stepMode ? SimulationStatus.STEPPING : SimulationStatus.RUNNING);
		setSuspended(false);
	}
	
	@Override
	protected ConfGuiModuleWithToolBar getNewConfigGui() {
		return new ConfGuiModuleWithToolBar(this);
	}
	
	@Override
	public ConfGuiModuleWithToolBar getConfigGui() {
		return (ConfGuiModuleWithToolBar) super.getConfigGui();
	}
	
	@Override
	public SimGuiModuleToolBar getSimGui() {
		return (SimGuiModuleToolBar) super.getSimGui();
	}
	
	public boolean isAutoStart() {
		return autoStart;
	}
	
	/**
	 * Also resets the current copy and ticks the toolbar checkbox, but only when a sim GUI exists.
	 */
	public void setAutoStart(boolean autoSimul) {
		autoStart = autoSimul;
		currentAutoStart = autoSimul;
		if (getTrueSimGui() != null)
			getSimGui().getSimulationToolBar().setAutoStartSelected(autoSimul);
	}
	
	/**
	 * Leaves autoStart, and therefore what savePersistentData writes, unchanged.
	 */
	public void setCurrentAutoStart(boolean autoSimul) {
		currentAutoStart = autoSimul;
	}
	
	public boolean getDefaultAutoStart() {
		return false;
	}
	
	public boolean getDefaultSimulationMaster() {
		return false;
	}
	
	public boolean isSimulationMaster() {
		return simulationMaster;
	}
	
	public void setSimulationMaster(boolean master) {
		simulationMaster = master;
		currentSimulationMaster = master;
		if (getTrueSimGui() != null)
			getSimGui().getSimulationToolBar().setSimulationMasterSelected(master);
	}
	
	public void setCurrentSimulationMaster(boolean master) {
		currentSimulationMaster = master;
	}
	
	@Override
	public void addToSimulationModel() {
		super.addToSimulationModel();
		applicationController.addModuleWithToolBar(this);
	}
	
	@Override
	public void deleteFromSimulationModel() {
		super.deleteFromSimulationModel();
		applicationController.deleteModuleWithToolBar(this);
	}
	
	public void setSingleStepMode(boolean step) {
		stepMode = step;
	}
	
	/**
	 * Each call creates its own daemon Timer, so PAUSED is set about 100 ms later on the timer
	 * thread rather than on the caller's thread.
	 */
	public void flashSteppingToPaused() {
		new Timer("stopSteppingTimer", true).schedule(new TimerTask() {
			@Override
			public void run() {
				setSimulationStatus(SimulationStatus.PAUSED);
			}
		}, FLASH_STEPPING_TIME);
	}
	
	@Override
	public String getModuleDescription() {
		// The status is appended only in simulation mode.
		return super.getModuleDescription() + (applicationController.isApplicationModeSimulation() ? ", status = " + getSimulationStatus().getText() : "");
	}
	
	@Override
	public void simulationHasStarted() {
		// Uses the current auto-start flag, which may differ from the persisted one while a sim
		// GUI exists.
		restartElement(isCurrentAutoStart());
	}
	
	@Override
	public void simulationHasStopped() {
		super.simulationHasStopped();
		setSimulationStatus(SimulationStatus.NOT_READY);
	}
	
	public void sendRequest(MessageEvent request) {
		addEvent(request);
	}
	
	/**
	 * Returns true when no request is recorded (claiming the slot) or when this same instance,
	 * compared by identity, already holds it; a different request gets false.
	 */
	public boolean acceptRequestIfNotBusy(MessageEvent request) {
		synchronized (requestLock) {
			if (requestBeingExecuted == null) {
				requestBeingExecuted = request;
				return true;
			}
			return requestBeingExecuted == request;
		}
	}
	
	/**
	 * Does nothing when no request is recorded.
	 */
	public void finishRequestBeingExecuted(boolean success) {
		MessageEvent request = getRequestBeingExecuted();
		if (request != null)
			request.finishRequest(success);
	}
	
	/**
	 * Clears the slot whichever request is passed in.
	 */
	public void requestExecutionHasFinished(MessageEvent request) {
		synchronized (requestLock) {
			requestBeingExecuted = null;
		}
	}
	
	public MessageEvent getRequestBeingExecuted() {
		synchronized (requestLock) {
			return requestBeingExecuted;
		}
	}
	
	public int getNumberOfRequestsInExecution() {
		synchronized (requestLock) {
			// The count is always 0 or 1, since only one request is recorded.
			return requestBeingExecuted == null ? 0 : 1;
		}
	}
	
	
	//ModuleWithToolBar specific methods
	
	public boolean isNotReady() {
		return moduleStatus == SimulationStatus.NOT_READY;
	}

	public boolean isStepping() {
		return moduleStatus == SimulationStatus.STEPPING;
	}
	
	public boolean isPaused() {
		return moduleStatus == SimulationStatus.PAUSED;
	}
	
	public boolean isSuspended() {
		return suspended;
	}

	public void setSuspended(boolean suspend) {
		if (suspend != suspended) {
			suspended = suspend;
			applicationController.refreshModule(this);
			// While suspended, red overrides the status colour; unsuspending restores the colour
			// of the current status.
			setBackgroundColor(suspend ? STATUS_RED : getSimulationStatus().getColor());
			if (getTrueSimGui() != null)
				SwingUtilities.invokeLater(() -> getSimGui().setSuspended(suspend));
		}
	}
	
	
	//SimulationStatusEntity methods
	
	@Override
	public SimulationStatus getSimulationStatus() {
		return moduleStatus;
	}
	
	@Override
	public void setSimulationStatus(SimulationStatus status) {
		// Setting the same status again triggers no refresh, colour change or GUI event.
		if (status != moduleStatus) {
			SimulationStatus oldStatus = moduleStatus;
			moduleStatus = status;
			applicationController.refreshModule(this);
			setBackgroundColor(status.getColor());
			// oldStatus is captured now, but the lambda reads moduleStatus when it runs, so a
			// later change can show up as the new status.
			if (getTrueSimGui() != null)
				SwingUtilities.invokeLater(() -> getSimGui().statusHasChanged(oldStatus, moduleStatus));
		}
	}
	
	@Override
	public boolean isReady() {
		return moduleStatus == SimulationStatus.READY;
	}
	
	@Override
	public boolean isStopped() {
		return moduleStatus == SimulationStatus.STOPPED;
	}
	
	@Override
	public boolean isReadyOrStopped() {
		return moduleStatus == SimulationStatus.READY || moduleStatus == SimulationStatus.STOPPED;
	}
	
	@Override
	public boolean isStandby() {
		// Standby covers NOT_READY, READY and STOPPED.
		return isReadyOrStopped() || moduleStatus == SimulationStatus.NOT_READY;
	}
	
	@Override
	public boolean isRunning() {
		return moduleStatus == SimulationStatus.RUNNING;
	}

	@Override
	public boolean isExecuting() {
		// PAUSED is not executing; only RUNNING, STEPPING and WAITING are.
		return moduleStatus == SimulationStatus.RUNNING || moduleStatus == SimulationStatus.STEPPING || moduleStatus == SimulationStatus.WAITING;
	}
	
	@Override
	public boolean isWaiting() {
		return moduleStatus == SimulationStatus.WAITING;
	}
	
	public boolean isCurrentAutoStart() {
		// Without a sim GUI, the persisted flag is used instead of the current copy.
		return getTrueSimGui() != null ? currentAutoStart : autoStart;
	}
	
	public boolean isCurrentSimulationMaster() {
		return getTrueSimGui() != null ? currentSimulationMaster : simulationMaster;
	}
	
	/**
	 * This base version completes the request at once with success; the same holds for suspend and
	 * stop.
	 */
	public void beginPauseRequest(PauseOperationEvent request) {
		request.finishRequest(true);
	}
	
	public void whenPauseRequestFinishes(PauseOperationEvent request, boolean success) {
		SwingUtilities.invokeLater(() -> {
			if (isSimGuiVisible())
				getSimGui().refreshGuiComponents(false);
		});
		// Only a module whose current master flag is set passes itself to the controller's
		// suspendModulesWithToolBar.
		if (isCurrentSimulationMaster())
			applicationController.suspendModulesWithToolBar(this);
	}
	
	public void beginSuspendRequest(SuspendOperationEvent request) {
		request.finishRequest(true);
	}
	
	/**
	 * No follow-up after a suspend in this base class.
	 */
	public void whenSuspendRequestFinishes(SuspendOperationEvent request, boolean success) {
	}
	
	public void beginStopRequest(StopOperationEvent request) {
		request.finishRequest(true);
	}
	
	public void whenStopRequestFinishes(StopOperationEvent request, boolean success) {
		if (isSimGuiVisible())
			SwingUtilities.invokeLater(() -> getSimGui().updateGui());
	}
	
}
