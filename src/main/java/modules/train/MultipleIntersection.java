/*
 * A four-point intersection built on SimpleIntersection, adding points C and D and two route
 * flags. routeACtoB decides whether trains from A or C go to B or to D. routeBDtoA decides whether
 * trains from B or D go to A or to C. getNextElement applies these flags as a routing table over
 * adjacentElements indices 0 to 3. draw paints the A–B, C–D, A–D and B–C segments that match the
 * entry point and flags.
 */
package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Graphics;

//intersection with four connection points
class MultipleIntersection extends SimpleIntersection {
	//intersection class constructor
	public MultipleIntersection(ApplicationController sim, int id, int[] ints) {
		// After the superclass constructor, points C and D come from ints[4..7], so ints needs at
		// least eight values.
		super(sim, id, ints);
		setPointC(ints[4], ints[5]);
		setPointD(ints[6], ints[7]);
	}

	//set the variable for the drawings(lines) on the simulator
	public int[] drawElementX = new int[4];
	/**
	 * Scratch polygon buffers reused by all four segment quads in draw.
	 */
	public int[] drawElementY = new int[4];

	//the different routes possible on this intersection
	public boolean routeACtoB = false;
	/**
	 * Defaults: A and C route to D, while B and D route to A.
	 */
	public boolean routeBDtoA = true;

	//defines the AC direction
	public void setRouteACtoB(boolean ACtoB) {
		// true sends trains entering from A or C toward B, false toward D.
		routeACtoB = ACtoB;
	}

	//get the AC direction value
	public boolean getRouteACtoB() {
		return routeACtoB;
	}

	//defines the BD direction
	public void setRouteBDtoA(boolean BDtoA) {
		// true sends trains entering from B or D toward A, false toward C.
		routeBDtoA = BDtoA;
	}

	//get the BD direction value
	public boolean getRouteBDtoA() {
		return routeBDtoA;
	}

	//draws the intersection on it`s correct position
	@Override
	public void draw(Graphics gr, int entryElement, Color colour) {
		// A–B is drawn for entry from A with routeACtoB, entry from B with routeBDtoA, or -1,
		// which draws all four segments.
		if ((entryElement == adjacentElements[0] && routeACtoB) || (entryElement == adjacentElements[1] && routeBDtoA) || (entryElement == -1)) {
			gr.setColor(colour);
			// A 4-pixel band (±2) around A–B. Example A=(0,10), B=(30,10) gives
			// (0,8),(30,8),(30,12),(0,12); a vertical pair offsets x instead.
			if (pointB[0] != pointA[0]) {
				drawElementX[0] = pointA[0];
				drawElementX[1] = pointB[0];
				drawElementX[2] = pointB[0];
				drawElementX[3] = pointA[0];
				drawElementY[0] = pointA[1] - 2;
				drawElementY[1] = pointB[1] - 2;
				drawElementY[2] = pointB[1] + 2;
				drawElementY[3] = pointA[1] + 2;
			} else {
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
			gr.setColor(colour);
		}
		// C–D is drawn when entering from C with routeACtoB false or from D with routeBDtoA false.
		if (entryElement == adjacentElements[2] && !routeACtoB || entryElement == adjacentElements[3] && !routeBDtoA || entryElement == -1) {
			gr.setColor(colour);
			if (pointD[0] != pointC[0]) {
				drawElementX[0] = pointC[0];
				drawElementX[1] = pointD[0];
				drawElementX[2] = pointD[0];
				drawElementX[3] = pointC[0];
				drawElementY[0] = pointC[1] - 2;
				drawElementY[1] = pointD[1] - 2;
				drawElementY[2] = pointD[1] + 2;
				drawElementY[3] = pointC[1] + 2;
			} else {
				drawElementX[0] = pointD[0] - 2;
				drawElementX[1] = pointC[0] - 2;
				drawElementX[2] = pointC[0] + 2;
				drawElementX[3] = pointD[0] + 2;
				drawElementY[0] = pointD[1];
				drawElementY[1] = pointC[1];
				drawElementY[2] = pointC[1];
				drawElementY[3] = pointD[1];
			}
			gr.fillPolygon(drawElementX, drawElementY, 4);
			gr.setColor(Color.black);
			gr.drawPolygon(drawElementX, drawElementY, 4);
			gr.setColor(colour);
		}
		// A–D matches the routes A→D (routeACtoB false) and D→A (routeBDtoA true).
		if (entryElement == adjacentElements[0] && !routeACtoB || entryElement == adjacentElements[3] && routeBDtoA || entryElement == -1) {
			gr.setColor(colour);
			if (pointD[0] != pointA[0]) {
				drawElementX[0] = pointA[0];
				drawElementX[1] = pointD[0];
				drawElementX[2] = pointD[0];
				drawElementX[3] = pointA[0];
				drawElementY[0] = pointA[1] - 2;
				drawElementY[1] = pointD[1] - 2;
				drawElementY[2] = pointD[1] + 2;
				drawElementY[3] = pointA[1] + 2;
			} else {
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
		// B–C matches the routes B→C (routeBDtoA false) and C→B (routeACtoB true).
		if (entryElement == adjacentElements[1] && !routeBDtoA || entryElement == adjacentElements[2] && routeACtoB || entryElement == -1) {
			gr.setColor(colour);
			if (pointC[0] != pointB[0]) {
				drawElementX[0] = pointB[0];
				drawElementX[1] = pointC[0];
				drawElementX[2] = pointC[0];
				drawElementX[3] = pointB[0];
				drawElementY[0] = pointB[1] - 2;
				drawElementY[1] = pointC[1] - 2;
				drawElementY[2] = pointC[1] + 2;
				drawElementY[3] = pointB[1] + 2;
			} else {
				drawElementX[0] = pointC[0] - 2;
				drawElementX[1] = pointB[0] - 2;
				drawElementX[2] = pointB[0] + 2;
				drawElementX[3] = pointC[0] + 2;
				drawElementY[0] = pointC[1];
				drawElementY[1] = pointB[1];
				drawElementY[2] = pointB[1];
				drawElementY[3] = pointC[1];
			}
			gr.fillPolygon(drawElementX, drawElementY, 4);
			gr.setColor(Color.black);
			gr.drawPolygon(drawElementX, drawElementY, 4);
			gr.setColor(colour);
		}

	}

	@Override
	public int getNextElement(int entryElement, boolean reverse, boolean ABDirection) {
		// Checks run in index order, so if two slots hold the same id, the lowest matching index
		// decides. Reversing from any connected side returns that same side.
		if (adjacentElements[0] == entryElement && reverse) {
			return adjacentElements[0];
		}

		// From A: B when routeACtoB, otherwise D. From C the same flag applies; from B and D
		// routeBDtoA picks A or C.
		if (adjacentElements[0] == entryElement && routeACtoB && !reverse) {
			return adjacentElements[1];
		} else if (adjacentElements[0] == entryElement && !routeACtoB && !reverse) {
			return adjacentElements[3];
		}

		if (adjacentElements[1] == entryElement && reverse) {
			return adjacentElements[1];
		}

		if (adjacentElements[1] == entryElement && routeBDtoA && !reverse) {
			return adjacentElements[0];
		} else if (adjacentElements[1] == entryElement && !routeBDtoA && !reverse) {
			return adjacentElements[2];
		}

		// A train starting on this element goes to A when reversing and to B otherwise;
		// ABDirection is not consulted here.
		if (idElement == entryElement && reverse) {
			return adjacentElements[0];
		} else if (idElement == entryElement && !reverse) {
			return adjacentElements[1];
		}

		if (adjacentElements[2] == entryElement && reverse) {
			return adjacentElements[2];
		}

		if (adjacentElements[2] == entryElement && routeACtoB && !reverse) {
			return adjacentElements[1];
		} else if (adjacentElements[2] == entryElement && !routeACtoB && !reverse) {
			return adjacentElements[3];
		}

		if (adjacentElements[3] == entryElement && reverse) {
			return adjacentElements[3];
		}

		if (adjacentElements[3] == entryElement && routeBDtoA && !reverse) {
			return adjacentElements[0];
		} else if (adjacentElements[3] == entryElement && !routeBDtoA && !reverse) {
			return adjacentElements[2];
		}
		// Unknown entry ids return -1 without logging a message.
		return -1;
	}
}
