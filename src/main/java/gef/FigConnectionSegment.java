/*
 * Draws one wire segment between two pins as a polyline whose ends follow the pins and whose
 * interior bends the user can drag. computeRouteImpl rebuilds the polygon from the source and
 * destination pin anchors plus the current interior points. It then snaps the first and last legs
 * to horizontal or vertical when they are within 6 pixels of it. moveVertex keeps the ends fixed,
 * deletes a bend dropped close to a neighbour, and otherwise moves it and marks the circuit
 * changed; layoutEdge is emptied so only this routing applies.
 */
package gef;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;

import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.Handle;

public class FigConnectionSegment extends FigEdgePoly {

    private GraphConnectionSegment graphConnectionSegment;

    //-----------------------------------------------------------------------------------
    public FigConnectionSegment(GraphConnectionSegment graphConnSegment) {
        this.graphConnectionSegment = graphConnSegment;
    }

    //-----------------------------------------------------------------------------------
    public FigConnectionSegment(GraphConnectionSegment graphConnSegment,
                                int[] xPoints, int[] yPoints, int numPoints) {
        // Delegates to the first constructor so the model segment is stored before the initial
        // polygon is applied.
        this(graphConnSegment);
        Polygon points = new Polygon(xPoints, yPoints, numPoints);
        setPolygon(points);
    }

    //-----------------------------------------------------------------------------------
    public GraphConnectionSegment getGraphConnectionSegment() {

        return graphConnectionSegment;
    }

    //-----------------------------------------------------------------------------------
    public void setColor(Color color) {

        setLineColor(color);
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void moveVertex(Handle h, int x, int y, boolean ov) {

        // End points belong to the pins, so dragging them is ignored; this also guarantees that
        // index - 1 and index + 1 below are valid.
        if(h.index == 0 || h.index == getNumPoints() - 1) return;

        Point[] points = getPoints();
        double distanceToPrevPoint = points[h.index].distance(points[h.index - 1]);
        double distanceToNextPoint = points[h.index].distance(points[h.index + 1]);
        // Distances use the stored position, not the new x and y, so a bend lying within 6 pixels
        // of either neighbour is merged away instead of moved.
        if(distanceToPrevPoint < 6 || distanceToNextPoint < 6) {

            // create a new array of points (containing 1 point less), removing the dragged one
            Point[] newPoints = new Point[points.length - 1];
            int i = 0, j = 0;
            // On the skipped index, i is stepped back so it stays put while j moves on. For 4
            // points and index 2: p0 and p1 are copied, index 2 is skipped, and p3 lands in slot
            // 2.
            while(i < points.length - 1) {
                if(j == h.index) i--;
                else newPoints[i] = points[j];
                i++; j++;
            }
            setPoints(newPoints);
        }
        else {
            points[h.index].x = x;
            points[h.index].y = y;
            setPoints(points);

            graphConnectionSegment.getApplicationController().markCircuitChanged();
        }
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void computeRouteImpl() {

        Polygon points = new Polygon();

        // get reference to pins that originates and terminates defined graph connection
        GraphPin srcPin = (GraphPin) graphConnectionSegment.getSourcePort();
        GraphPin destPin = (GraphPin) graphConnectionSegment.getDestPort();

        // get pin anchor point
        Point srcAnchorPoint = srcPin.getFigPin().getAnchorPoint();
        Point destAnchorPoint = destPin.getFigPin().getAnchorPoint();

        // prepare a new polygon
        points.addPoint(srcAnchorPoint.x, srcAnchorPoint.y);

        int i = 1;
        // Interior points 1 to n - 2 of the current figure are kept in order; with two or fewer
        // points, only the two anchors are used.
        if(getNumPoints() > 2) {
            while(i < getNumPoints() - 1) {
                points.addPoint(getPoint(i).x, getPoint(i).y);
                i++;
            }
        }
        points.addPoint(destAnchorPoint.x, destAnchorPoint.y);

        //leave only horizontal or vertical lines
        if(Math.abs(points.ypoints[0] - points.ypoints[1]) < 6) points.ypoints[1] = points.ypoints[0];
        else if(Math.abs(points.xpoints[0] - points.xpoints[1]) < 6) points.xpoints[1] = points.xpoints[0];

        // Same snapping for the last leg, moving the second-to-last point onto the destination's
        // row or column.
        if(Math.abs(points.ypoints[points.npoints - 1] - points.ypoints[points.npoints - 2]) < 6) points.ypoints[points.npoints - 2] = points.ypoints[points.npoints - 1];
        else if(Math.abs(points.xpoints[points.npoints - 1] - points.xpoints[points.npoints - 2]) < 6) points.xpoints[points.npoints - 2] = points.xpoints[points.npoints - 1];

        // set the new polygon
        setPolygon(points);
    }

    //-----------------------------------------------------------------------------------
    @Override
    protected void layoutEdge() {
        // do not do anything. We use a different method, defined as computeRouteImpl()
    }
}
