/*
 * Models one wire between two pins and keeps it in step with its drawn graph edge and its JSON
 * form. A segment is built either from live pins and an existing graph segment, or from JSON that
 * gives only pin IDs and point coordinates. A loaded segment needs setConnection and then
 * rebuildSegment before it appears in the graph model. rebuildSegment resolves the IDs to pins
 * through the owning connection, wires the graph segment to their graph pins and adds it as an
 * edge. save writes the IDs and the figure's current points back out.
 */
package connections;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.Element;

import exceptions.SJsonParserException;

import gef.FigConnectionSegment;
import gef.GraphConnectionSegment;

import java.io.IOException;

import org.tigris.gef.graph.presentation.DefaultGraphModel;

import pins.Pin;

//################################################################
// A ConnectionSegment represents a single wire of a connection,
// joining a source pin and a target pin
//################################################################
public class ConnectionSegment {
	
	//#########################################################
	//### ATTRIBUTES
	//#########################################################
	
	// JSON
	protected static final String FIELD_SOURCE_PIN_ID = "sourcePinID";
	protected static final String FIELD_TARGET_PIN_ID = "targetPinID";
	protected static final String FIELD_N_POINTS = "nPoints";
	protected static final String FIELD_POINTS = "points";
    protected static final String FIELD_X = "X";
	protected static final String FIELD_Y = "Y";

	
	/**
	 * The IDs are kept apart from the Pin references because a segment loaded from JSON knows only
	 * the IDs until rebuildSegment resolves them; includes and save use only these IDs.
	 */
	protected int sourceSPinID;								// the ID   of this ConnectionSegment's source pin
	protected int targetSPinID;								// the ID   of this ConnectionSegment's target pin
	protected GraphConnectionSegment graphConnectionSegment;// the graphSegment this connection segment is based on
	protected Connection connection = null;					// the connection this segment belongs to
	
	/**
	 * Null after JSON loading until rebuildSegment finds both pins in the owning connection.
	 */
	private Pin sourceSPin;									// the source pin of this segment 
	private Pin targetSPin;									// the target pin of this segment
	
	
	//#########################################################
	//### CONSTRUCTORS
	//#########################################################
	
	//#########################################################
	public ConnectionSegment(Pin sourcePin, Pin targetPin, GraphConnectionSegment graphConnSegment) {
		
		sourceSPin = sourcePin;
		targetSPin = targetPin;
		graphConnectionSegment = graphConnSegment;
		
        // Caching the IDs here lets includes and save behave the same way for segments that were
        // built live and segments that were loaded.
        sourceSPinID = sourcePin.getElementID();
        targetSPinID = targetPin.getElementID();
	}
	
	//#########################################################
	public ConnectionSegment(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		
		// Set source and target pin to undefined 
		sourceSPin = null;
		targetSPin = null;
		
		// Set IDs of source and target pin ---------------------------------------
		sourceSPinID = jsonObjectValue.getIntFieldValue(FIELD_SOURCE_PIN_ID);
		targetSPinID = jsonObjectValue.getIntFieldValue(FIELD_TARGET_PIN_ID);
		
		// Load segment points ----------------------------------------------------
		JsonArrayValue pointsArray = jsonObjectValue.getArrayFieldValue(FIELD_POINTS, null);
		if (pointsArray != null) {
			
			// Create graph connection segment with all points
			graphConnectionSegment = null;
			
			int nPoints = pointsArray.getSize();
			if (nPoints > 0) {
				
				int[] xPoints = new int[nPoints];
				int[] yPoints = new int[nPoints];
				
				for (int i = 0; i < nPoints; i++) {
					JsonObjectValue pointObject = pointsArray.getObjectItemValue(i);
					// Each stored coordinate passes through the controller's size correction
					// before use, while save writes the figure's coordinates without that step.
					xPoints[i] = Element.getApplicationController().getSizeCorrection(pointObject.getIntFieldValue(FIELD_X));
					yPoints[i] = Element.getApplicationController().getSizeCorrection(pointObject.getIntFieldValue(FIELD_Y));
				}
				
				// Passing this links the graph segment back to this model segment.
				graphConnectionSegment = new GraphConnectionSegment(this, xPoints, yPoints, nPoints);
			}
		}
	}
	
	
	//#########################################################
	//#### SAVING
	//#########################################################
	
	//#########################################################
	public final void save(JsonGenerator jGen) throws IOException {
		
		jGen.writeStartObject();

		// IDs of source and target pin -------------------------------------
		jGen.writeNumberField(FIELD_SOURCE_PIN_ID, sourceSPinID);
		jGen.writeNumberField(FIELD_TARGET_PIN_ID, targetSPinID);
		
		// Points of this connection segment
		FigConnectionSegment figConnectionSegment = graphConnectionSegment.getFigConnectionSegment();
		int nPoints = figConnectionSegment.getNumPoints();
		int[] xPoints = figConnectionSegment.getXs();
		int[] yPoints = figConnectionSegment.getYs();
		
        // For pins 3 and 7 with two bends the output is
        // {"sourcePinID":3,"targetPinID":7,"points":[{"X":10,"Y":20},{"X":40,"Y":20}]}.
        jGen.writeFieldName(FIELD_POINTS);
        jGen.writeStartArray();
        for (int i = 0; i < nPoints; i++) {
			jGen.writeStartObject();
	        jGen.writeNumberField(FIELD_X, xPoints[i]);
	        jGen.writeNumberField(FIELD_Y, yPoints[i]);
	        jGen.writeEndObject();
        }
        jGen.writeEndArray();

	    jGen.writeEndObject();
	}
	

	
	
	//#########################################################
	//### REBUILD SEGMENT
	//#########################################################
	
	//#########################################################
	// Reconnects the pins represented by this segment, as soon
	// as all pins have been loaded
	//#########################################################
	public void rebuildSegment() {
		
		// setConnection must have been called first, and the connection must already hold both
		// pins, so this runs only after all pins are loaded.
		sourceSPin = connection.getPinByID(sourceSPinID);
		targetSPin = connection.getPinByID(targetSPinID);
		// If either ID is not found, the segment is left unconnected and not added to the model,
		// and the pin that was found stays set while the other is null.
		if (sourceSPin == null || targetSPin == null)
			return;
		
		DefaultGraphModel model = Element.getApplicationController().getGraphModel();
		// The edge is connected to its two graph pins before it is added to the model, so it
		// enters the model with both ends already attached.
		graphConnectionSegment.connect(model, sourceSPin.getGraphPin(), targetSPin.getGraphPin());
		
		// Add this connection into the graph
		model.addEdge(graphConnectionSegment);
	}
	
	//#########################################################
	public void deleteFromSimulationModel() {
		// Removal is handled by the owning connection, so setConnection must have been called
		// before this.
		connection.removeSegment(this);
	}
	
	
	//#########################################################
	//### CONNECTION CHECK
	//#########################################################
	
	//#########################################################
	public boolean connects(Pin sourcePin, Pin targetPin) {
		// Direction is not checked, so connects(a, b) is also true when a is the target and b the
		// source, and connects(a, a) is true whenever a is either end.
		return includes(sourcePin) && includes(targetPin); 
	}

	//#########################################################
	public boolean includes(Pin pin) {
		
		// Safety check ----------------------------------------
		if(pin == null)
			return false;
		
		// Check if pin is connected  --------------------------
		int pinID = pin.getElementID();
		// Matching by element ID and not by reference works even before rebuildSegment has
		// resolved the Pin objects.
		return pinID == sourceSPinID || pinID == targetSPinID;
	}
	
	
	//#########################################################
	//### GET ACCESSORS
	//#########################################################
	
	//#########################################################
	public Connection getConnection() {
		return connection;
	}

	//#########################################################
	public void setConnection(Connection newConnection) {
		connection = newConnection;
	}
	
	//#########################################################
	public Pin getSourceSPin() {
		return sourceSPin;
	}
	
	//#########################################################
	public void setSourceSPin(Pin pin) {
		// This changes only the Pin reference and not sourceSPinID, so includes and save go on
		// using the earlier ID.
		sourceSPin = pin;
	}
	
	//#########################################################
	public Pin getTargetSPin() {
		return targetSPin;
	}
	
	//#########################################################
	public void setTargetSPin(Pin pin) {
		// As with the source setter, targetSPinID is left unchanged.
		targetSPin = pin;
	}
	
	//#########################################################
	public GraphConnectionSegment getGraphConnectionSegment() {
		return graphConnectionSegment;
	}
}
