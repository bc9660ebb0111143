/*
 * Builds the on-screen figure for one pin as a small circle or square, chosen by the pin's shape,
 * together with a name label justified by the pin's side. Only the shape is added to the group;
 * the label is handed out through getPinNameFigure, which refreshes its text from the pin on each
 * call. getAnchorPoint gives the centre of the shape, which connection segments use as their end
 * points. Tooltips and toString show the pin's string form.
 */
package gef;

import appGui.ApplicationGui;

import core.AbstractGui;
import core.Globals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigCircle;
import org.tigris.gef.presentation.FigGroup;
import org.tigris.gef.presentation.FigRect;
import org.tigris.gef.presentation.FigText;

import pins.Pin;

public class FigPin extends FigGroup {

    // default graphic constants
    public static final int PIN_WIDTH = AbstractGui.realSize(10);
    public static final int PIN_HEIGHT = AbstractGui.realSize(10);
    /**
     * Shared by all pins; its size is scaled through getRealFontSize, like the label margins
     * below.
     */
    private static Font PIN_TEXT_FONT = new Font("helvetica", Font.BOLD, ApplicationGui.getRealFontSize(10));

    // instance variables --------------------------------------------------------------------------------------------
    private GraphPin graphPin;
    private Fig pinFigure;
    private FigText pinNameFigure;

    //-----------------------------------------------------------------------------------------------------------------
    public FigPin(GraphPin graphPin) {

        this.graphPin = graphPin;

        if(graphPin.getShape() == Pin.Shape.CIRCLE) {
            // Circle pins override paint to fill with the fill colour before drawing the outline,
            // so colours set through setColor show up, and they supply their own tooltip.
            pinFigure = new FigCircle(0, 0, PIN_WIDTH, PIN_HEIGHT, false) {
                @Override
                public void paint(Graphics g) {
                    // fillcolor needed for updating
                    g.setColor(this.getFillColor());
                    g.fillOval(getX(), getY(), getWidth(), getHeight());
                    g.setColor(this.getLineColor());
                    g.drawOval(getX(), getY(), getWidth(), getHeight());
                }

                @Override
                public String getTipString(MouseEvent me) {
                    return graphPin.getSPin().toString();
                }
            };
        }
        else {
            // Other shapes use a plain rectangle with no paint override; the group-level
            // getTipString still gives the tooltip.
            pinFigure = new FigRect(0, 0, PIN_WIDTH, PIN_HEIGHT, false);
        }

        // Starts with zero bounds, a transparent fill and zero line width, so only the text is
        // visible.
        pinNameFigure = new FigText(0, 0, 0, 0, Color.BLACK, PIN_TEXT_FONT);
        pinNameFigure.setFillColor(Globals.TRANSPARENT);
        pinNameFigure.setLineWidth(0);
        pinNameFigure.setLeftMargin(ApplicationGui.getRealFontSize(5));
        pinNameFigure.setRightMargin(ApplicationGui.getRealFontSize(5));
        pinNameFigure.setText(graphPin.getName());

        if(graphPin.getSide() == Pin.Side.LEFT) {
            // left justification
            pinNameFigure.setJustification(0);
        }
        else {
            // right justification
            pinNameFigure.setJustification(1);
        }

        // Only the shape becomes part of this group; the label is not added and is reached through
        // getPinNameFigure.
        addFig(pinFigure);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public FigText getPinNameFigure() {

        // note that the name might change later
        pinNameFigure.setText(graphPin.getName());

        return pinNameFigure;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public GraphPin getGraphPin() {

        return graphPin;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public Point getAnchorPoint() {

        // Centre of the shape: a pin at (100, 50) with both sizes 10 anchors at (105, 55).
        Point anchorPoint = pinFigure.getLocation();
        anchorPoint.x += PIN_WIDTH / 2;
        anchorPoint.y += PIN_HEIGHT / 2;

        return anchorPoint;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setColor(Color color) {

        // Only the shape's fill changes; the label keeps its black text.
        pinFigure.setFillColor(color);
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public String toString() {

        return graphPin.getSPin().toString();
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public String getTipString(MouseEvent me) {
        // Same text as toString, shown when the pointer hovers over the group.
        return graphPin.getSPin().toString();
    }
}
