package gef;

import appGui.ApplicationGui;

import core.AbstractGui;
import core.ApplicationController;
import core.Globals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.SwingUtilities;

import org.tigris.gef.presentation.Fig;
import org.tigris.gef.presentation.FigNode;
import org.tigris.gef.presentation.FigRRect;
import org.tigris.gef.presentation.FigText;

import pins.Pin;

public class FigModule extends FigNode {

    // constants -------------------------------------------------------------------------------------------------------
    protected static final int TOP_SPACING = AbstractGui.realSize(10);
    protected static final int BOTTOM_SPACING = AbstractGui.realSize(25);
    protected static final int PIN_SPACING = AbstractGui.realSize(10);
    protected static final int TEXT_SPACING = AbstractGui.realSize(8);
    protected static final int CORNER_RADIUS = AbstractGui.realSize(16);

    // constants -------------------------------------------------------------------------------------------------------
    public static final int MINIMUM_MODULE_WIDTH = AbstractGui.realSize(30);

    // default graphic constants
    protected static Font MODULE_NAME_FONT = new Font("helvetica", Font.BOLD, ApplicationGui.getRealFontSize(12));
    protected static Color MODULE_NAME_COLOR = new Color(50, 50, 250);
    protected static String LEFT_JUSTIFICATION = "Left";

    // instance variables --------------------------------------------------------------------------------------------
    protected static ApplicationController applicationController;

    protected GraphModule graphModule;
    protected FigRRect graphFigure;
    protected Color backgroundColor;
    protected FigText moduleNameFigure;

    protected int numLeftPins;
    protected int numRightPins;

    //-----------------------------------------------------------------------------------------------------------------
    public FigModule(GraphModule graphModule, String moduleName, int x, int y) {

        this.graphModule = graphModule;
        setX(x);
        setY(y);
        setOwner(graphModule);
        setResizable(false);

        // create graphic elements to represent this scheme module

        // - container rectangle
        backgroundColor = Color.WHITE;
        graphFigure = new FigRRect(x, y, MINIMUM_MODULE_WIDTH, TOP_SPACING + BOTTOM_SPACING) {
            @Override
            public void paint(Graphics g) {

                if(applicationController.isApplicationModeDesign()) FigModule.this.backgroundColor = Color.WHITE;

                g.setColor(FigModule.this.backgroundColor);
                g.fillRoundRect(getX(), getY(), getWidth(), getHeight(), CORNER_RADIUS, CORNER_RADIUS);
                g.setColor(Color.BLACK);
                g.drawRoundRect(getX(), getY(), getWidth(), getHeight(), CORNER_RADIUS, CORNER_RADIUS);
            }
        };
        graphFigure.setResizable(false);
        addFig(graphFigure);

        // initialize the number of pins (0 for left, 0 for right)
        resetFigPinData();

        // - module name
        moduleNameFigure = new FigText(x + TEXT_SPACING, y, 0, 0, MODULE_NAME_COLOR, MODULE_NAME_FONT);
        moduleNameFigure.setFillColor(Globals.TRANSPARENT);
        moduleNameFigure.setText(moduleName);
        moduleNameFigure.setLineWidth(0);
        moduleNameFigure.setJustificationByName(LEFT_JUSTIFICATION);
        addFig(moduleNameFigure);

        // force update of panel area
        applicationController.getEditor().getSelectionManager().select(this);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void resetFigPinData() {
        // initialize the number of pins (0 for left, 0 for right)
        numLeftPins = 0;
        numRightPins = 0;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public ApplicationController getApplicationController() {
        return applicationController;
    }

    public static void setApplicationController(ApplicationController simulController) {
        applicationController = simulController;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void setBackgroundColor(Color newColor) {

        if(!backgroundColor.equals(newColor)) {
            backgroundColor = newColor;
            SwingUtilities.invokeLater(() -> graphFigure.redraw());
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public GraphModule getGraphModule() {

        return graphModule;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void addFigPin(FigPin figPin) {

        //setup fig pin
        placeFigPin(figPin);

        // add to ports figures
        addFig(figPin);
        addFig(figPin.getPinNameFigure());
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void placeFigPin(FigPin figPin) {

        // place pin name text fig  (x position should be updated after computing module dimension)
        FigText pinNameFigure = figPin.getPinNameFigure();

        // place pin (x position won't be updated after pin creation, vertical position can be updated)
        int figPinX;
        int figPinY;
        int pinNameFigureX;

        if(figPin.getGraphPin().getSide() == Pin.Side.LEFT) {
            figPinX = graphFigure.getX() - FigPin.PIN_WIDTH;
            figPinY = graphFigure.getY() + TOP_SPACING + numLeftPins * (FigPin.PIN_HEIGHT + PIN_SPACING);
            pinNameFigureX = graphFigure.getX() + 1;
            numLeftPins++;
        }
        else  { //side == RIGHT
            figPinX = graphFigure.getX() + graphFigure.getWidth();
            if(figPin.getGraphPin().getShape() == Pin.Shape.CIRCLE) figPinX++;
            figPinY = graphFigure.getY() + TOP_SPACING + numRightPins * (FigPin.PIN_HEIGHT + PIN_SPACING);
            pinNameFigureX = graphFigure.getX() + graphFigure.getWidth() - pinNameFigure.getWidth() - 2;
            numRightPins++;
        }

        figPin.setLocation(figPinX, figPinY);
        int pinNameFigureY = figPinY - 2;
        pinNameFigure.setLocation(pinNameFigureX, pinNameFigureY);
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void removeFigPin(FigPin figPin) {

        int figPinY = figPin.getY();
        Pin.Side side = figPin.getGraphPin().getSide();
        if(side == Pin.Side.LEFT) numLeftPins--;
        else numRightPins--;
        removeFig(figPin);
        removeFig(figPin.getPinNameFigure());

        // move back the other pins on the same side
        for(Fig fig : getFigs()) {

            if(fig instanceof FigPin) {
                FigPin otherFigPin = (FigPin) fig;

                if(otherFigPin.getGraphPin().getSide() == side && otherFigPin.getY() > figPinY) {
                    otherFigPin.setY(otherFigPin.getY() - (FigPin.PIN_HEIGHT + PIN_SPACING));
                    FigText pinName = otherFigPin.getPinNameFigure();
                    pinName.setY(pinName.getY() - (FigPin.PIN_HEIGHT + PIN_SPACING));
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void adjustDimensions() {

        int previousWidth;
        int pinNameWidth;
        int maxLeftPinNameWidth = 0, maxRightPinNameWidth = 0;
        int adjustedWidth;

        // save current width
        previousWidth = graphFigure.getWidth();

        // determine the maximum pin-name sizes for pins located on left side and for pins on right side
        List<GraphPin> graphPins = graphModule.getPorts();

        for(GraphPin graphPin : graphPins) {

            FigPin figPin = graphPin.getFigPin();
            pinNameWidth = figPin.getPinNameFigure().getWidth();

            if (figPin.getGraphPin().getSide() == Pin.Side.LEFT) {
                if (pinNameWidth > maxLeftPinNameWidth) maxLeftPinNameWidth = pinNameWidth;
            }
            else {
                if (pinNameWidth > maxRightPinNameWidth) maxRightPinNameWidth = pinNameWidth;
            }
        }

        // given the previous values, compute the new width using the larger value between:
        // - the minimum width
        // - sum of largest width for left pin-name and right pin-name + spacing
        // - module name width + 2 * spacing
        adjustedWidth = Math.max(MINIMUM_MODULE_WIDTH,
                            Math.max(maxLeftPinNameWidth + maxRightPinNameWidth + TEXT_SPACING,
                                moduleNameFigure.getWidth() + 2 * TEXT_SPACING));

        // update positions and size
        if(adjustedWidth != previousWidth) {

            // extremely important: the right pins must be updated first, because changing the module width, changes also the pin position
            for(GraphPin graphPin : graphPins) {

                if(graphPin.getSide() == Pin.Side.RIGHT) {

                    FigPin figPin = graphPin.getFigPin();
                    figPin.setX(figPin.getX() + adjustedWidth - previousWidth);
                    figPin.getPinNameFigure().setX(figPin.getPinNameFigure().getX() + adjustedWidth - previousWidth);
                }
            }

            graphFigure.setWidth(adjustedWidth);
        }

        // adjust component height
        int maxNumPins = Math.max(numLeftPins, numRightPins);
        graphFigure.setHeight(TOP_SPACING + BOTTOM_SPACING + maxNumPins * (FigPin.PIN_HEIGHT + PIN_SPACING));

        // the module name y position is not changed by pin adjustment, but only following its height change
        moduleNameFigure.setY(graphFigure.getY() + graphFigure.getHeight() - BOTTOM_SPACING);

        redraw();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public FigPin getFigPinByCoordinates(Rectangle r) {

        for(Fig fig : getFigs()) {
            if(fig instanceof FigPin && fig.hit(r)) return (FigPin) fig;
        }

        return null;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void changeName(String name) {

        moduleNameFigure.setText(name);
        adjustDimensions();
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean isDragConnectable() {
        // can be edited only when working in design mode
        return applicationController.isApplicationModeDesign();
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void mouseReleased(MouseEvent e) {

        // skip events already consumed by another operation
        if(e.isConsumed()) return;

        // Update the position of the module on the simulation model
        getGraphModule().getSModule().setPosition(graphFigure.getX(), graphFigure.getY());

        if(e.getClickCount() == 2 && applicationController.isApplicationModeDesign()) {
            // Consume this event, because double-click within graphic editor is not taken into account
            e.consume();
        }

        // Show the module GUI anyway
        getGraphModule().getSModule().showGui(applicationController.getApplicationMode(),false, e.getClickCount());
    }
}
