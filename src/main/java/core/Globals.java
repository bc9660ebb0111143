package core;

import java.awt.Color;
import java.awt.GraphicsEnvironment;

public interface Globals
{
    /////////////
    // Type definitions
    /////////////
    // enumerator containing general useful definitions
    public enum ApplicationMode {DESIGN, SIMULATION, HELP}
    
    /////////////
    // STATIC images paths //
    /////////////
    // note: java resource paths always use "/" as separator, independently of the platform
    char JAVA_RESOURCE_EXTENSION_SEPARATOR = '.';
    String JAVA_RESOURCE_PATH_SEPARATOR = "/";
    //head
    String IMAGES_HEAD = "images" + JAVA_RESOURCE_PATH_SEPARATOR;
    String HTML_HEAD = "html" + JAVA_RESOURCE_PATH_SEPARATOR;
    //dirs
    String BARS = "bars";
    String BUTTONS = "buttons";
    String DOTS = "dots";
    // packages names (where to search the classes when loading a save)
    String MODULES_PACKAGE_NAME = "modules";
    String MODULE_EXTENSIONS_PACKAGE_NAME = "extensions";
    String PINS_PACKAGE_NAME = "pins";
    String CONNECTIONS_PACKAGE_NAME = "connections";
    String GEF_PACKAGE_NAME = "gef";
    // others
    String NEW_LINE = System.lineSeparator();
    // list of package names to be searched to find the corresponding class when loading a class instances
    String[] PACKAGE_NAME_SEARCH_LIST = new String[] {Globals.PINS_PACKAGE_NAME, Globals.CONNECTIONS_PACKAGE_NAME,
    	Globals.MODULES_PACKAGE_NAME, Globals.MODULE_EXTENSIONS_PACKAGE_NAME, Globals.GEF_PACKAGE_NAME};
    
    /////////////
    // Standard window parameters
    /////////////
    int FULL_HD_WIDTH = 1920;
    int FULL_HD_HEIGHT = 1080;
    
    /////////////
    // Color constants //
    /////////////
    Color LIGHT_YELLOW = new Color(255, 255, 220);
    Color TRANSPARENT = new Color(0,0,0,0);

    /////////////
    // Static constants and methods //
    /////////////
    //////////
    // maximum width allowed when setting the number of bits of elements
    // i.e. this is the bigger constant that can be used in methods that can be applied to this number,
    // such as "Globals.maxValueNBits(...)", "1 << ..." and so on...
    int MAX_WIDTH_VALUES_N_BITS = 32;
    //////////
    // return the maximum value representable with the given number of bits (in the form 2^numberOfBits - 1)
    // that is, the minimum value when a counter of "nBits" has to be "reset"
    public static int maxValueNBits(int nBits)
    {
        // if shift is too high, the result is negative (generally)
        if(nBits >= (MAX_WIDTH_VALUES_N_BITS - 1))
        {
            return Integer.MAX_VALUE;
        }
        else
        {
            return (1 << nBits) - 1;
        }
    }
    //////////
    // compute floor(log2())
    public static int log2floor(int unsignedValue)
    {
    	int log2Value = 0;
        while(unsignedValue != 0)
        {
        	// ">>>" and not ">>" because the MSB represents the number sign
        	unsignedValue >>>= 1;
        	if(unsignedValue != 0)
        		log2Value++;
        }
        return log2Value;
    }
    //////////
    // compute ceiling(log2())
    public static int log2ceil(int unsignedValue)
    {
    	// find floor(log2(...))
    	int log2Value = Globals.log2floor(unsignedValue);
    	// if it is not a perfect power of 2, round up
    	if(unsignedValue != (1 << log2Value))
    	{
    		log2Value++;
    	}
    	return log2Value;
    }
    //////////
    // Get correct screen resolution (it gets the primary monitor if more!)
    public static int getPrimaryScreenWidth()
    {
    	return (int) GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds().getWidth();
    }
    public static int getPrimaryScreenHeight()
    {
    	return (int) GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds().getHeight();
    }
    //////////
    // Get the zoom factor of the primary screen width relative to Full HD (1080p)
    public static float getResizeFactor()
    {
    	return Globals.getPrimaryScreenWidth() / ((float) Globals.FULL_HD_WIDTH);
    }
    public static boolean isScreenVeryLarge()
    {
    	return getResizeFactor() >= 1.5;
    }
    public static boolean isScreenLarge()
    {
    	return getResizeFactor() >= 1.25;
    }
    public static boolean isScreenSmall()
    {
    	return getResizeFactor() <= 0.8;
    }
}
