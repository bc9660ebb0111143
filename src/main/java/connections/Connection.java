package connections;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import core.AbstractGui;
import core.ElementWithPins;
import core.Globals;

import exceptions.SException;
import exceptions.SJsonParserException;

import gef.FigConnectionSegment;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import pins.Pin;

//#########################################################
//### CLASS Connection
//#########################################################

public class Connection extends ElementWithPins {
	
	//#########################################################
	//### ATTRIBUTES
	//#########################################################
	
	// JSON
	private static final String FIELD_SEGMENTS = "segments";
	
	/**
	 * How many times update() reschedules itself on a strong-pin conflict before it reports the
	 * conflict and drops the conflicting pin's value.
	 */
	private static final int MAX_STRONG_PIN_CONFLICT_ATTEMPTS = 10;

	// Segment data ------------------------------------------------------------------- 
	private Vector<ConnectionSegment> segmentVector;		// a vector to maintain 
															// all segments belonging to this connection
	
	private ConnectionSegment[] segmentArray;				// an array to hold all segments 
															// belonging to this connection
															// for more efficient iterations
	
	private boolean segmentsChanged;						// true, if any segment was added  
															// to or deleted from the segmentVector,
															// but the segmentArray has not been 
															// rebuilt yet
	
	// Data needed for simulation ----------------------------------------------------- 
	protected int connectionValue;							// the value of this connection, defined by 
															// all attached pins with strong or weak pin output
	
	protected int strongMask;								// the bit mask defining what bits of 
															// connectionValue are the result of strong
															// output from at least one connected pin 
															// (i.e. Pin.PinValueStrength.STRONG)
															
	protected int weakMask;									// the bit mask defining what bits of 
															// connectionValue are the result of weak
															// output from at least one connected pin 
															// (i.e. Pin.PinValueStrength.WEAK)
															
	protected int conflictAttempts;							// the current number of attempts to avoid 
														    // the current conflict between strong pins

	// Graphical settings ------------------------------------------------------------- 
	protected Color connectionColor;						// the current color of this connection 
															// will always be Color.Black, when
															// application mode is DESIGN
	
	
	//#########################################################
	//### CONSTRUCTORS
	//#########################################################
	
	//#########################################################
	public Connection(ConnectionSegment connSegment) {
		
		// Starts with width 0; addSegment below connects both segment pins and raises the width to
		// the widest pin.
		super(null, 0);
		
		// Add provided first segment (will add source and target pins and adjust width) ----
		addSegment(connSegment);
	}
	
	//#########################################################
	public Connection(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		
		super(jsonObjectValue);
		
		// Load all segments, if provided ---------------------------------------------------
		JsonArrayValue segmentsArray = jsonObjectValue.getArrayFieldValue(FIELD_SEGMENTS, null);
		// Loaded segments are only registered, so no pins are connected and the width is not
		// adjusted here; rebuildSegments later recomputes the width.
		if (segmentsArray != null)
			for (int i = 0; i < segmentsArray.getSize(); i++)
				registerSegment(new ConnectionSegment(segmentsArray.getObjectItemValue(i)));
	}
	
	
	//#########################################################
	//### SAVING and LOADING
	//#########################################################
	
	//#########################################################
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {

		super.savePersistentData(jGen);
		
		jGen.writeFieldName(FIELD_SEGMENTS);
		jGen.writeStartArray();
		ConnectionSegment[] segs = getSegments();
		for (int i = 0; i < segs.length; i++)
			segs[i].save(jGen);
		jGen.writeEndArray();
	}
	
	//#########################################################
	//### INITIALIZING TRANSIENT MEMBERS
	//#########################################################
	
	//#########################################################
	@Override
	protected void initTransientData() {
		super.initTransientData();
		segmentVector = new Vector<ConnectionSegment>();
		segmentArray = null;
		// True so the first getSegments call builds segmentArray from the empty vector instead of
		// returning null.
		segmentsChanged = true;
		connectionValue = 0;
		strongMask = 0;
		weakMask = 0;
		conflictAttempts = 0;
		connectionColor = Color.BLACK;
	}
	
	//#########################################################
	@Override
	public void resetSim() {
		
		super.resetSim();
		
		conflictAttempts = 0;
		
		// Set all segment colors to black and lock them
		initAllSegments(Color.BLACK, true);
	}
	
	
	
	//#########################################################
	//### CONNECTIONS WITH PINS
	//#########################################################
	
	//#########################################################
	public void connectPin(Pin pin) { 
		addPin(pin);
        // Both sides of the link are set, so the pin and this connection stay consistent;
        // disconnectPin undoes both.
        pin.setConnection(this);
	}

	//#########################################################
	public void disconnectPin(Pin pin) {
		removePin(pin);
		pin.setConnection(null);
	}
	

	//#########################################################
	//### MERGE WITH CONNECTION
	//#########################################################
	
	//#########################################################
	// Merge all elements of otherConnection into this connection
	// and delete otherConnection from the system
	//#########################################################
	public void mergeWith(Connection otherConnection) {
		
		// Safety check: do nothing if other connection is the same as this connection --------
		if(this == otherConnection)
			return;
		
		// Adjust width, if other connection is wider ------------------------------------------
		if(getElementNBits() < otherConnection.getElementNBits())
			changeElementNBits(otherConnection.getElementNBits());
		
		// Copy all segments -------------------------------------------------------------------
		ConnectionSegment[] segs = otherConnection.getSegments();
		// Segments whose pin pair is already found by getSegment are skipped, so merging never
		// duplicates a segment.
		for(int i=0; i<segs.length; i++)
			if(getSegment(segs[i].getSourceSPin(), segs[i].getTargetSPin()) == null)
				addSegment(segs[i]);
				
		// Delete other connection -------------------------------------------------------------
		applicationController.deleteConnection(otherConnection);
	}
	
	//#########################################################
	public void updateConnectionWidth() {
		
		// Determine max width of all connected pins ------------------------------------------
		int connectionWidth = 0;
		// The width is the largest required width of any attached pin, so it can shrink as well as
		// grow; with no pins it becomes 0.
		Pin[] pins = getPins();
		for(int i=0;i<pins.length;i++)
			connectionWidth = Math.max(connectionWidth, pins[i].getRequiredConnectionNBits());
        
		// Set max width ----------------------------------------------------------------
		if(connectionWidth != getElementNBits())
			changeElementNBits(connectionWidth);
	}
	
	
	//#########################################################
	//### MAINTAIN SEGMENTS
	//#########################################################
	
	//#########################################################
	public void addSegment(ConnectionSegment connSegment) {
		
		// Connect the new segment's pins -------------------------------------- 
		Pin sourceSPin = connSegment.getSourceSPin();
		Pin targetSPin = connSegment.getTargetSPin();
		connectPin(sourceSPin);
		connectPin(targetSPin);
		
		// Adjust connection width --------------------------------------------
		updateConnectionWidth();
		
		// Register segment with this connection ------------------------------
		registerSegment(connSegment);
	}
	
	/**
	 * Only links the segment to this connection; it does not connect its pins or adjust the width,
	 * which is the caller's job (see addSegment).
	 */
	public void registerSegment(ConnectionSegment connSegment) {
		
		// Register the new segment with this connection ----------------------
		connSegment.setConnection(this);
		segmentVector.add(connSegment);
		segmentsChanged = true;		
	}
	
	//#########################################################
	public void unregisterSegment(ConnectionSegment connSegment) {
				
		// Leaves the segment's pins connected; callers must disconnect them if needed.
		connSegment.setConnection(null);
		segmentVector.remove(connSegment);
		segmentsChanged = true;
	}
	
	//#########################################################
	public void removeSegment(ConnectionSegment connSegment) {
		
		// Remove given segment from segmentVector ----------------------
		Pin sourceSPin = connSegment.getSourceSPin();
		Pin targetSPin = connSegment.getTargetSPin();
		segmentVector.remove(connSegment);
		segmentsChanged = true;
		
		// If this is the last segment of this connection ----
		if(segmentVector.size() == 0) {
			// With no segments left, both pins are released before the connection itself is
			// deleted.
			disconnectPin(sourceSPin);
			disconnectPin(targetSPin);
			// Delete this (now obsolete) connection in the model
			applicationController.deleteConnection(this);
		
		// If there are still segments left ---------
		} else {
			
			// Check if source and target pin of removed connection are still connected
			boolean keepSourcePin = false;
			boolean keepTargetPin = false;
			// Called only to refresh the segmentArray field, which the loops below read directly.
			getSegments();
			// A pin stays connected if any remaining segment still includes it.
			for(int i=0;i<segmentArray.length;i++) {
				keepSourcePin |= segmentArray[i].includes(sourceSPin);
				keepTargetPin |= segmentArray[i].includes(targetSPin);
			}
			
			// Disconnect removed segment's pins, if necessary --------
			if(!keepSourcePin)
				disconnectPin(sourceSPin);
			if(!keepTargetPin)
				disconnectPin(targetSPin);
			
			// Build arrays with connected pins and segments ----------
			List<Pin> pArray = new ArrayList<Pin>();
			List<ConnectionSegment> segArray = new ArrayList<ConnectionSegment>();
			
			// Initialize with first segment
			segArray.add(segmentArray[0]);
			pArray.add(segmentArray[0].getSourceSPin());
			pArray.add(segmentArray[0].getTargetSPin());
			
			// Iterate segments until no more changes occur
			boolean changed = true;
			// Collect everything reachable from the first segment through shared pins. Several
			// passes are needed because a segment can appear before the one that links it: with
			// A(p1-p2), B(p3-p4), C(p2-p3) in that order, pass 1 adds C only and pass 2 adds B.
			while(changed) {
				changed = false;
				
				// Index 0 is already in segArray, so the scan starts at 1.
				for(int i=1;i<segmentArray.length;i++) {
					
					if(!segArray.contains(segmentArray[i]) && 
						(pArray.contains(segmentArray[i].getSourceSPin()) || 
						 pArray.contains(segmentArray[i].getTargetSPin()))) {
						
						changed = true;
						
						segArray.add(segmentArray[i]);
						if(!pArray.contains(segmentArray[i].getSourceSPin()))
							pArray.add(segmentArray[i].getSourceSPin());
						if(!pArray.contains(segmentArray[i].getTargetSPin()))
							pArray.add(segmentArray[i].getTargetSPin());						
					}
				}
			}

			// Separate independent segments into a second (new) connection ----------
			if(segArray.size() < segmentArray.length) {

				Connection newConnection = null;
				
				// Disconnect pins that are not reached from the first segment
				Pin[] pins = getPins();
				// Pins the first segment cannot reach leave this connection; the new connection
				// reconnects them through addSegment.
				for(int i=0; i<pins.length; i++)
					if(!pArray.contains(pins[i]))
						disconnectPin(pins[i]);
			
				// Create new connection and move segments to it -----------------------------
				for(int i=1; i<segmentArray.length; i++) {
					
					if(!segArray.contains(segmentArray[i])) {
						
						// Start new connection, if it does not yet exist
						unregisterSegment(segmentArray[i]);
						if(newConnection == null) {
							newConnection = new Connection(segmentArray[i]);
							applicationController.addConnection(newConnection);
							
						// Add segment to new connection
						} else { 
							newConnection.addSegment(segmentArray[i]);
						}
					}
				}
				
				// Adjust width of new connection, if created
				if(newConnection != null)
					newConnection.updateConnectionWidth();
				
				// Adjust width of old connection
				updateConnectionWidth();
			}				
		}
	}
	
	//#########################################################
	// Fetch the connection segment specified
	//#########################################################
	public ConnectionSegment getSegment(Pin sourceSPin, Pin targetSPin) {
		
		ConnectionSegment[] segs = getSegments();
		for(int i=0; i<segs.length; i++)
			if(segs[i].connects(sourceSPin, targetSPin))
				return segs[i];
		return null;
	}
	

	//#########################################################
	// Fetch all segments belonging to this connection
	//#########################################################
	public ConnectionSegment[] getSegments() {
		
		// The array is rebuilt lazily, only after a segment was added or removed.
		if(segmentsChanged) {
			segmentArray = segmentVector.toArray(new ConnectionSegment[segmentVector.size()]);
			segmentsChanged = false;
		}
		
		return segmentArray;
	}
	
	//#########################################################
	// After loading the graphical model, all
	// ConnectionSegments must be re-built
	//#########################################################
	public void rebuildSegments() {

		// The array is rebuilt unconditionally, because registerSegment during loading only set
		// the flag.
		segmentArray = segmentVector.toArray(new ConnectionSegment[segmentVector.size()]);
		for(int i = 0; i < segmentArray.length; i++)
			segmentArray[i].rebuildSegment();
		
		segmentsChanged = false;
		updateConnectionWidth();
	}
	
	
	//#########################################################
	//### COLOR CHANGES
	//#########################################################

	//#########################################################
	public void initAllSegments(Color newColor, boolean lockSegments) {
		
		// Kept in sync so updateConnectionColor compares against the color actually shown.
		connectionColor = newColor;
		ConnectionSegment[] segments = getSegments();
		for(int i = 0; i < segments.length; i++) {
			FigConnectionSegment figConnectionSegment = segments[i].getGraphConnectionSegment().getFigConnectionSegment();
			figConnectionSegment.setColor(newColor);
			figConnectionSegment.endTrans();
			figConnectionSegment.setLocked(lockSegments);
		}
	}
	
	//#########################################################
	@Override
	public void applicationModeChanged(Globals.ApplicationMode newApplicationMode) {
		
		super.applicationModeChanged(newApplicationMode);

		// Make sure color of all segments is black, when designing --------------
		if(newApplicationMode == Globals.ApplicationMode.DESIGN)
			initAllSegments(Color.BLACK, false);
	}
		
	
	//#########################################################################
	//### TO STRING
	//#########################################################################
	
	//#########################################################################
	@Override
	public String toString() {
		
		// Initialize tooltip with object type and ID, number of bits, and value ------------- 
		int nBits = getElementNBits();
		String connectionRepresentation = "Connection with ID = " + getElementID() + ", width = " + 
					AbstractGui.getNBitsString(nBits);
		
		// If application mode is DESIGN, display all incident pins -----------------------------
		if(applicationController.isApplicationModeDesign()) {
			connectionRepresentation = "<html>" + connectionRepresentation + ", connecting the following pins:<ul>";
			Pin[] pins = getPins();
			for(Pin pin:pins) 
				connectionRepresentation += "<li>" + pin.toString() + "</li>";
			connectionRepresentation += "</ul> </html>";
				
		// Else display its current connection value --------------------------------------
		} else { 
			// A zero strength mask means no pin drives any bit, so the value is shown as high
			// impedance.
			connectionRepresentation += ", value = " + 
					((getStrengthMask() == 0) ?
					"Z (high impedance)":
					AbstractGui.toHexString(getConnectionValue(), nBits, true));
		}
		
		return connectionRepresentation;
	}
	
	
	//#########################################################
	//### UPDATE
	//#########################################################

	//#########################################################
	// Evaluate all pins currently connected with this connection
	// and find the most suitable current value of the connection 
	// based on each pin's currently postulated value
	//#########################################################
	@Override
	synchronized public void update() throws SException {
		
		// Resolves one value from all pins: strong pins override weak ones, weak pins only fill
		// bits no strong pin drives, and high-impedance pins contribute nothing.
		int pinValueToWrite, pinMaskToWrite, overlapStrongMask;
		
		int newConnectionValue = 0;
		int newStrongMask = 0;
		int newWeakMask = 0;
		
		// Set new value based on currently assigned output value of attached pins ---------- 
		Pin[] pins = getPins();		
		
		for(Pin pin:pins) {

			switch(pin.getCurrentStrength()) {
			
			// STRONG PIN: the pin's new value must not conflict with other strong values
			case STRONG:
								
				// New value for currently assigned pin bits
				pinValueToWrite = pin.getPinValueRawConvertedToConnection();
				pinMaskToWrite = pin.getPinToConnectionMask();
				// Bits already driven strongly by earlier pins in this pass. For example, A drives
				// mask 0b0011 with 0b0001 and B drives mask 0b0110 with 0b0100: the overlap is
				// 0b0010 and both have 0 there, so there is no conflict. If B drove 0b0110, bit 1
				// would differ and cause a conflict.
				overlapStrongMask = pinMaskToWrite & newStrongMask;
				
				// Keep track of conflict
				if(overlapStrongMask != 0 && 
						(pinValueToWrite & overlapStrongMask) != (newConnectionValue & overlapStrongMask)) {
					
					// Do not immediately create the conflict, 
					// but try to avoid it for a certain number of attempts
					if(conflictAttempts < MAX_STRONG_PIN_CONFLICT_ATTEMPTS) {
						// Schedules another update and returns before storing anything, so the
						// previous value and masks stay in effect while the pins may settle.
						addUpdateEvent(0);
						conflictAttempts++;
						return;
					
					// Re-evaluating this pin's output did not help:
					} else {
						conflictAttempts = 0;
						
						// Display error
						String message = "ERROR: Value conflict in connection with ID = " + 
								getElementID() + " between the following pins:";
						
						// Print all pins with value conflict
						for(Pin collisionPin:pins) 
							if(collisionPin.getCurrentStrength() == Pin.PinValueStrength.STRONG)
								message += "\n   -- " + collisionPin.getName() +
									" of module " + collisionPin.getContainerModule().getName();
								
						// Report conflict and skip this pin's value
						getApplicationController().getApplicationGui().printSimulationMessage(message);
						// Leaves only the switch: this pin's value is skipped and the remaining
						// pins are still evaluated.
						break;
					}
				}
				
				// Set relevant bits of new value 
				newConnectionValue  &= ~pinMaskToWrite;
				newConnectionValue |= (pinValueToWrite & pinMaskToWrite);
				
				// Set strong mask
				newStrongMask |= pinMaskToWrite;
				// Bits now driven strongly no longer count as weak.
				newWeakMask &= ~newStrongMask;
				break;

			// WEAK PIN
			case WEAK:
				
				// New value for currently assigned pin bits
				pinValueToWrite = pin.getPinValueRawConvertedToConnection();
				pinMaskToWrite = pin.getPinToConnectionMask();
				
				// Set weak mask
				newWeakMask |= pinMaskToWrite;
				// Weak bits never override strong bits; among weak pins on the same bits, the last
				// pin in the array wins.
				newWeakMask &= ~newStrongMask;
				
				// Set relevant bits of new value 
				newConnectionValue &= ~(newWeakMask & pinMaskToWrite);
				newConnectionValue |= (pinValueToWrite & (newWeakMask & pinMaskToWrite));
				break;
				
			default: 
				// HIGH IMPEDANCE:
				break;
			}
		}
		
		// Store new connection value and masks -----------------------------------------------
		conflictAttempts = 0;
		connectionValue = newConnectionValue;
		strongMask = newStrongMask;
		weakMask = newWeakMask;
		
		// Inform all connected pins that the connection has changed -------------------
		for(Pin connectionPin:pins)
			connectionPin.connectionHasChanged();
		
		// Update connection (wire) color, if necessary ---------------------------------------
		if(applicationController.doesShowConnectionColors())
			updateConnectionColor(true);
	}
	
	//#########################################################
	synchronized public void updateConnectionColor(boolean showValueColor) {
		
		Color newColor;

		if(showValueColor) {
			// Blue unless the strong and weak bits together equal maxValueNBits exactly.
			if((strongMask | weakMask) != maxValueNBits)			// If either not all strengths are known or 
				newColor = Color.BLUE;								// connection value is HIGH_IMPEDANCE: color is BLUE 
			else if(connectionValue == 0)							// If all bits are driven and value == 0: color is BLACK
				newColor = Color.BLACK;
			else
				newColor = Color.RED;								// Otherwise: color is RED
		} else {
			newColor = Color.BLACK;
		}
		
		// Update graphical segments on the Swing event thread
		if (!newColor.equals(connectionColor)) {
			connectionColor = newColor;
			SwingUtilities.invokeLater(() -> {
				ConnectionSegment[] segments = getSegments();
				for(int i=0; i<segments.length; i++) {
					FigConnectionSegment figConnectionSegment = segments[i].getGraphConnectionSegment().getFigConnectionSegment();
					figConnectionSegment.setColor(newColor);
					figConnectionSegment.endTrans();
				}
			});
		}
	}
	
	
	//#########################################################################
	//### GET ACCESSORS
	//#########################################################################
	
	//#########################################################
	public int getStrengthMask() {
		// Bits driven by at least one strong or weak pin.
		return strongMask | weakMask;
	}
	
	//#########################################################
	// Undriven bits get a random value
	//#########################################################
	public synchronized int getConnectionValue() {
		int strengthMask = getStrengthMask();
		// & binds tighter than |, so driven bits come from connectionValue and the others from a
		// random value in 0..maxValueNBits. Example: mask 0b1100, value 0b1000, random 0b0111
		// gives 0b0011 | 0b1000 = 0b1011.
		return ((int)(Math.random() * (maxValueNBits + 1))) & ~strengthMask | (connectionValue & strengthMask); 
	}
}
