package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Graphics;
import java.io.InputStreamReader;

/**
 * Triple routers are a special track elements with three connected tracks to one point
 */

class TripleRouter extends DoubleRouter {

	/**
	 * ints needs at least 8 entries; entries 4-5 are C and 6-7 are D.
	 */
	public TripleRouter(ApplicationController sim, int id, int[] ints) {
		super(sim, id, ints);
		setPointC(ints[4], ints[5]);
		setPointD(ints[6], ints[7]);

	}

	/**
	 * Field initializers run after super(...) returns and before setPointC/setPointD, so pointD
	 * exists by the time the constructor fills it.
	 */
	public int[] pointD = new int[2];
	/**
	 * Scratch buffers shared by every branch and every draw call; each branch overwrites all four
	 * corners before use.
	 */
	public int[] drawElementX = new int[4];
	public int[] drawElementY = new int[4];
	/**
	 * Slots 0-3 hold the elements attached at A-D; -1 means nothing is attached yet.
	 */
	public int[] adjacentElements = { -1, -1, -1, -1 };
	/**
	 * State of the B/C points, used when dirAB is set
	 *  True leads to B, False leads to C
	 */
	boolean dirBC = false;
	/**
	 * State of the D points
	 *  True leads to B or C, False leads to D
	 */
	boolean dirAB = true;

	/**
	 * Sets the state of the B/C point crossings, true leads to B, false
	 * leads to C
	 * 
	 * @param BtoC
	 */
	public void setStateBtoC(boolean BtoC) {
		dirBC = BtoC;
	}

	/**
	 * Returns the state of the B/C point crossings, true leads to B, false
	 * leads to C
	 * 
	 * @return State of the point crossings
	 */
	public boolean getStateBtoC() {
		return dirBC;
	}

	/**
	 * Sets the element coordinate D, the end of one of the connecting tracks,
	 * in a coordinate X,Y system
	 * 
	 * @param pointDX
	 *            Coordinate X
	 * @param pointDY
	 *            Coordinate Y
	 */
	public void setPointD(int pointDX, int pointDY) {
		pointD[0] = pointDX;
		pointD[1] = pointDY;
	}

	/**
	 * Returns the coordinates of pointD of the track in an array where the x
	 * coordinate is held in position 0 and y coordinate is held in position 1
	 * 
	 * @return int[]
	 */
	public int[] getPointD() {
		// Returns the live array, so a caller writing into it moves this router's point D.
		return pointD;
	}

	/**
	 * Reads pointD coordinate from file
	 * 
	 * @param readConfig
	 *            Stream from file with all the configuration data
	 * @param type
	 *            unused
	 */
	public void readPointD(InputStreamReader readConfig, int type) {
		// Reads "X Y" as decimal text, one char at a time. Leading spaces are skipped, X ends at a
		// space or end of stream, and Y ends at a carriage return or end of stream. For example "
		// 40 120" gives X = 4*10+0 = 40 and Y = 120.
		int aux1, aux2, temp;
		try {
			// Read PointD
			{
				aux1 = readConfig.read() - 48;
				while (aux1 == -16) {
					aux1 = readConfig.read() - 48;
				}
				temp = aux1;
				aux1 = readConfig.read() - 48;
				while (aux1 != -16 && aux1 != -49) {
					temp = temp * 10;
					temp = temp + aux1;
					aux1 = readConfig.read() - 48;
				}
				aux1 = temp;
				aux2 = readConfig.read() - 48;
				while (aux2 == -16) {
					aux2 = readConfig.read() - 48;
				}
				temp = aux2;
				aux2 = readConfig.read() - 48;
				while (aux2 != -35 && aux2 != -49) {
					temp = temp * 10;
					temp = temp + aux2;
					aux2 = readConfig.read() - 48;
				}
				// Consumes the character after the carriage return so the stream is left at the
				// next line.
				readConfig.read();
				aux2 = temp;
				setPointD(aux1, aux2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.err
					.println("error in classe TrainTrackElement with point A: "
							+ ex);
		}

	}

	/**
	 * Returns the identification numbers of the tracks connected to this
	 * element, stored at positions 0 (A) to 3 (D)
	 * 
	 * @return int[]
	 */
	@Override
	public int[] getAdjacentElements() {
		return adjacentElements;
	}

	/**
	 * Sets the index of the track that is connected to this track
	 * 
	 * @param element
	 *            identification number of the connected element
	 * @param point
	 *            Point of the track to where the element is connected
	 */
	@Override
	public void setAdjacentElements(int element, int point) {
		// point must be 0-3 (A-D); any other value throws ArrayIndexOutOfBoundsException.
		adjacentElements[point] = element;
	}

	/**
	 * Draws the track in the graphics given
	 * 
	 * @param gr
	 *            Graphics to draw upon
	 */
	@Override
	public void draw(Graphics gr, int entryElement, Color colour) {

		// COMBINATION: A-B
		if ((entryElement == adjacentElements[0] && dirAB && dirBC)
				|| (entryElement == adjacentElements[1]) || entryElement == -1) {

			// Else the track is a vertical track
			gr.setColor(colour);
			// Equal x at A and B means a vertical segment. Either way the track is drawn as a band
			// 4 pixels wide, filled and then outlined in black.
			if (pointB[0] != pointA[0]) {

				// Draw a horizontal track
				drawElementX[0] = pointA[0];
				drawElementX[1] = pointB[0];
				drawElementX[2] = pointB[0];
				drawElementX[3] = pointA[0];
				drawElementY[0] = pointA[1] - 2;
				drawElementY[1] = pointB[1] - 2;
				drawElementY[2] = pointB[1] + 2;
				drawElementY[3] = pointA[1] + 2;

			} else {

				// Draw a vertical track
				drawElementX[0] = pointB[0] - 2;
				drawElementX[1] = pointA[0] - 2;
				drawElementX[2] = pointA[0] + 2;
				drawElementX[3] = pointB[0] + 2;
				drawElementY[0] = pointB[1];
				drawElementY[1] = pointA[1];
				drawElementY[2] = pointA[1];
				drawElementY[3] = pointB[1];

			}
			gr.fillPolygon(drawElementX, drawElementY, 4);
			gr.setColor(Color.black);
			gr.drawPolygon(drawElementX, drawElementY, 4);
			// The colour is restored so the next branch and the caller continue in the requested
			// colour.
			gr.setColor(colour);
		}
		// COMBINATION: A->C
		if (((entryElement == adjacentElements[0] && dirAB && !dirBC
				|| entryElement == adjacentElements[2])) || entryElement == -1) {

			// Else the track is a vertical track
			gr.setColor(colour);
			if (pointC[0] != pointA[0]) {

				// draw a horizontal track
				drawElementX[0] = pointA[0];
				drawElementX[1] = pointC[0];
				drawElementX[2] = pointC[0];
				drawElementX[3] = pointA[0];
				drawElementY[0] = pointA[1] - 2;
				drawElementY[1] = pointC[1] - 2;
				drawElementY[2] = pointC[1] + 2;
				drawElementY[3] = pointA[1] + 2;

			} else {

				// Draw a vertical track
				drawElementX[0] = pointC[0] - 2;
				drawElementX[1] = pointA[0] - 2;
				drawElementX[2] = pointA[0] + 2;
				drawElementX[3] = pointC[0] + 2;
				drawElementY[0] = pointC[1];
				drawElementY[1] = pointA[1];
				drawElementY[2] = pointA[1];
				drawElementY[3] = pointC[1];

			}
			gr.fillPolygon(drawElementX, drawElementY, 4);
			gr.setColor(Color.black);
			gr.drawPolygon(drawElementX, drawElementY, 4);
			gr.setColor(colour);
		}
		// COMBINATION: A-D
		if ((entryElement == adjacentElements[0] && !dirAB)
				|| (entryElement == adjacentElements[3]) || entryElement == -1) {

			// Else the track is a vertical track
			gr.setColor(colour);
			if (pointD[0] != pointA[0]) {

				// Draw a horizontal track
				drawElementX[0] = pointA[0];
				drawElementX[1] = pointD[0];
				drawElementX[2] = pointD[0];
				drawElementX[3] = pointA[0];
				drawElementY[0] = pointA[1] - 2;
				drawElementY[1] = pointD[1] - 2;
				drawElementY[2] = pointD[1] + 2;
				drawElementY[3] = pointA[1] + 2;

			} else {

				// Draw a vertical track
				drawElementX[0] = pointD[0] - 2;
				drawElementX[1] = pointA[0] - 2;
				drawElementX[2] = pointA[0] + 2;
				drawElementX[3] = pointD[0] + 2;
				drawElementY[0] = pointD[1];
				drawElementY[1] = pointA[1];
				drawElementY[2] = pointA[1];
				drawElementY[3] = pointD[1];

			}
			gr.fillPolygon(drawElementX, drawElementY, 4);
			gr.setColor(Color.black);
			gr.drawPolygon(drawElementX, drawElementY, 4);
			gr.setColor(colour);
		}
	}

	/**
	 * Returns the next element to where the locomotive should go in this track
	 * element
	 * 
	 * @param entryElement
	 *            element where the locomotive came from
	 * @param reversing
	 *            whether the locomotive is reversing on the track
	 * @param ABDirection
	 *            the running direction of the train, false for backwards
	 * @return int: the next element
	 */
	@Override
	public int getNextElement(int entryElement, boolean reversing,
			boolean ABDirection) {

		// When not reversing: entering from A follows the points, entering from B, C or D always
		// goes back to A, and a train starting on this element uses ABDirection. Any other entry
		// prints an error and returns -1.
		if (!reversing) {
			// Checked first, so if A's id also appears in another slot, the points decide the
			// route.
			if (adjacentElements[0] == entryElement) {
				// points leading to B or C
				if (dirAB) {
					// points going A-B
					if (dirBC) {
						return adjacentElements[1];
					}

					// points going A-C
					else {
						return adjacentElements[2];
					}
				}
				// points going A-D
				else {
					return adjacentElements[3];
				}

			} else if ((entryElement == adjacentElements[1])
					|| (entryElement == adjacentElements[2])
					|| (entryElement == adjacentElements[3])) {
				return adjacentElements[0];

			} else if (entryElement == idElement) {
				if (ABDirection) {
					// points leading to B or C
					if (dirAB) {
						// points going A-B
						if (dirBC) {
							return adjacentElements[1];
						}

						// points going A-C
						else {
							return adjacentElements[2];
						}
					}
					// points going A-D
					else {
						return adjacentElements[3];
					}

				} else {
					return adjacentElements[0];
				}

			} else {
				System.err.println("ERROR in Triple Router");
				return -1;
			}
		}

		else {
			// When reversing from A the train goes back to A. From any other entry the points
			// decide, whatever branch it came from.
			if (entryElement == adjacentElements[0]) {
				return adjacentElements[0];
			}
			// points leading to B or C
			if (dirAB) {
				// points going A-B
				if (dirBC) {
					return adjacentElements[1];
				}

				// points going A-C
				else {
					return adjacentElements[2];
				}
			}
			// points going A-D
			else {
				return adjacentElements[3];
			}
		}

	}

	/**
	 * Sets the A to B state of the points to true
	 */
	@Override
	public void pullTowardFirst() {
		setStateAtoB(true);
	}

	/**
	 * Sets the A to B state of the points to false
	 */
	@Override
	public void pullTowardLast() {
		setStateAtoB(false);
	}

}
