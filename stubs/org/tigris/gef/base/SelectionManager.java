// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.base;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.tigris.gef.event.GraphSelectionEvent;
import org.tigris.gef.event.GraphSelectionListener;
import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigEdgePoly;

/**
 * The figures selected in the editor; listeners are told of every change.
 */
public class SelectionManager {

    private final Editor editor;
    private final List<Fig> selection = new ArrayList<>();
    private final List<GraphSelectionListener> listeners = new ArrayList<>();

    SelectionManager(Editor editor) {
        this.editor = editor;
    }

    void addGraphSelectionListener(GraphSelectionListener l) {
        listeners.add(l);
    }

    /** A copy of the selected figures. */
    public List<Fig> getFigs() {
        return new ArrayList<>(selection);
    }

    public boolean containsFig(Fig f) {
        return selection.contains(f);
    }

    /** Makes f the only selected figure (it need not be shown yet). */
    public void select(Fig f) {
        selection.clear();
        if(f != null) selection.add(f);
        changed();
    }

    /** Selects all the given figures. */
    public void selectAll(List<Fig> figs) {
        selection.clear();
        selection.addAll(figs);
        changed();
    }

    /** Adds f to the selection, or takes it out when it is there. */
    public void toggle(Fig f) {
        if(!selection.remove(f)) selection.add(f);
        changed();
    }

    public void deselect(Fig f) {
        if(selection.remove(f)) changed();
    }

    public void deselectAll() {
        selection.clear();
        changed();
    }

    private void changed() {
        GraphSelectionEvent e = new GraphSelectionEvent(editor, getFigs());
        for(GraphSelectionListener l : new ArrayList<>(listeners)) l.selectionChanged(e);
        editor.damageAll();
    }

    /** Marks the selected figures that are shown: an outline, or handles on a wire's vertices. */
    void paint(Graphics g) {
        g.setColor(Color.BLUE);
        for(Fig f : selection) {
            if(f.getLayer() == null) continue;
            if(f instanceof FigEdgePoly) {
                for(Point p : ((FigEdgePoly) f).getPoints()) g.fillRect(p.x - 3, p.y - 3, 6, 6);
            }
            else {
                Rectangle b = f.getBounds();
                g.drawRect(b.x - 3, b.y - 3, b.width + 6, b.height + 6);
            }
        }
    }
}
