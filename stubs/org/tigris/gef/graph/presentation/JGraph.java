// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.graph.presentation;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.tigris.gef.base.Editor;
import org.tigris.gef.graph.GraphModel;

/**
 * The Swing component showing an editor's drawing in a scroll pane.
 */
public class JGraph extends JPanel implements MouseWheelListener {

    private final Editor editor;

    public JGraph(Editor editor) {
        super(new BorderLayout());
        this.editor = editor;
        JScrollPane scrollPane = new JScrollPane(editor.getJComponent());
        scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
        add(scrollPane, BorderLayout.CENTER);
    }

    public Editor getEditor() {
        return editor;
    }

    public GraphModel getGraphModel() {
        return editor.getGraphModel();
    }

    /** Sets the unscaled size of the drawing. */
    public void setDrawingSize(int width, int height) {
        editor.setDrawingSize(width, height);
    }

    /** Not registered by default; subclasses that want the wheel register themselves. */
    public void mouseWheelMoved(MouseWheelEvent e) {
    }

    public void establishAlternateMouseWheelListener(MouseWheelListener l, int modifiers) {
    }

    /** Drops go to the drawing itself, so that their points are in its (scaled) coordinates. */
    @Override
    public void setDropTarget(DropTarget dt) {
        if(editor == null) super.setDropTarget(dt);
        else editor.getJComponent().setDropTarget(dt);
    }
}
