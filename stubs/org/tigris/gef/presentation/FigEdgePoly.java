// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Arrays;

/**
 * An edge drawn as a polyline through its points.
 */
public class FigEdgePoly extends FigEdge {

    private int[] xs = new int[0];
    private int[] ys = new int[0];

    public FigEdgePoly() {
    }

    /** Copies the first npoints points of the polygon. */
    public void setPolygon(Polygon p) {
        xs = Arrays.copyOf(p.xpoints, p.npoints);
        ys = Arrays.copyOf(p.ypoints, p.npoints);
    }

    public int getNumPoints() {
        return xs.length;
    }

    public Point getPoint(int i) {
        return new Point(xs[i], ys[i]);
    }

    public Point[] getPoints() {
        Point[] pts = new Point[xs.length];
        for(int i = 0; i < pts.length; i++) pts[i] = getPoint(i);
        return pts;
    }

    public void setPoints(Point[] pts) {
        xs = new int[pts.length];
        ys = new int[pts.length];
        for(int i = 0; i < pts.length; i++) {
            xs[i] = pts[i].x;
            ys[i] = pts[i].y;
        }
    }

    public int[] getXs() {
        return xs.clone();
    }

    public int[] getYs() {
        return ys.clone();
    }

    /** Inserts a new vertex at index i. */
    public void insertPoint(int i, int x, int y) {
        Point[] pts = getPoints();
        Point[] res = new Point[pts.length + 1];
        System.arraycopy(pts, 0, res, 0, i);
        res[i] = new Point(x, y);
        System.arraycopy(pts, i, res, i + 1, pts.length - i);
        setPoints(res);
    }

    /** Moves the vertex named by the handle. */
    public void moveVertex(Handle h, int x, int y, boolean ov) {
        xs[h.index] = x;
        ys[h.index] = y;
    }

    @Override
    public Rectangle getBounds() {
        if(xs.length == 0) return new Rectangle();
        Rectangle r = new Rectangle(xs[0], ys[0], 0, 0);
        for(int i = 1; i < xs.length; i++) r.add(xs[i], ys[i]);
        return r;
    }

    /** True when a segment crosses the rectangle (widened by 2). */
    @Override
    public boolean hit(Rectangle r) {
        Rectangle g = new Rectangle(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
        for(int i = 0; i + 1 < xs.length; i++) {
            if(g.intersectsLine(xs[i], ys[i], xs[i + 1], ys[i + 1])) return true;
        }
        return false;
    }

    @Override
    public void paint(Graphics g) {
        if(getLineWidth() > 0 && getLineColor() != null) {
            g.setColor(getLineColor());
            g.drawPolyline(xs, ys, xs.length);
        }
    }
}
