/*
 * Models a dead-end barricade on the track: it keeps only point A, draws a small black square
 * there when entryElement is -1, and otherwise logs a collision, while point B requests only print
 * a simulation message.
 */
package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Graphics;

class TopElement extends TrainTrackElement{
	public int idElement;
	
	public TopElement(ApplicationController sim, int id, int[] ints) {
		simulator = sim;
		setElementId(id);
                // Only ints[0] and ints[1] are read, as point A's x and y, so ints needs at least
                // two entries.
                setPointA(ints[0], ints[1]);
	}
        
	/**
	 * Corner buffers are refilled on every draw call rather than allocated each time.
	 */
	public int[] drawElementX = new int[4];
	public int[] drawElementY = new int[4];
	
	/**
	 * Holds the same -1 sentinel that getNextElement returns.
	 */
	public int[] adjacentElements ={-1};

    @Override
    public void setPointB(int pointBX, int pointBY) {
        simulator.getApplicationGui().printSimulationMessage("Top element does not possess point B");
    }

    @Override
    public int[] getPointB() {
        simulator.getApplicationGui().printSimulationMessage("Top element does not possess point B");
        // Returns a placeholder (0,0) so callers still get an array.
        return new int[]{0,0};
    }
	
    @Override
    public void draw(Graphics gr, int entryElement, Color colour) {
        //so desenha a barreira quando entryElement for -1
        if (entryElement != (-1)){
                System.err.println("Top TrainTrackElement Reached - Train hit the Barricade");
        } else {
            gr.setColor(Color.black);
            // Corners are filled in order around pointA with 3-pixel offsets; for example, pointA
            // (10,20) gives (7,17), (7,23), (13,23), (13,17).
            drawElementX[0] = pointA[0] - 3;
            drawElementX[1] = pointA[0] - 3;
            drawElementX[2] = pointA[0] + 3;
            drawElementX[3] = pointA[0] + 3;
            drawElementY[0] = pointA[1] - 3;
            drawElementY[1] = pointA[1] + 3;
            drawElementY[2] = pointA[1] + 3;
            drawElementY[3] = pointA[1] - 3;
            gr.fillPolygon(drawElementX, drawElementY, 4);
        }
    }

	public int getNextElement(int entryElement, boolean reverse) {
			System.err.println("Top TrainTrackElement Reached - Train hit the Barricade");
		// Returns -1 whatever the arguments, so the train never advances past this element.
		return -1;
	}
}
