package modules.train;

import exceptions.SException;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Train. The class train contains all the information and algorithms to move a
 * single train through the track, simulate the physics and draw it on a canvas.
 */
public class Train {
	Track track;
	/** Holds the id of the train */
	int id = 0;
	/** Number of vagons in this train */
	int vagonNumber = 0;
	/** If the last vagon is in an element unknown to the train it lists in which */
	int trailingVagonElement = 0;
	/** Holds the track element each vagon is in */
	int trainElements[];
	/** Holds from which element a vagon moved to the next element */
	int entryElement[];
	/** Holds the element each vagon was in before its current one */
	int trailingElements[];

	/** The speed at which to move, between -topSimulatorSpeed and topSimulatorSpeed */
	int speed = 0;
	/** The speed which the simulation runs */
	public static int topSimulatorSpeed = 7;
	/**
	 * Counts the number of times the simulation has run since the last movement of the train
	 */
	int counterSpeed = speed;
	/** Controls when the locomotive is reversing */
	boolean reversing = false;
	/** Controls the direction of the train */
	boolean inReverse = false;
	/** true when the train is set for travelling A to B */
	boolean ABDirection = true;
	/** true when physics effect the train */
	boolean physicsOn = false;

	/** Colour of the locomotive */
	Color locomotiveColour = Color.red;
	/** Colour of the train wagons */
	Color wagonColour = Color.blue;

	public static class VehiclePlacementException extends SException{

		public VehiclePlacementException(String message) {
			super(message);
		}

	}
	
	TrainFactory trainFactory;
	/** The speed the user wants the train to run at */
	private int wantedSpeed = 0;
	/** Whether the head of the train has signalled entry into a sensor element */
	private boolean hadSensor;
	private int sensorId = -1;
	/**
	 * Creates a new train with a number of vagons and the starting element
	 * 
	 * @param receivedTrack
	 *            Track the train is placed on
	 * @param number
	 *            Number of vagons held
	 * @param startElement
	 *            The track element the locomotive starts at
	 * @param ABDir
	 *            The direction of travelling
	 * @param locomotiveColor
	 *            The colour of the locomotive
	 * @param wagonColor
	 *            The colour of the wagons
	 * @param trainFact
	 *            The factory holding this train
	 * @param idTrain
	 *            The ID of the train
	 * @throws VehiclePlacementException 
	 */
	public Train(Track receivedTrack, int number, int startElement,
			boolean ABDir, Color locomotiveColor, Color wagonColor, TrainFactory trainFact, int idTrain) throws VehiclePlacementException {
		track = receivedTrack;
		vagonNumber = number;

		trainElements = new int[vagonNumber + 1];
		entryElement = new int[vagonNumber + 1];
		trailingElements = new int[vagonNumber + 1];
		trainElements[0] = startElement;
		entryElement[0] = startElement;
		ABDirection = ABDir;
		locomotiveColour = locomotiveColor;
		wagonColour = wagonColor;
		trainFactory = trainFact;
		id = idTrain;

		int aux, i;
		for (i = 1; i != vagonNumber + 1; i++) {
			aux = track.nextElement(trainElements[i - 1], entryElement[i - 1],
					false, !ABDirection);
			trainElements[i] = aux;
			entryElement[i] = aux;
			trailingElements[i - 1] = aux;
			if (aux == -1) {
				track.simulator
						.getApplicationGui()
						.printSimulationMessage(
								"Error: Vehicle is being placed out of track!!!");
				throw new VehiclePlacementException("Error: Vehicle is being placed out of track!!!");
			}
		}

		trailingElements[vagonNumber] = track.nextElement(
				trainElements[vagonNumber], entryElement[vagonNumber], false,
				!ABDirection);

		for (i = 0; i != vagonNumber + 1; i++) {
			if (track.reserveElement(trainElements[i], trailingElements[i], id) == -1){
				trainFactory.stopAllTrains();
			}
		}
	}
	
	/**
	 * Sets the ID of the train
	 * 
	 * @param trainId
	 *            ID of the train
	 */
	public void setTrainId(int trainId) {
		id = trainId;
	}

	/**
	 * Gives the ID of the train
	 * 
	 * @return ID of the train
	 */
	public int getTrainId() {
		return id;
	}

	/**
	 * Sets the wantedSpeed to a given value, <b>not</b> the speed of the train
	 * 
	 * @param trainSpeed
	 *            the wanted speed of the train
	 * @param reverseIntended
	 *            the direction of the speed
	 */
	public void setSpeedTo(int trainSpeed, boolean reverseIntended) {
		if (trainSpeed > topSimulatorSpeed || trainSpeed < 0) {
			track.simulator
			.getApplicationGui()
			.printSimulationMessage(
					"Attempting to set speed to value out of range");
		}
		else {
			if (physicsOn) {
				// use current speed
			} else {
				if (trainSpeed != wantedSpeed) {
					counterSpeed = topSimulatorSpeed;
				}
			}
			if (reverseIntended) {
				wantedSpeed = -trainSpeed;
			} else {
				wantedSpeed = trainSpeed;
			}

		}
	}

	/**
	 * Draws the train at the given positions, <b>highly</b> inefficient when
	 * the track is big
	 * 
	 * @param gr
	 *            graphics to be drawn on
	 */
	public void drawTrain(Graphics gr) {
		int i;

		for (i = 1; i != vagonNumber + 1; i++) {
			track.drawWagon(gr, trainElements[i], wagonColour, entryElement[i]);
		}
		track.drawWagon(gr, trainElements[0],
				locomotiveColour, entryElement[0]);

	}

	/**
	 * Starts the reversing operation
	 */
	public void startReversingTrain() {
		if (!inReverse) {
			reversing = true;
			inReverse = true;
		}
	}

	/**
	 * Stops the reversing operation
	 */
	public void stopReversingTrain() {
		if (inReverse) {
			reversing = true;
			inReverse = false;
		}
	}

	/**
	 * Uses the information of the train to correctly move each vagon according
	 * to the corresponding track. Also uses information in the tracks to avoid
	 * collisions and provide accurate simulation
	 * @return true if any vagon moved
	 * @throws VehiclePlacementException 
	 * 
	 */
	public boolean move() throws VehiclePlacementException {
		int aux, i, temp;
		boolean moved = false;

		if (speed != 0) {
			if (counterSpeed == topSimulatorSpeed) {
				if (!inReverse) {
					trailingVagonElement = trainElements[vagonNumber];
				} else {
					trailingVagonElement = trainElements[0];
				}
				
				if (hadSensor){
					manageElementWithSensor(false);
				}

				// move each vagon, reserving the element it moves into
				temp = 0;
				for (i = vagonNumber; i != -1; i--) {
					aux = trainElements[i];
					temp = trainElements[i];

					if (entryElement[i] != trainElements[i])
						trainElements[i] = track.nextElement(trainElements[i],
								entryElement[i], reversing, ABDirection);
					else
						trainElements[i] = track.nextElement(trainElements[i],
								trailingElements[i], reversing, ABDirection);

					if (trainElements[i] == -1) {
						// wagon has been derailed!
					}

					if (temp != trainElements[i]) {
						trailingElements[i] = temp;
						moved = true;
					}
					if (track.reserveElement(trainElements[i], aux, id) == -1){
						trainFactory.stopAllTrains();
					}
					entryElement[i] = aux;
				}

				// Finally free the trailing vagon elements
				if (track.freeElement(trailingVagonElement, id) == -1) {
					track.simulator
							.getApplicationGui()
							.printSimulationMessage(
									"Error: Vehicle is being placed out of track!!!");
					throw new VehiclePlacementException("Error: Vehicle is being placed out of track!!!");
				}
				if (reversing) {
					reversing = false;
				}
				counterSpeed = Math.abs(speed);
			} else {
				counterSpeed++;
			}
		} else {
			// Still manage the direction of the train when speed is equal to
			// zero
			manageTrainDirection();
		}
		managePhysics();
		
		sensorId = track.elementGetSensorId(trainElements[0]);
		if (sensorId != -1){
			manageElementWithSensor(true);
		}
		
		return moved;
	}
	
	boolean alreadySignaledEntry = false;
	
	/**
	 * Manages telling when the head of a train is in an element containing a
	 * sensor.
	 * 
	 * Also signals if the tail of the train has left the element as well
	 * 
	 * @param enteringElement true if it is going on the element, false if it is leaving the element
	 */
	private void manageElementWithSensor(boolean enteringElement){
		if (enteringElement){
			/*
			 *  ignore if it has signalled already (necessary because
			 *  the head can be stopped in the middle of a piece of track)
			 */
			if (alreadySignaledEntry){
				return;
			}
			hadSensor = true;
			if (inReverse){
				track.newEvent(id, sensorId, false);
			}else{
				track.newEvent(id, sensorId, true);
			}
			alreadySignaledEntry = true;
		} else {
			hadSensor = false;
			if (inReverse){
				track.newEvent(id, sensorId, true);
			}else{
				track.newEvent(id, sensorId, false);
			}
			alreadySignaledEntry = false;
		}
		
	}
	
	/**
	 * Manages the direction of the train according to its wantedSpeed state
	 * This is useful because it means the direction of the train is linked to its speed
	 */
	private void manageTrainDirection() {
		if (wantedSpeed < 0 && !inReverse){
			startReversingTrain();
		}else if (wantedSpeed > 0 && inReverse){
			stopReversingTrain();
		}
	}
	
	/**
	 * Manages the speed of the train
	 * Making sure the train gradually has its speed changed
	 * Simulating realistic behaviour of stopping
	 */
	private void managePhysics() {
		if (physicsOn){
			if (speed != wantedSpeed){
				if (speed < wantedSpeed){
					speed++;
				}else{
					speed--;
				}
			}
		}else{
			speed = wantedSpeed;
			manageTrainDirection();
		}
			
	}

	public void togglePhysics(boolean physicsOn) {
		this.physicsOn = physicsOn;
	}

}
