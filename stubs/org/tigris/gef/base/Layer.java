// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tigris.gef.presentation.Fig;

/**
 * A named list of figures, painted in order (the last one on top).
 */
public class Layer {

    private final String name;
    private final List<Fig> contents = new CopyOnWriteArrayList<>();
    Editor editor;

    public Layer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The figures, back to front (the live list). */
    public List<Fig> getContents() {
        return contents;
    }

    public void add(Fig f) {
        if(contents.contains(f)) return;
        contents.add(f);
        f.setLayer(this);
        damageAll();
    }

    public void remove(Fig f) {
        if(contents.remove(f)) f.setLayer(null);
        damageAll();
    }

    /** The figure whose owner is the given object, or null. */
    public Fig presentationFor(Object owner) {
        for(Fig f : contents) {
            if(f.getOwner() == owner) return f;
        }
        return null;
    }

    public void sendToBack(Fig f) {
        reorder(f, ReorderAction.SEND_TO_BACK);
    }

    /** Moves a figure in the painting order (see the ReorderAction constants). */
    public void reorder(Fig f, int how) {
        int i = contents.indexOf(f);
        if(i < 0) return;
        int to = how == ReorderAction.SEND_TO_BACK ? 0
                : how == ReorderAction.BRING_TO_FRONT ? contents.size() - 1
                : how == ReorderAction.SEND_BACKWARD ? Math.max(0, i - 1)
                : Math.min(contents.size() - 1, i + 1);
        contents.remove(i);
        contents.add(to, f);
        damageAll();
    }

    /** The top figure touching the rectangle, or null. */
    public Fig hit(Rectangle r) {
        for(int i = contents.size() - 1; i >= 0; i--) {
            Fig f = contents.get(i);
            if(f.hit(r)) return f;
        }
        return null;
    }

    public void paint(Graphics g) {
        for(Fig f : contents) f.paint(g);
    }

    public void damageAll() {
        if(editor != null) editor.damageAll();
    }
}
