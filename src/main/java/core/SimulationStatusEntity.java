/*
 * Status contract for simulation entities: a getter and setter for the status plus predicates over
 * it, built on the status enum and colours.
 */
package core;

public interface SimulationStatusEntity extends SimulationStatusInformation {
	
	public SimulationStatus getSimulationStatus();
	
	public void setSimulationStatus(SimulationStatus status);
	
	public boolean isReady();
	
	public boolean isStopped();
	
	public boolean isReadyOrStopped();
	
	public boolean isStandby();
	
	public boolean isRunning();
	
	public boolean isExecuting();
	
	public boolean isWaiting();
	
}
