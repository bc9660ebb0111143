/*
 * A three-way switch track element: the common end A connects either to B or to C, depending on
 * the switch state dirAB. Trains ask getNextElement for the element that follows, and
 * pullTowardFirst/pullTowardLast flip the switch. A train claims the element with reserveElement
 * and releases it with freeElement. While it holds the reservation, a direction flag records which
 * branch it took, so later wagons of the same train cannot be sent down the other branch. draw
 * paints the branch quads and a white line over the branch currently selected.
 */
package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Graphics;

class DoubleRouter extends TrainTrackElement {
	//Class Constructor
	public DoubleRouter(ApplicationController sim, int id, int[] ints)
	{
		// The superclass constructor runs first, then field initializers allocate pointC, so
		// setPointC below writes into a ready array; ints must hold at least six values or reading
		// ints[5] throws.
		super(sim, id, ints);
		//set additional PointC
		setPointC(ints[4], ints[5]);
	}

	//defines the additional point
	public int[] pointC = new int[2];
	//polygon coordinates used for drawing
	public int[] drawElementX = new int[4];
	/**
	 * Scratch polygon buffers shared by both branch quads in draw; each quad overwrites all four
	 * entries before drawing.
	 */
	public int[] drawElementY = new int[4];
	//defines the adjacent elements
	public int[] adjacentElements = { -1, -1, -1 };
	//defines the correct direction to take
	boolean dirAB = false;
	//id of the train holding the reservation, -1 if none
	public int reserveElement = -1;
	//defines if the train will take the direction AB
	public boolean reserveElementAB = false;
	//defines if the train will take the direction AC
	public boolean reserveElementAC = false;

	//Reserves the element
	public int reserveElement(int entryElement, int trainId) {
		// A different train holding the element is rejected; the same train may call again, e.g.
		// once per wagon, as long as it stays on one branch.
		if (reserveElement != -1 && reserveElement != trainId) {
			simulator.getApplicationGui().printSimulationMessage("DoubleRouter id: " + idElement + " - Error track already had a train element on i");

			return -1;
		}
		// The holder is recorded before the branch check, so a branch conflict below returns -1
		// but leaves reserveElement set to this train.
		reserveElement = trainId;
		//sets the correct reserve direction
		if (entryElement == adjacentElements[1]) {
			// adjacentElements[1] is the neighbour on the B branch; entering from it claims AB
			// unless an earlier wagon already claimed AC.
			if (!reserveElementAC) {
				reserveElementAB = true;
				return 0;
			} else {
				simulator.getApplicationGui().printSimulationMessage("DoubleRouterAC id: " + idElement + " - Error separating train wagons");

				return -1;
			}
		} else if (entryElement == adjacentElements[2]) {
			if (!reserveElementAB) {
				reserveElementAC = true;
				return 0;
			} else {
				simulator.getApplicationGui().printSimulationMessage("DoubleRouterAB id: " + idElement + " - Error separating train wagons");

				return -1;
			}
		} else
		{
			// Entry from the common side (or any unmatched id) follows the current switch state to
			// pick the branch flag.
			if (dirAB) {
				if (!reserveElementAC) {
					reserveElementAB = true;
					return 0;
				} else {
					simulator.getApplicationGui().printSimulationMessage("DoubleRouterAC id: " + idElement + " - Error separating train wagons");

					return -1;
				}
			} else {
				if (!reserveElementAB) {
					reserveElementAC = true;
					return 0;
				} else {
					simulator.getApplicationGui().printSimulationMessage("DoubleRouterAB id: " + idElement + " - Error separating train wagons");

					return -1;
				}
			}
		}
	}

	//frees up the element
	public int freeElement(int idTrain) {
		// Only the holder, or anyone when unreserved, may free; both direction flags are cleared
		// with the holder so the next train starts fresh. Another train gets -1 and nothing
		// changes.
		if (idTrain == reserveElement || reserveElement == -1) {
			reserveElement = -1;
			reserveElementAB = false;
			reserveElementAC = false;
			return 0;
		}

		return -1;
	}

	//defines the correct direction of the router
	public void setStateAtoB(boolean AtoB) {
		// true routes A to B, false routes A to C; the field starts false, so a new router points
		// to C.
		dirAB = AtoB;
	}

	//checks for the right direction
	public boolean getStateAtoB() {
		return dirAB;
	}

	//defines pointC
	public void setPointC(int pointCX, int pointCY) {
		pointC[0] = pointCX;
		pointC[1] = pointCY;
	}

	//returns pointC
	public int[] getPointC() {
		// Returns the live array, so a caller writing into it moves point C.
		return pointC;
	}

	@Override
	//retrieves the current adjacent elements
	public int[] getAdjacentElements() {
		return adjacentElements;
	}

	//sets adjacent elements
	public void setAdjacentElements(int element, int point) {
		// point indexes the array: 0 common side, 1 B branch, 2 C branch; any other index throws.
		adjacentElements[point] = element;
	}

	//draws the DoubleRouter on it`s correct position and with the correct dimensions
	@Override
	public void draw(Graphics gr, int entryElement, Color colour) {
		// The A–B quad is drawn when a train enters from A with the switch set to B, enters from
		// B, or when entryElement is -1, which draws both branches.
		if (entryElement == adjacentElements[0] && dirAB || entryElement == adjacentElements[1] || entryElement == -1) {
			gr.setColor(colour);
			// A 6-pixel band around A–B: horizontal offset unless A and B share an x. Example
			// A=(10,20), B=(50,20) gives corners (10,17),(50,17),(50,23),(10,23); with equal x the
			// offset goes sideways instead.
			if (pointB[0] != pointA[0]) {
				drawElementX[0] = pointA[0];
				drawElementX[1] = pointB[0];
				drawElementX[2] = pointB[0];
				drawElementX[3] = pointA[0];
				drawElementY[0] = pointA[1] - 3;
				drawElementY[1] = pointB[1] - 3;
				drawElementY[2] = pointB[1] + 3;
				drawElementY[3] = pointA[1] + 3;
			} else {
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
		}
		// Mirror of the A–B case for the C branch: entry from A with the switch set to C, entry
		// from C, or -1.
		if (entryElement == adjacentElements[0] && !dirAB || entryElement == adjacentElements[2] || entryElement == -1) {
			gr.setColor(colour);
			if (pointC[0] != pointA[0]) {
				drawElementX[0] = pointA[0];
				drawElementX[1] = pointC[0];
				drawElementX[2] = pointC[0];
				drawElementX[3] = pointA[0];
				drawElementY[0] = pointA[1] - 3;
				drawElementY[1] = pointC[1] - 3;
				drawElementY[2] = pointC[1] + 3;
				drawElementY[3] = pointA[1] + 3;
			} else {
				drawElementX[0] = pointC[0] - 3;
				drawElementX[1] = pointA[0] - 3;
				drawElementX[2] = pointA[0] + 3;
				drawElementX[3] = pointC[0] + 3;
				drawElementY[0] = pointC[1];
				drawElementY[1] = pointA[1];
				drawElementY[2] = pointA[1];
				drawElementY[3] = pointC[1];
			}
			gr.fillPolygon(drawElementX, drawElementY, 4);
			gr.setColor(Color.black);
			gr.drawPolygon(drawElementX, drawElementY, 4);
		}
		// Drawn after the quads so the white line marking the selected branch stays on top
		// whatever entryElement was.
		if (!dirAB) {
			gr.setColor(Color.WHITE);
			gr.drawLine(pointA[0], pointA[1], pointC[0], pointC[1]);
		} else {
			gr.setColor(Color.WHITE);
			gr.drawLine(pointA[0], pointA[1], pointB[0], pointB[1]);
		}
		// Leaves the graphics colour set to the caller's colour rather than white.
		gr.setColor(colour);
	}

	@Override
	public int getNextElement(int entryElement, boolean reversing, boolean ABDirection) {
		// Forward: from A the switch picks B or C; from either branch the train always returns to
		// A. entryElement equal to this element's own id means the train starts here, and
		// ABDirection then chooses between the switch branch and A. Unknown ids log a message and
		// return -1.
		if (!reversing){
			if (entryElement == adjacentElements[0]) {
				if (dirAB) {
					return adjacentElements[1];
				} else {
					return adjacentElements[2];
				}
	
			} else if (entryElement == adjacentElements[1] || entryElement == adjacentElements[2]) {
				return adjacentElements[0];
			} else if (entryElement == idElement) {
				if (ABDirection) {
					if (dirAB) {
						return adjacentElements[1];
					} else {
						return adjacentElements[2];
					}
				} else {
					return adjacentElements[0];
				}
			} else {
				simulator.getApplicationGui().printSimulationMessage("OOPS in TrainTrackElement id: " + idElement + " the entryElement was: " + entryElement);
	
				return -1;
			}
		} else {
			// Reversing from the A side hands back A itself. Otherwise a reserved element follows
			// the branch its holder claimed (AB flag to B, else C), and an unreserved one follows
			// the switch.
			if (entryElement == adjacentElements[0]) {
				return adjacentElements[0];
			}
			if(reserveElement == -1){
				//we have to check for direction
				if(dirAB){
					return adjacentElements[1];
				}else{
					return adjacentElements[2];
				}
			}else{
				if(reserveElementAB){
					return adjacentElements[1];
				}else{
					return adjacentElements[2];
				}
			}
		}
	}

	@Override
	public void pullTowardFirst() {
		// Sets the switch toward B.
		setStateAtoB(true);
	}

	@Override
	public void pullTowardLast() {
		// Sets the switch toward C.
		setStateAtoB(false);
	}
}
