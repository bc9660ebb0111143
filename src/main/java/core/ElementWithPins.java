package core;

import JSON.JsonObjectValue;

import events.UpdateEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import pins.Pin;

/**
 * An element that keeps its connected pins, ordered by natural name order, and takes part in the
 * simulation through update events.
 */
public abstract class ElementWithPins extends Element
{
    /////////////
    // Private fields //
    /////////////
    protected Vector<Pin> pinVector;	//contains all the connected pins in a module
    private Pin[] pinArray;
    private boolean pinVectorChanged;
    private int simulationID;
    
    //////////////
    // Methods //
    //////////////

    // constructors

    public ElementWithPins(String name, int nBits)
    {
        // calls the parent constructor
        super(name, nBits);
    }
    
    public ElementWithPins(JsonObjectValue jsonObjectValue) throws SJsonParserException
    {
        // calls the parent constructor
        super(jsonObjectValue);
    }

    // transient/persistent
    @Override
    protected void initTransientData()
    {
        // remember to call the superclass
        super.initTransientData();
        // initialize the pin vector
        pinVector = new Vector<>();
        // array not required at this stage
        pinArray = null;
        // Must be true so the first getPins call builds an array, even an empty one, instead of
        // returning the null pinArray.
        pinVectorChanged = true;
        // initialize variables
        simulationID = -1;
    }

    ////////////
    // Start-up methods
    ////////////
    @Override
    public void prepareAndStartElement(boolean startWhenPrepared)
    {
        // if simulation already started, prepare the element and add the first event
        if(startWhenPrepared)
            startElement();
    }
    //this method is also used for other things, so it is public
    public void startElement()
    {
        // add the first "update" event
        addUpdateEvent(0);
    }
    
    public void restartElement(boolean startWhenPrepared)
    {
        // Reset comes first so the restart begins from a clean state before the first update is
        // scheduled.
        resetElement();
        prepareAndStartElement(startWhenPrepared);
    }
    
    ////////////
    // Get-set methods, used as standard
    ////////////
    public boolean addPin(Pin pin)
    {
        // indexOf compares with equals, so adding an equal pin again leaves the vector unchanged
        // and returns false.
        boolean notRegisteredYet = (pinVector.indexOf(pin) == -1);
        // add the pin if not yet present
        if(notRegisteredYet)
        {
            pinVector.addElement(pin);
            pinVectorChanged = true;
        }
        return notRegisteredYet;
    }
    //note: remember to sync changes with "addPin" method
    public void removePin(Pin pin)
    {
        // An unknown pin only triggers an error message. The cached array stays valid and is not
        // rebuilt.
        if(!pinVector.remove(pin))
        {
            AbstractGui.showInternalErrorMessageWithBeep("Attempt to remove a pin with name \"" + pin.getName() +
                "\" from connection \"" + getName() + "\". This pin is not connected to this connection!");
        }
        else
        {
            pinVectorChanged = true;
        }
    }
    public int getPinCount()
    {
        return pinVector.size();
    }
    /**
     * Returns the first match in sorted name order, or null if no pin has that ID.
     */
    public Pin getPinByID(int elementID)
    {
        // check all pins
        Pin[] pins = getPins();
        for(int i = 0; i < pins.length; i++)
        {
            // if its ID is the one searched, return it
            if(pins[i].getElementID() == elementID)
                return pins[i];
        }
        return null;
    }
    
    public Pin getPinByName(String pinName)
    {
        // check all pins and if its name is the one searched, return it
        Pin[] pins = getPins();
        if(getPins() != null)
        {
            for(int i = 0; i < pins.length; i++)
            {
                if(pins[i].getName().equals(pinName))
                    return pins[i];
            }
        }
        return null;
    }
    public boolean isPinRegistered(Pin pin)
    {
        Pin[] pins = getPins();
        for(int i = 0; i < pins.length; i++)
        {
            // Compares references, not equals.
            if(pins[i] == pin)
                return true;
        }
        return false;
    }
    public Pin[] getPins()
    {
        // The sorted array is cached and rebuilt only after addPin or removePin change the vector,
        // so callers share one array instance until the next change.
        if(pinVectorChanged)
        {
            pinArray = pinVector.toArray(new Pin[pinVector.size()]);	//convert the Vector to an Array
            pinVectorChanged = false;
            
            // sort the array using natural order: names are split into text and number parts,
            // text parts are compared as strings and number parts by their length first
            Arrays.sort(pinArray, new Comparator<Pin>() {//to sort with natural order (as shown for example in the Explorer window)
                @Override
                public int compare(Pin pin1, Pin pin2) {
                    //regex splits at every boundary between a digit and a non-digit
                    String[] s1 = pin1.getName().split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
                    String[] s2 = pin2.getName().split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
                    
                    // Only the parts both names share are compared. If they are all equal, the
                    // name with fewer parts comes first.
                    for(int i=0; i<Math.min(s1.length, s2.length); i++)
                    {
                        //if the part is a number
                        if(s1[i].matches("\\d+") && s2[i].matches("\\d+"))
                        {
                            // For numbers of equal value, more digits sort later, so "07" comes
                            // after "7".
                            if(s1[i].length()<s2[i].length())
                            	return -1;
                            else if(s1[i].length()>s2[i].length())
                            	return 1;
                            //same length: compare the digits
                            int returnValue = s1[i].compareTo(s2[i]);
                            if(returnValue!=0) return returnValue;
                        }
                        else
                        {
                            int returnValue = s1[i].compareTo(s2[i]);
                            if(returnValue!=0) return returnValue;
                        }
                    }
                    if(s1.length<s2.length) return -1;
                    else if(s1.length>s2.length) return 1;
                    return 0;
                }
            });
        }
        return pinArray;
    }
    
    ////////////
    // Normal methods
    ////////////
    public void applicationModeChanged(ApplicationMode newApplicationMode)
    {
        if(newApplicationMode == ApplicationMode.SIMULATION)
            // reset the element when entering the simulation mode
            resetElement();
    }
    
    // to be redefined for elements initialized when simulation starts
    public void simulationHasStarted()
    {
        // restart components
        restartElement(true);
    }
    public void simulationHasStopped()
    {
        // do nothing by default
    }
    
    public void setSimulationID(int id)
    {
        simulationID = id;
    }
    public int getSimulationID()
    {
        return simulationID;
    }
    
    public void addUpdateEvent(long delay)
    {
        // with no delay the element is just marked as modified, otherwise an update event is added
        if(delay == 0)
            setModified();
        else
            addEvent(new UpdateEvent(this, delay));
    }
    
    ////////////
    // Simulation methods
    ////////////
    @Override
    public void removeEvents()
    {
        // because also every event registered on the applicationController has to be unregistered!
        super.removeEvents();
        // unregister from the modified elements
        applicationController.removeModified(simulationID);
    }
    
    public void setModified()
    {
        applicationController.setModified(this);
    }
    
    public boolean isModified()
    {
        return applicationController.isModified(this);
    }
    
    public abstract void update() throws SException;
}
