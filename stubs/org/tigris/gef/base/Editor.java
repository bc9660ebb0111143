// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.graph.GraphEvent;
import org.tigris.gef.graph.GraphListener;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.graph.presentation.NetNode;
import org.tigris.gef.graph.presentation.NetPort;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdge;
import org.tigris.gef.presentation.FigEdgePoly;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.Handle;

/**
 * Shows a graph model on a drawing component (a grid layer under the active layer) and edits it with the mouse:
 * selecting, moving nodes, drawing edges from port to port and dragging the vertices of edges.
 * A wire starts on a port and ends when the button is released on another port; a release where there is no
 * node adds a bend and the wire goes on, another button gives it up.
 * Mouse points are divided by the scale, so figures live in unscaled drawing coordinates.
 */
public class Editor implements MouseListener, MouseMotionListener {

    /** The editor the actions work on (the application has one). */
    static Editor current;

    private enum Mode { IDLE, MOVE, RUBBERBAND, HANDLE, CREATE_EDGE }

    private Dimension drawingSize = new Dimension(1000, 1000);
    private double scale = 1;
    private boolean elementsSelectable = true;
    private final GraphModel graphModel;
    private final Pane pane = new Pane();
    private final SelectionManager selectionManager = new SelectionManager(this);
    private final LayerManager layerManager;

    // state of the mouse work
    private Mode mode = Mode.IDLE;
    private Point anchor, last;
    private FigEdgePoly handleFig;
    private int handleIndex;
    private boolean insertVertex;
    private Object startPort;
    private final List<Point> wirePoints = new ArrayList<>();
    private final List<Fig> moved = new ArrayList<>();

    public Editor(GraphModel gm) {
        graphModel = gm;
        layerManager = new LayerManager(this, new LayerGrid(), new Layer("Active"));
        gm.addGraphEventListener(new Diagram());
        pane.addMouseListener(this);
        pane.addMouseMotionListener(this);
        ToolTipManager.sharedInstance().registerComponent(pane);
        current = this;
    }

    public GraphModel getGraphModel() {
        return graphModel;
    }

    public LayerManager getLayerManager() {
        return layerManager;
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public void addGraphSelectionListener(GraphSelectionListener l) {
        selectionManager.addGraphSelectionListener(l);
    }

    /** The drawing component. */
    public JComponent getJComponent() {
        return pane;
    }

    /** Sets the unscaled size of the drawing. */
    public void setDrawingSize(int w, int h) {
        drawingSize = new Dimension(w, h);
        pane.revalidate();
        damageAll();
    }

    public void setScale(double scale) {
        this.scale = scale;
        pane.revalidate();
        damageAll();
    }

    /** When false, the mouse neither selects nor changes anything (the figures still get the mouse events). */
    public void setElementsSelectable(boolean b) {
        elementsSelectable = b;
        if(!b) mode = Mode.IDLE;
    }

    boolean isElementsSelectable() {
        return elementsSelectable;
    }

    /** Shows a figure on the active layer. */
    public void add(Fig f) {
        layerManager.getActiveLayer().add(f);
    }

    public void remove(Fig f) {
        layerManager.getActiveLayer().remove(f);
        selectionManager.deselect(f);
    }

    /** Repaints the whole drawing (safe from any thread). */
    public void damageAll() {
        pane.repaint();
    }

    /** The top figure touching the rectangle (in drawing coordinates), or null. */
    public Fig hit(Rectangle r) {
        return layerManager.hit(r);
    }

    // ----- mouse work ------------------------------------------------------------------------------------------------

    private Point toDrawing(MouseEvent e) {
        return new Point((int) (e.getX() / scale), (int) (e.getY() / scale));
    }

    private Rectangle hitRect(MouseEvent e) {
        Point p = toDrawing(e);
        return new Rectangle(p.x - 2, p.y - 2, 4, 4);
    }

    /** The top-level figure under the mouse (the group of a hit part), or null. */
    private Fig hitTop(MouseEvent e) {
        Fig f = hit(hitRect(e));
        while(f != null && f.getGroup() != null) f = f.getGroup();
        return f;
    }

    private static Point center(Fig f) {
        Rectangle b = f.getBounds();
        return new Point(b.x + b.width / 2, b.y + b.height / 2);
    }

    public void mouseClicked(MouseEvent e) {
        Fig top = hitTop(e);
        if(top instanceof MouseListener) ((MouseListener) top).mouseClicked(e);
    }

    public void mousePressed(MouseEvent e) {
        Point p = toDrawing(e);
        Fig top = hitTop(e);
        if(top instanceof MouseListener) ((MouseListener) top).mousePressed(e);
        if(mode == Mode.CREATE_EDGE) {
            // a wire being drawn ends on release; another button gives it up
            if(!SwingUtilities.isLeftMouseButton(e)) mode = Mode.IDLE;
            last = p;
            damageAll();
            return;
        }
        mode = Mode.IDLE;
        anchor = last = p;
        if(!elementsSelectable || e.isConsumed() || !SwingUtilities.isLeftMouseButton(e)) return;
        if(startHandle(p, top)) return;
        if(top instanceof FigNode && !top.isLocked() && ((FigNode) top).isDragConnectable()) {
            Fig portFig = ((FigNode) top).hitPort(hitRect(e));
            if(portFig != null) {
                mode = Mode.CREATE_EDGE;
                startPort = portFig.getOwner();
                wirePoints.clear();
                wirePoints.add(center(portFig));
                return;
            }
        }
        if(top != null && !top.isLocked()) {
            if(e.isShiftDown()) selectionManager.toggle(top);
            else if(!selectionManager.containsFig(top)) selectionManager.select(top);
            mode = Mode.MOVE;
        }
        else if(top == null) {
            if(!e.isShiftDown()) selectionManager.deselectAll();
            mode = Mode.RUBBERBAND;
        }
    }

    /** Starts dragging a vertex of a selected wire (or a new vertex on a segment of the wire pressed). */
    private boolean startHandle(Point p, Fig top) {
        for(Fig f : selectionManager.getFigs()) {
            if(!(f instanceof FigEdgePoly) || f.isLocked() || f.getLayer() == null) continue;
            Point[] pts = ((FigEdgePoly) f).getPoints();
            for(int i = 1; i < pts.length - 1; i++) {
                if(Math.abs(pts[i].x - p.x) <= 4 && Math.abs(pts[i].y - p.y) <= 4) return startHandle((FigEdgePoly) f, i, false);
            }
            for(int i = 0; f == top && i + 1 < pts.length; i++) {
                if(Line2D.ptSegDist(pts[i].x, pts[i].y, pts[i + 1].x, pts[i + 1].y, p.x, p.y) <= 4) {
                    return startHandle((FigEdgePoly) f, i + 1, true);
                }
            }
        }
        return false;
    }

    private boolean startHandle(FigEdgePoly f, int index, boolean insert) {
        handleFig = f;
        handleIndex = index;
        insertVertex = insert;
        mode = Mode.HANDLE;
        return true;
    }

    public void mouseDragged(MouseEvent e) {
        Point p = toDrawing(e);
        switch(mode) {
            case MOVE:
                moveSelection(p.x - last.x, p.y - last.y);
                break;
            case HANDLE:
                if(handleIndex < 0) break;
                if(insertVertex) {
                    handleFig.insertPoint(handleIndex, p.x, p.y);
                    insertVertex = false;
                }
                int n = handleFig.getNumPoints();
                handleFig.moveVertex(new Handle(handleIndex), p.x, p.y, false);
                // a removed vertex ends the drag: the index would name another one
                if(handleFig.getNumPoints() != n) handleIndex = -1;
                break;
            case RUBBERBAND:
            case CREATE_EDGE:
                break;
            default:
                return;
        }
        last = p;
        damageAll();
    }

    /** Moves the selected nodes (not left of or above the origin) and lays their edges out again. */
    private void moveSelection(int dx, int dy) {
        List<Fig> nodes = new ArrayList<>();
        for(Fig f : selectionManager.getFigs()) {
            if(f instanceof FigNode && !f.isLocked() && f.getLayer() != null) {
                nodes.add(f);
                dx = Math.max(dx, -f.getX());
                dy = Math.max(dy, -f.getY());
            }
        }
        if(nodes.isEmpty() || (dx == 0 && dy == 0)) return;
        List<Object> owners = new ArrayList<>();
        for(Fig f : nodes) {
            f.translate(dx, dy);
            owners.add(f.getOwner());
            if(!moved.contains(f)) moved.add(f);
        }
        for(Fig f : layerManager.getActiveLayer().getContents()) {
            if(f instanceof FigEdge && f.getOwner() instanceof NetEdge) {
                NetEdge edge = (NetEdge) f.getOwner();
                if(owners.contains(parentOf(edge.getSourcePort())) || owners.contains(parentOf(edge.getDestPort()))) {
                    ((FigEdge) f).computeRoute();
                }
            }
        }
    }

    private static NetNode parentOf(Object port) {
        return port instanceof NetPort ? ((NetPort) port).getParent() : null;
    }

    public void mouseReleased(MouseEvent e) {
        Point p = toDrawing(e);
        Fig top = hitTop(e);
        // the figure under the mouse, and every node moved, get the release (it stores a moved node's place)
        List<Fig> targets = new ArrayList<>();
        if(top instanceof MouseListener) targets.add(top);
        for(Fig f : moved) {
            if(f instanceof MouseListener && !targets.contains(f)) targets.add(f);
        }
        moved.clear();
        for(Fig f : targets) ((MouseListener) f).mouseReleased(e);

        Mode ended = mode;
        mode = Mode.IDLE;
        if(!e.isConsumed()) {
            if(ended == Mode.RUBBERBAND) selectInside(anchor, p);
            else if(ended == Mode.HANDLE) handleFig.computeRoute();
            else if(ended == Mode.CREATE_EDGE) endWire(p, top, hitRect(e));
        }
        damageAll();
    }

    private void selectInside(Point a, Point b) {
        Rectangle band = new Rectangle(a);
        band.add(b);
        if(band.width < 3 && band.height < 3) return;
        List<Fig> sel = selectionManager.getFigs();
        for(Fig f : layerManager.getActiveLayer().getContents()) {
            if(!f.isLocked() && band.contains(f.getBounds()) && !sel.contains(f)) sel.add(f);
        }
        selectionManager.selectAll(sel);
    }

    /** Ends a wire on a port, adds a bend where there is no node, or gives the wire up. */
    private void endWire(Point p, Fig top, Rectangle r) {
        Fig portFig = top instanceof FigNode ? ((FigNode) top).hitPort(r) : null;
        if(portFig != null && portFig.getOwner() != startPort) {
            Object edge = graphModel.connect(startPort, portFig.getOwner());
            Fig f = edge == null ? null : layerManager.getActiveLayer().presentationFor(edge);
            if(f instanceof FigEdgePoly && wirePoints.size() > 1) {
                wirePoints.add(center(portFig));
                ((FigEdgePoly) f).setPoints(wirePoints.toArray(new Point[0]));
                ((FigEdgePoly) f).computeRoute();
            }
        }
        else if(!(top instanceof FigNode) && p.distance(wirePoints.get(wirePoints.size() - 1)) > 4) {
            wirePoints.add(p);
            mode = Mode.CREATE_EDGE;
        }
    }

    public void mouseMoved(MouseEvent e) {
        if(mode == Mode.CREATE_EDGE) {
            last = toDrawing(e);
            damageAll();
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    // ----- drawing ---------------------------------------------------------------------------------------------------

    /** The drawing component: the layers, the selection marks and the work of the mouse, scaled. */
    private class Pane extends JPanel {

        Pane() {
            setBackground(Color.WHITE);
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension((int) (drawingSize.width * scale), (int) (drawingSize.height * scale));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.scale(scale, scale);
            layerManager.paint(g2);
            selectionManager.paint(g2);
            g2.setColor(Color.GRAY);
            if(mode == Mode.RUBBERBAND && anchor != null && last != null) {
                Rectangle band = new Rectangle(anchor);
                band.add(last);
                g2.drawRect(band.x, band.y, band.width, band.height);
            }
            if(mode == Mode.CREATE_EDGE && last != null) {
                for(int i = 0; i < wirePoints.size(); i++) {
                    Point a = wirePoints.get(i);
                    Point b = i + 1 < wirePoints.size() ? wirePoints.get(i + 1) : last;
                    g2.drawLine(a.x, a.y, b.x, b.y);
                }
            }
            g2.dispose();
        }

        /** The tip of the figure under the mouse. */
        @Override
        public String getToolTipText(MouseEvent e) {
            Fig f = Editor.this.hit(hitRect(e));
            String tip = f == null ? null : f.getTipString(e);
            return tip == null || tip.isEmpty() ? null : tip;
        }
    }

    /** Shows the nodes and edges added to the model on the active layer, and takes away those removed. */
    private class Diagram implements GraphListener {

        public void nodeAdded(GraphEvent e) {
            if(e.getArg() instanceof NetNode) show(((NetNode) e.getArg()).makePresentation(layerManager.getActiveLayer()), e.getArg());
        }

        public void edgeAdded(GraphEvent e) {
            if(e.getArg() instanceof NetEdge) {
                FigEdge f = ((NetEdge) e.getArg()).makePresentation(layerManager.getActiveLayer());
                show(f, e.getArg());
                if(f != null) f.computeRoute();
            }
        }

        public void nodeRemoved(GraphEvent e) {
            hide(e.getArg());
        }

        public void edgeRemoved(GraphEvent e) {
            hide(e.getArg());
        }

        public void graphChanged(GraphEvent e) {
            damageAll();
        }

        private void show(Fig f, Object owner) {
            if(f == null) return;
            if(f.getOwner() == null) f.setOwner(owner);
            add(f);
        }

        private void hide(Object owner) {
            // a wire being drawn is given up, as its start may go
            if(mode == Mode.CREATE_EDGE) mode = Mode.IDLE;
            Fig f = layerManager.getActiveLayer().presentationFor(owner);
            if(f != null) remove(f);
        }
    }
}
