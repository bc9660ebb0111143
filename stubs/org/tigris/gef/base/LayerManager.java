// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.base;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tigris.gef.presentation.Fig;

/**
 * The editor's layers, bottom first; one of them is the active layer holding the diagram.
 */
public class LayerManager {

    private final Editor editor;
    private final List<Layer> layers = new CopyOnWriteArrayList<>();
    private final Layer activeLayer;

    LayerManager(Editor editor, Layer grid, Layer active) {
        this.editor = editor;
        activeLayer = active;
        replaceLayer(null, active);
        replaceLayer(null, grid);
    }

    public Layer getActiveLayer() {
        return activeLayer;
    }

    public Layer findLayerNamed(String name) {
        for(Layer l : layers) {
            if(l.getName().equals(name)) return l;
        }
        return null;
    }

    /** Puts the new layer where the old one was (at the bottom when there is no old one). */
    public void replaceLayer(Layer oldLayer, Layer newLayer) {
        int i = layers.indexOf(oldLayer);
        if(i < 0) layers.add(0, newLayer);
        else layers.set(i, newLayer);
        newLayer.editor = editor;
        editor.damageAll();
    }

    /** The top figure touching the rectangle, searching the top layer first. */
    public Fig hit(Rectangle r) {
        for(int i = layers.size() - 1; i >= 0; i--) {
            Fig f = layers.get(i).hit(r);
            if(f != null) return f;
        }
        return null;
    }

    void paint(Graphics g) {
        for(Layer l : layers) l.paint(g);
    }
}
