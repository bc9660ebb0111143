// Stand-in for the Tigris GEF graph editor, written for this project: only what the circuit editor uses.
package org.tigris.gef.presentation;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import org.tigris.gef.base.Layer;

/**
 * A figure of the drawing, placed in unscaled drawing coordinates.
 */
public class Fig {

    protected int x, y, w, h;
    private Object owner;
    private Color lineColor = Color.BLACK;
    private Color fillColor = Color.WHITE;
    private int lineWidth = 1;
    private boolean locked;
    private Layer layer;
    FigGroup group;

    public Fig() {
    }

    public Object getOwner() {
        return owner;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    /** Figures are never resized with the mouse here, so the flag has no effect. */
    public void setResizable(boolean b) {
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean b) {
        locked = b;
    }

    /** The layer holding this figure (null for parts of a group and for figures not shown). */
    public Layer getLayer() {
        return layer;
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    /** The group this figure is part of, or null. */
    public FigGroup getGroup() {
        return group;
    }

    public Rectangle getBounds() {
        return new Rectangle(x, y, w, h);
    }

    public void setBounds(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public int getX() {
        return getBounds().x;
    }

    public int getY() {
        return getBounds().y;
    }

    public int getWidth() {
        return getBounds().width;
    }

    public int getHeight() {
        return getBounds().height;
    }

    public void setX(int x) {
        Rectangle b = getBounds();
        setBounds(x, b.y, b.width, b.height);
    }

    public void setY(int y) {
        Rectangle b = getBounds();
        setBounds(b.x, y, b.width, b.height);
    }

    public void setWidth(int w) {
        Rectangle b = getBounds();
        setBounds(b.x, b.y, w, b.height);
    }

    public void setHeight(int h) {
        Rectangle b = getBounds();
        setBounds(b.x, b.y, b.width, h);
    }

    public void setLocation(int x, int y) {
        Rectangle b = getBounds();
        setBounds(x, y, b.width, b.height);
    }

    public Point getLocation() {
        return new Point(getX(), getY());
    }

    public void translate(int dx, int dy) {
        Rectangle b = getBounds();
        setBounds(b.x + dx, b.y + dy, b.width, b.height);
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color c) {
        fillColor = c;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color c) {
        lineColor = c;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int w) {
        lineWidth = w;
    }

    /** True when the figure touches the given rectangle. */
    public boolean hit(Rectangle r) {
        return getBounds().intersects(r);
    }

    public void paint(Graphics g) {
    }

    /** The tooltip text: by default the owner's description. */
    public String getTipString(MouseEvent me) {
        return owner == null ? null : owner.toString();
    }

    /** Repaints the editor showing the figure (safe from any thread). */
    public void redraw() {
        Fig top = this;
        while(top.group != null) top = top.group;
        if(top.layer != null) top.layer.damageAll();
    }

    public void endTrans() {
        redraw();
    }
}
