package gef;

import connections.Connection;
import connections.ConnectionSegment;

import core.ApplicationController;

import org.tigris.gef.base.Layer;
import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetEdge;
import org.tigris.gef.presentation.FigEdge;

import pins.Pin;

public class GraphConnectionSegment extends NetEdge {

    // static variables
    private static ApplicationController applicationController;

    // instance variables
    private FigConnectionSegment figConnectionSegment;
    private ConnectionSegment connectionSegment;

    //-----------------------------------------------------------------------------------------------------------------
    public GraphConnectionSegment() {
        // temporary segment without simulation data; the presentation is created from locations
        figConnectionSegment = new FigConnectionSegment(this);
        connectionSegment = null;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public GraphConnectionSegment(ConnectionSegment connSegment, int[] xPoints, int[] yPoints, int numPoints) {

        // use the list of x,y values to define a custom line
        figConnectionSegment = new FigConnectionSegment(this, xPoints, yPoints, numPoints);
        connectionSegment = connSegment;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public ApplicationController getApplicationController() {
        return applicationController;
    }

    public static void setApplicationController(ApplicationController simulController) {
        applicationController = simulController;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Methods of Graph Edge Class --------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public FigEdge makePresentation(Layer layer) {

        return figConnectionSegment;
    }

    @Override
    public String getId() {
        return toString();
    }

    public FigConnectionSegment getFigConnectionSegment() {
        return figConnectionSegment;
    }

    public ConnectionSegment getConnectionSegment() {
        return connectionSegment;
    }

    public void setConnectionSegment(ConnectionSegment connSegment) {
        this.connectionSegment = connSegment;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean connect(GraphModel gm, Object srcPort, Object destPort) {

        boolean connectSuccess = super.connect(gm, srcPort, destPort);

        if(connectSuccess) {

            // signal event
            applicationController.markCircuitChanged();

            // update model
            Pin sourceSPin = ((GraphPin)srcPort).getSPin();
            Pin targetSPin = ((GraphPin)destPort).getSPin();

            Connection sourceConnection = sourceSPin.getConnection();
            Connection targetConnection = targetSPin.getConnection();

            // If one of the two pins already belongs to a connection, the segment is added to it;
            // otherwise a new connection is created.
            if(sourceConnection == null) {
                if(targetConnection == null) {
                    // case 2: if both are not in a connection, create a new one
                    connectionSegment = new ConnectionSegment(sourceSPin, targetSPin, this);
                    sourceConnection = new Connection(connectionSegment);
                    applicationController.addConnection(sourceConnection);
                }
                else {
                    // case 1a: source not in a connection, but target is in a connection
                    //check if exists a segment between the two pins
                    connectionSegment = targetConnection.getSegment(sourceSPin, targetSPin);
                    if(connectionSegment != null) {
                        // the segment between the two pin already exists
                        // select the existing one and exit before creating the connection
                        applicationController.getEditor().getSelectionManager().select(connectionSegment.getGraphConnectionSegment().getFigConnectionSegment());
                        return false;
                    }
                    // create the connection segment and add it to the existing connection
                    connectionSegment = new ConnectionSegment(sourceSPin, targetSPin, this);
                    targetConnection.addSegment(connectionSegment);
                }
            }
            else {
                // case 1b: source is in a connection
                // check if exists a segment between the two pins
                connectionSegment = sourceConnection.getSegment(sourceSPin, targetSPin);
                if(connectionSegment != null) {
                    // the segment between the two pin already exists
                    // select the existing one and exit before creating the connection
                    applicationController.getEditor().getSelectionManager().select(connectionSegment.getGraphConnectionSegment().getFigConnectionSegment());
                    return false;
                }
                // create the connection segment and add it to the existing connection
                connectionSegment = new ConnectionSegment(sourceSPin, targetSPin, this);
                sourceConnection.addSegment(connectionSegment);

                if(targetConnection != null && sourceConnection != targetConnection) {

                    // merge the target connection into the source connection
                    sourceConnection.mergeWith(targetConnection);
                }
            }
        }

        return connectSuccess;
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public void deleteFromModel() {

        if(applicationController.isApplicationModeDesign()) {
            // call parent method for deleting graphic data
            super.deleteFromModel();

            // also delete the corresponding simulation data
            connectionSegment.deleteFromSimulationModel();

            // signal deletion
            applicationController.markCircuitChanged();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    @Override
    public String toString() {
        return connectionSegment != null && connectionSegment.getConnection() != null ? connectionSegment.getConnection().toString() : "";
    }

}
