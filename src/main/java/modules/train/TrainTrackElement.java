package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Graphics;

/**
 * The class TrainTrackElement contains all the information of one node in a
 * track. It contains straight tracks.
 * 
 * 
 */
class TrainTrackElement {
	public int idElement;
	public int[] pointA = new int[2];
	public int[] pointB = new int[2];
	public int[] drawElementX = new int[4];
	public int[] drawElementY = new int[4];
	public int[] adjacentElements = { -1, -1 };
	// Used to know if a train is occupying a track element
	public int reserveElement = -1;
	ApplicationController simulator;
	
	private int sensorId = -1;

	protected TrainTrackElement(){
	}
	
	/**
	 * Creates a new element with given coordinates and a unique ID
	 */
	public TrainTrackElement(ApplicationController sim, int id, int[] ints) {
		simulator = sim;
		setElementId(id);
		setPointA(ints[0], ints[1]);
		setPointB(ints[2], ints[3]);
		if (ints.length == 5){
			setSensorId(ints[4]);
		}
	}

	/**
	 * Sets upt the element to have a train wagon on it, if the section is
	 * occupied, it returns an error
	 * 
	 * @param entryElement
	 *            the element the wagon got in from
	 * @param trainId
	 *            the trainId given
	 * @return 0 if succesful, -1 if the element was occupied
	 */
	public int reserveElement(int entryElement, int trainId) {
		if (reserveElement != -1 && reserveElement!=trainId) {
			simulator
					.getApplicationGui()
					.printSimulationMessage(
							"TrainTrackElement id: "
									+ idElement
									+ " -  COLLISION: Error element already had a train wagon on it");
			return -1;
		}
		reserveElement = trainId;
		reserveElement = trainId;
		return 0;
	}

	/**
	 * Sets upt the element to be free of a train wagon on it, if the section is
	 * occupied by another train, it returns an error
	 * 
	 * @param idTrain
	 *            the id of the train freeing the element
	 * @return 0 if successful, -1 if the element was occupied
	 */
	public int freeElement(int idTrain) {
		if (idTrain != reserveElement && reserveElement != -1)
			return -1;
		reserveElement = -1;
		return 0;
	}

	/**
	 * Sets the element number
	 * 
	 * @param number
	 *            Identification of the track element
	 */
	public void setElementId(int number) {
		idElement = number;
	}

	/**
	 * Returns the number identifying the element
	 * 
	 * @return int
	 */
	public int getElementId() {
		return idElement;
	}

	/**
	 * Sets the element coordinate A, where the starting point of the track
	 * should be in a coordinate X,Y system
	 * 
	 * @param pointAX
	 *            Coordinate X
	 * @param pointAY
	 *            Coordinate Y
	 */
	public void setPointA(int pointAX, int pointAY) {
		pointA[0] = pointAX;
		pointA[1] = pointAY;
	}

	/**
	 * Returns the coordinates of pointA of the track in an array where the x
	 * coordinate is held in position 0 and y coordinate is held in position 1
	 * 
	 * @return int[]
	 */
	public int[] getPointA() {
		return pointA;
	}

	/**
	 * Sets the element coordinate B, where the end point of the track
	 * should be in a coordinate X,Y system
	 * 
	 * @param pointBX
	 *            Coordinate X
	 * @param pointBY
	 *            Coordinate Y
	 */
	public void setPointB(int pointBX, int pointBY) {
		pointB[0] = pointBX;
		pointB[1] = pointBY;
	}

	/**
	 * Returns the coordinates of pointB of the track in an array where the x
	 * coordinate is held in position 0 and y coordinate is held in position 1
	 * 
	 * @return int[]
	 */
	public int[] getPointB() {
		return pointB;
	}

	/**
	 * Returns the identification numbers of the tracks connected to this
	 * element, the first element connected is stored at 0 and second element is
	 * stored at 1
	 * 
	 * @return int[]
	 */
	public int[] getAdjacentElements() {
		return adjacentElements;
	}

	int mark = 0;

	/**
	 * Sets the index of the track that is connected to this track
	 * 
	 * @param element
	 *            identification number of the connected element
	 * @param point
	 *            Point of the track to where the element is connected
	 */
	public void setAdjacentElements(int element, int point) {
		adjacentElements[point] = element;
	}

	/**
	 * Draws the track in the graphics given
	 * 
	 * @param gr
	 *            Graphics to draw upon
	 */
	public void draw(Graphics gr, int entryElement, Color colour) {

		// Else the track is a vertical track
		if (pointB[0] != pointA[0]) {

			// Draw a horizontal track
			gr.setColor(colour);
			drawElementX[0] = pointA[0];
			drawElementX[1] = pointB[0];
			drawElementX[2] = pointB[0];
			drawElementX[3] = pointA[0];
			drawElementY[0] = pointA[1] - 3;
			drawElementY[1] = pointB[1] - 3;
			drawElementY[2] = pointB[1] + 3;
			drawElementY[3] = pointA[1] + 3;

		} else {

			// Draw a vertical track
			gr.setColor(colour);
			drawElementX[0] = pointB[0] - 3;
			drawElementX[1] = pointA[0] - 3;
			drawElementX[2] = pointA[0] + 3;
			drawElementX[3] = pointB[0] + 3;
			drawElementY[0] = pointB[1];
			drawElementY[1] = pointA[1];
			drawElementY[2] = pointA[1];
			drawElementY[3] = pointB[1];

		}
		gr.fillPolygon(drawElementX, drawElementY, 4);
		gr.setColor(Color.black);
		gr.drawPolygon(drawElementX, drawElementY, 4);
		gr.setColor(colour);
	}

	/**
	 * Returns the next element to where the locomotive should go in this track
	 * element
	 * 
	 * @param entryElement
	 *            element where the locomotive came from, is necessary for Double and Triple Routers
	 * @param reversing
	 *            whether the locomotive is reversing on the track
	 * @param ABDirection
	 *            the running direction of the train, false for backwards
	 * @return int: the next element
	 */
	public int getNextElement(int entryElement, boolean reversing,
			boolean ABDirection) {
		if (!reversing) {
			if (adjacentElements[0] == entryElement) {
				return adjacentElements[1];
			} else if (adjacentElements[1] == entryElement) {
				return adjacentElements[0];
			} else if (entryElement == idElement) {
				if (ABDirection) {
					return adjacentElements[1];
				} else {
					return adjacentElements[0];
				}
			} else {
				simulator
						.getApplicationGui()
						.printSimulationMessage(
								"Error whilst getting next element in element id: "
										+ idElement);
				return -1;
			}
		} else {
			return entryElement;
		}
	}

	/**
	 * Has no effect on a plain track element; routers override it to set
	 * their points toward the first element.
	 * 
	 */
	public void pullTowardFirst() {

	}

	/**
	 * Has no effect on a plain track element; routers override it to set
	 * their points toward the last element.
	 * 
	 */
	public void pullTowardLast() {

	}

	/**
	 * Sets which sensor it contains
	 * 
	 * @param id of the sensor that is contained by this element
	 */

	public void setSensorId(int id) {
		sensorId = id;
	}
	
	/**
	 * Informs the user of the sensor this track element is currently holding
	 * 
	 * @return sensorId
	 */
	public int getSensorId(){
		return sensorId;
	}
}
