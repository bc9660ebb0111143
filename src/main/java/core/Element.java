package core;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import events.SimulationEvent;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

public abstract class Element implements Globals
{
    /////////////
    // Elements to be loaded when opening a circuit
    /////////////
    protected static final String FIELD_CLASS_NAME = "className";
    private static final String FIELD_NAME = "name";
    private static final String FIELD_ELEMENT_ID = "elementID";
    private static final String FIELD_NUMBER_OF_BITS = "numberOfBits";

    /////////////
    // Persistent fields //
    /////////////
    private int elementID;
    private String elementName;
    private int elementNBits;
    
    /////////////
    // Static fields //
    /////////////
    public static final int MAX_ELEMENT_N_BITS = 32;	// because ready to be converted to "int"
    protected static int lastElementID = -1;	//it's zero-based!
    protected static ApplicationController applicationController = null;
    protected static List<Pair<String,String>> acceptableClassNameConversions = null;

    /////////////
    // Private fields //
    /////////////
    // which is the biggest value that can be represented with the actual value of "elementNBits"
    // in the form 2^"elementNBits" -1 (thus it is the lower value that will "reset" a counter of "elementNBits" bits)
    // for 31 or more bits it is limited to Integer.MAX_VALUE
    protected int maxValueNBits;
    
    //////////////
    // Methods //
    //////////////

    // constructors

    public Element(String name, int nBits)
    {
        // initialize transient data
        initTransientData();
        // set the new ID of the element
        setElementID(getNewElementID());
        // set the name (it SHOULD be set even if "name" is "null" or trimmed)
        setName(name);
        // set the number of bits
        setElementNBits(nBits);
        // the circuit has changed so...
        applicationController.markCircuitChanged();
    }

    public Element(JsonObjectValue jsonObjectValue) throws SJsonParserException
    {
        // elementClassIsKnown = false: the declared class is not checked
        this(jsonObjectValue, false);
    }
    protected Element(JsonObjectValue jsonObjectValue, boolean elementClassIsKnown) throws SJsonParserException
    {
        // in case the class is known...
        if(elementClassIsKnown)
        {
            // check if the class is correct
            final String readClassName = jsonObjectValue.getStringFieldValue(FIELD_CLASS_NAME);
            // remove all the package path and keep just the class name
            final String className = readClassName.substring(readClassName.lastIndexOf('.') + 1, readClassName.length());
            // check if this class is equal to the expected one (or if it is an acceptable conversion)
            final String expectedClassName = getClass().getSimpleName();
            if(className.equals(expectedClassName) || isReadClassNameAcceptable(className, expectedClassName))
            {
                // DO NOTHING: it has been already checked the class name so it is ok!
            }
            else
                throw new SJsonParserException(jsonObjectValue.getLine(), "The declared element class \"" + className +
                    "\" is not the expected class \"" + expectedClassName + "\".");
        }
        // initialize transient data
        initTransientData();
        // read element persistent data
        setElementID(jsonObjectValue.getIntFieldValue(FIELD_ELEMENT_ID));
        setName(jsonObjectValue.getStringFieldValue(FIELD_NAME));
        setElementNBits(jsonObjectValue.getIntFieldValue(FIELD_NUMBER_OF_BITS));
    }
    
    protected boolean isReadClassNameAcceptable(String readClassName, String expectedClassName)
    {
        // if this is the first time called...
        if(acceptableClassNameConversions == null)
        {
            // initialize the list!
            acceptableClassNameConversions = new ArrayList<>();
            // ADD HERE ALL THE CONVERSIONS READABLE
            acceptableClassNameConversions.add(new Pair<>("ModuleExtensionMemoryPixelScreen", "ModuleExtensionMemoryMediaCenter"));
            acceptableClassNameConversions.add(new Pair<>("ModuleExtensionPixelScreen", "ModuleExtensionMediaCenter"));
            acceptableClassNameConversions.add(new Pair<>("EnPin", "InPin"));
            acceptableClassNameConversions.add(new Pair<>("OutPin", "TristateOutPin"));
            // older names of the rising edge triggered pins
            acceptableClassNameConversions.add(new Pair<>("EnEdgeTriggerPin", "RisingEdgeTriggeredInPin"));
            acceptableClassNameConversions.add(new Pair<>("EdgeTriggerPin", "RisingEdgeTriggeredInPin"));
            // older name of the pull-up pins
            acceptableClassNameConversions.add(new Pair<>("PullUpEnPin", "PullUpInPin"));
        }
        // look in the list if the pair from the conversion (from the first element of the pair to the second) is present...
        Pair<String, String> pairToSeek = new Pair<>(readClassName, expectedClassName);
        for(Pair<String, String> pairInList : acceptableClassNameConversions)
        {
            // if the searched pair is found...
            if(pairInList.equals(pairToSeek))
            {
                // the pair is found in the list!
                return true;
            }
        }
        // no match found
        return false;
    }

    /////////////
    // Elements to save / restore to be implemented on the child classes if needed
    /////////////
    public void savePersistentData(JsonGenerator jGen) throws IOException
    {
        // save element data
        jGen.writeNumberField(FIELD_ELEMENT_ID, getElementID());
        jGen.writeStringField(FIELD_NAME, getName());
        jGen.writeNumberField(FIELD_NUMBER_OF_BITS, getElementNBits());
    }
    //note: this method should be overwritten in case there are transient data to initialize
    //(as this method is called first by the constructors)
    protected void initTransientData()
    {
        // nothing to do here
    }

    /////////////
    // Simulation methods //
    /////////////
    public void resetSim()	//Reset the simulation state
    {
        // do nothing by default
    }
    public void resetElement()	//Reset the element
    {
        // by default reset the simulation
        resetSim();
    }

    /////////////
    // Start-up elements to be implemented on the child classes if needed
    /////////////
    public abstract void prepareAndStartElement(boolean startWhenPrepared);

    ////////////
    // I/O to be implemented on the child classes if needed
    ////////////
    public void save(JsonGenerator jGen, String fieldName) throws IOException
    {
        // set the field name
        jGen.writeFieldName(fieldName);
        // save the element
        save(jGen);
    }
    public void save(JsonGenerator jGen) throws IOException
    {
        // writes that a new object starts and writes its fields as name-value pairs between "{" and "}"
        jGen.writeStartObject();
        // all classes begins with this field
        jGen.writeStringField(FIELD_CLASS_NAME, getClass().getSimpleName());
        // save the persistent data of the element
        savePersistentData(jGen);
        // fields terminates
        jGen.writeEndObject();
    }

    ////////////
    // Static methods
    ////////////
    
    /////////////
    // I/O methods in static form
    /////////////
    public static final Element createAndLoad(JsonObjectValue jsonObjectValue) throws SJsonParserException
    {
        // get the class of the element that should be loaded
        final String className = jsonObjectValue.getStringFieldValue(FIELD_CLASS_NAME);
        
        // if it was a PixelScreen...
        if(className.endsWith("ModulePixelScreen"))
        {
            // ...convert it to MediaCenter
            return (Element) Element.createAndLoadInstance("ModuleMediaCenter",
                new Class[]{JsonObjectValue.class}, new Object[]{jsonObjectValue}, jsonObjectValue.getLine());
        }
        else
        {
            // ...import it as normal
            return (Element) Element.createAndLoadInstance(className, new Class[]{JsonObjectValue.class}, new Object[]{jsonObjectValue},
	            jsonObjectValue.getLine());
        }
    }

    // create and load instance method usable for other classified as "Element" that uses a constructor based on "JsonObjectValue"
    public static Object createAndLoadInstance(String className, Class<?>[] classArray, Object[] objectArray, int parserLine)
            throws SJsonParserException
    {
        try
        {
            // get the class from the class name
            final Class<?> elementClass = getClassFromName(className);
            // get its constructor based on JsonObjectValue
            final Constructor<?> elementParserConstructor = elementClass.getConstructor(classArray);
            // create and load the element invoking its "load" constructor
            return elementParserConstructor.newInstance(objectArray);
        }
        catch(ClassNotFoundException exception)
        {
            // creates and throws an exception
            throw new SJsonParserException(parserLine, "The class \"" + className + "\" has not been found.");
        }
        catch(NoSuchMethodException exception)
        {
            // creates and throws an exception
            throw new SJsonParserException(parserLine, "The class \"" + className + "\" has no load constructor.");
        }
        catch(InstantiationException exception)
        {
            // creates and throws an exception
            // here is set as cause the exception got when calling "newInstance"
            throw new SJsonParserException(parserLine, "The class \"" + className + "\" could not be instantiated.",
                exception.getCause());
        }
        catch(IllegalAccessException exception)
        {
            // creates and throws an exception
            // here is set as cause the exception got when calling "newInstance"
            throw new SJsonParserException(parserLine, "Cannot access the parser constructor of the class \"" + className + "\".",
                exception.getCause());
        }
        catch(InvocationTargetException exception)
        {
            throw new SJsonParserException(parserLine, "Exception when executing the parser constructor of class \"" + className +
                "\".", exception.getCause());
        }
    }

    public static Class<?> getClassFromName(String className) throws ClassNotFoundException
    {
        // get the simple name of the given class
        final int indexLastDot = className.lastIndexOf('.');
        final String simpleClassName = (indexLastDot == -1) ? className : className.substring(indexLastDot + 1, className.length());
        // try to find the class in all the tipical packages
        for(int i = 0; i < PACKAGE_NAME_SEARCH_LIST.length; i++)
        {
            try
            {
                // return the wanted class (it won't call the constructor)
                // this method directly throws the "ClassNotFoundException" if the package name and the simple name does not form
                // a class name covered in the classpath
                return Class.forName(PACKAGE_NAME_SEARCH_LIST[i] + "." + simpleClassName);
            }
            catch(ClassNotFoundException exception)
            {
            }
        }
        // if here no class has been found
        throw new ClassNotFoundException();
    }
    
    ///////////////
    // Get-set methods, used as standard
    ///////////////
    public static ApplicationController getApplicationController()
    {
        return applicationController;
    }
    public static void setApplicationController(ApplicationController controller)
    {
        applicationController = controller;
    }
    
    public String getDefaultName()
    {
        // just add the element id to the class name
        return getClass().getSimpleName() + "_ID:" + getElementID();
    }
    
    public static final void resetLastElementID()
    {
        lastElementID = -1;
    }
    private int getNewElementID()
    {
        return ++lastElementID;
    }
    public int getElementID()
    {
        return elementID;
    }
    protected final void setElementID(int id)
    {
        // set the element ID
        elementID = id;
        // just to be sure that "lastElementID" is not corrupted...
        if(lastElementID < elementID)
        {
            // fix lastElementID
            lastElementID = elementID;
        }
    }
    public final String getName()
    {
        return elementName;
    }
    public void setName(String name)
    {
        // set the name of this element
        elementName = (name == null) ? getDefaultName() : name;
    }
    
    public int getElementNBits()
    {
        return elementNBits;
    }
    public final void setElementNBits(int nBits)
    {
        if(nBits >= 0 && nBits <= getMaxElementNBits())
        {
            // set the number of bits
            elementNBits = nBits;
            // set the max value corresponding to the new number of bits
            maxValueNBits = Globals.maxValueNBits(getElementNBits());
        }
        else
        {
            AbstractGui.showInternalErrorMessage("Illegal number of bits (" + nBits + ") for element \"" + getName() +
                "\". It must be between 0 and " + MAX_ELEMENT_N_BITS + "!");
        }
    }
    // method used to check if it is possible to change the number of bits
    public boolean canChangeElementNBits()
    {
        // by default every element can change its number of bits
        return true;
    }
    // this method changes the number of bits of this element AFTER created
    // note: it does nothing if "canChangeElementNBits" returns false!
    public void changeElementNBits(int nBits)
    {
        // if this element can change element number of bits and the new one is different...
        if(canChangeElementNBits() && nBits != elementNBits)
        {
            // adjust the new number of bits
            setElementNBits(nBits);
        }
    }
    // method used to get the maximum number of bits of this element
    public int getMaxElementNBits()
    {
        // normally the max element number of bits is 32
        return MAX_ELEMENT_N_BITS;
    }
    
    public int getMaxValueNBits()
    {
        return maxValueNBits;
    }
    
    public void addEvent(SimulationEvent event)
    {
        applicationController.addEvent(event);
    }
    public void removeEvents()
    {
        applicationController.removeEvents(this);
    }
    public void removeEvents(Class<? extends SimulationEvent> eventClass)
    {
        applicationController.removeEvents(this, eventClass);
    }
    
    public boolean isElementOrComponentThereof(Element element)
    {
        // the default implementation consists of a simple comparison
        // if the component is a graphical one containing an extension
        // it has to return true if the element contained is the same of argument
        return this == element;
    }
    public boolean sameAs(Element element)
    {
    	// handles the case: the "element" is null
        if(element == null)
            return false;
        
        // the basic case: the element id is the same!
        return getElementID() == element.getElementID();
    }
}
