package gef;

import core.Element;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.presentation.NetNode;

import pins.Pin;

public class GraphModule extends NetNode {

    // instance variables --------------------------------------------------------------------------------------------
    private core.Module sModule;
    private FigModule figModule;

    //-----------------------------------------------------------------------------------------------------------------
    public GraphModule(core.Module sModule) {

        super(null, null);

        this.sModule = sModule;

        // set graph module reference within simulation module
        sModule.setGraphModule(this);

        // Create graphic presentation for this module
        figModule = new FigModule(this, sModule.getName(), sModule.getPositionX(), sModule.getPositionY());

        // Create GraphPins to represent pins
        ArrayList<GraphPin> ports = new ArrayList<>();
        Pin[] sPinsArray = sModule.getPins();

        for(int i = 0; i < sPinsArray.length; i++) {
            ports.add(sPinsArray[i].getNewGraphPin(this));
        }
        setPorts(ports);

        // update figure size
        figModule.adjustDimensions();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Methods of Graph Node Class --------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public FigModule makePresentation(Layer layer) {
        return figModule;
    }

    @Override
    public void initialize(Hashtable args) {
    }

    @Override
    public String getId() {
        return "";
    }

    public FigModule getFigModule() {
        return figModule;
    }

    public core.Module getSModule() {
        return sModule;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<GraphPin> getPorts() {
        return super.getPorts();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Methods for handling pins performed during Editing---------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------
    public void newGraphPin(Pin pin) {

        getPorts().add(pin.getNewGraphPin(this));

        // update the size of the module
        figModule.adjustDimensions();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void removeGraphPin(GraphPin graphPin) {

        graphPin.deleteFromModel();

        // update the size of the module
        figModule.adjustDimensions();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void removeAllGraphPins() {

        List<GraphPin> ports = getPorts();
        for(GraphPin port : ports) port.deleteFromModel();
        ports.clear();
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Methods for handling graphical elements --------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void deleteFromModel() {

        if(Element.getApplicationController().isApplicationModeDesign()) {
            // call parent method for deleting graphic data
            super.deleteFromModel();

            // also delete the corresponding simulation data
            sModule.deleteFromSimulationModel();

            // signal deletion
            Element.getApplicationController().markCircuitChanged();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void refreshGraphPins() {

        List<GraphPin> ports = getPorts();
        Pin[] sPinsArray = sModule.getPins();

        // reset data used to compute number of left side pins and right side pins
        figModule.resetFigPinData();

        for(int i = 0; i < sPinsArray.length; i++) {

            FigPin figPin = getFigPin(sPinsArray[i]);

            // existing pins keep their GraphPin (and so their connections) and are only placed again;
            // pins without a GraphPin get a new one
            if(figPin != null) figModule.placeFigPin(figPin);
            else ports.add(sPinsArray[i].getNewGraphPin(this));
        }

        // update the size of the module
        figModule.adjustDimensions();
    }

    //-----------------------------------------------------------------------------------------------------------------
    public FigPin getFigPin(Pin pin) {
        List<GraphPin> ports = getPorts();
        for(GraphPin graphPin : ports) {
            if(graphPin.getSPin() == pin) return graphPin.getFigPin();
        }
        return null;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public String toString() {
        return sModule.getModuleDescription();
    }

}
