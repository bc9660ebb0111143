package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiMediaCenter;
import quasaNex.ConfGuiModule;

import core.AbstractGui;
import core.Globals;
import core.ModuleWithSimGui;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionMemoryMediaCenter;
import extensions.modules.ModuleExtensionMediaCenter;
import extensions.slaveBuses.ModuleExtensionSlaveBusReadWriteDataControl;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

import javax.swing.SwingUtilities;

import media.MediaPanel;
import media.SoundVideoPanel;
import media.SoundVideoSettings;

import pins.Pin;

import cynoTor.SimGuiMediaCenter;
import cynoTor.SimGuiPixelMemory;

/**
 * Media Center.
 * This module has the extensions {@link ModuleExtensionMemoryMediaCenter}, {@link ModuleExtensionMediaCenter} and {@link ModuleExtensionSlaveBusReadWriteDataControl},
 * which are saved by this parent module.
 */
public class ModuleMediaCenter extends ModuleWithSimGui
{
    /**
     * Default number of pixel screens.
     */
    public static final int DEFAULT_NUMBER_PIXEL_SCREENS = 1;

    /**
     *  Default number of column address bits.
     */
    private static final int DEFAULT_COLUMN_ADDRESS_N_BITS = 7;

    /**
     *  Default number of line address bits.
     */
    private static final int DEFAULT_LINE_ADDRESS_N_BITS = 6;

    /**
     *  Default window screen width in pixels.
     */
    private static final int DEFAULT_WINDOW_SCREEN_WIDTH_PIXELS = 1024;

    /**
     *  Default window screen height in pixels.
     */
    private static final int DEFAULT_WINDOW_SCREEN_HEIGHT_PIXELS = 512;

    /**
     * JSON field name for default pixel alpha component.
     * Older tags for file format, kept for backwards compatibility.
     */
    private static final String FIELD_DEFAULT_PIXEL_ALPHA_COMPONENT = "defaultPixelAlphaComponent";

    /**
     * JSON field name for default pixel red component.
     * Older tags for file format, kept for backwards compatibility.
     */
    private static final String FIELD_DEFAULT_PIXEL_RED_COMPONENT = "defaultPixelRedComponent";

    /**
     * JSON field name for default pixel green component.
     * Older tags for file format, kept for backwards compatibility.
     */
    private static final String FIELD_DEFAULT_PIXEL_GREEN_COMPONENT = "defaultPixelGreenComponent";

    /**
     * JSON field name for default pixel blue component.
     * Older tags for file format, kept for backwards compatibility.
     */
    private static final String FIELD_DEFAULT_PIXEL_BLUE_COMPONENT = "defaultPixelBlueComponent";

    /**
     * JSON field name for default pen color.
     */
    private static final String FIELD_DEFAULT_PEN_COLOR = "defaultPenColor";

    /**
     * JSON field name for number of column address bits.
     */
    private static final String FIELD_COLUMN_ADDRESS_N_BITS = "columnAddressNBits";

    /**
     * JSON field name for number of line address bits.
     */
    private static final String FIELD_LINE_ADDRESS_N_BITS = "lineAddressNBits";

    /**
     * JSON field name for window screen width.
     */
    private static final String FIELD_WINDOW_SCREEN_WIDTH_PIXELS = "windowScreenWidthPixels";

    /**
     * JSON field name for window screen height.
     */
    private static final String FIELD_WINDOW_SCREEN_HEIGHT_PIXELS = "windowScreenHeightixels";

    /**
     * JSON field name for image paths.
     */
    private static final String FIELD_IMAGE_PATHS = "image paths";

    /**
     * JSON field name for sounds/videos settings.
     */
    private static final String FIELD_SOUNDS_VIDEOS_SETTINGS = "sounds/videos settings";

    /**
     * JSON field name for sound paths.
     * Older tag for file format, kept for backwards compatibility.
     */
    private static final String FIELD_SOUND_PATHS = "sound paths";

    /**
     * JSON field name for pixel memory window visibility in simulation mode.
     */
    private static final String FIELD_SIM_GUI_PIXEL_MEMORY_VISIBLE_IN_SIMULATION = "simGuiPixelMemoryVisibleInSimulation";

    /**
     * JSON field name for pixel memory window x location relative to Module screen.
     */
    private static final String FIELD_SIM_GUI_PIXEL_MEMORY_X_RELATIVE = "simGuiPixelMemoryXRelative";

    /**
     * JSON field name for pixel memory window y location relative to Module screen.
     */
    private static final String FIELD_SIM_GUI_PIXEL_MEMORY_Y_RELATIVE = "simGuiPixelMemoryYRelative";

    /**
     * Default module name.
     */
    private static final String MODULE_MEDIA_CENTER_NAME = "Media center";

    /**
     * Minimum pixel word part width.
     */
    private static final int MIN_PIXEL_WORD_PART_WIDTH = 4;

    /**
     * Default number of bits in address control module extension.
     */
    private static final int ADRRESS_CONTROL_N_BITS = 8;

    /**
     * True if this sub-word data model has support for sub-word addressing.
     */
    private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = true;

    /**
     * Default data bus side.
     */
    private static final Pin.Side DATA_BUS_SIDE = Pin.Side.RIGHT;

    /**
     * Addressable memory read control command. Returns the number of columns per pixel screen (read only).
     */
    private static final int GET_SCREEN_WIDTH_COMMAND = 0;

    /**
     * Addressable memory read control command. Returns the number of lines per pixel screen (read only).
     */
    private static final int GET_SCREEN_HEIGHT_COMMAND = 1;

    /**
     * Addressable memory read control command. Returns the current selected pixel screen number (read only).
     */
    private static final int GET_SELECTED_PIXEL_SCREEN_COMMAND = 2;

    /**
     * Addressable memory read control command. Returns the current visibility status (1 - visible, 0 - not visible) of the selected pixel screen.
     */
    private static final int IS_SELECTED_PIXEL_SCREEN_VISIBLE_COMMAND = 3;

    /**
     * Addressable memory read control command. Returns the pixel line of the current pixel index used to write or read from.
     */
    private static final int GET_PIXEL_LINE_COMMAND = 4;

    /**
     * Addressable memory read control command. Returns the pixel column of the current pixel index used to write or read from.
     */
    private static final int GET_PIXEL_COLUMN_COMMAND = 5;

    /**
     * Addressable memory read control command. Returns the current pixel index used to write or read from.
     */
    private static final int GET_PIXEL_INDEX_COMMAND = 6;

    /**
     * Addressable memory read control command. Returns the status of auto-increment mode for pixel index used to write or read from.
     * If returned value is 0 it's not in auto-increment mode.
     * If returned value is 1 it's in auto-increment mode.
     */
    private static final int GET_AUTO_INCREMENT_COMMAND = 7;

    /**
     * Addressable memory read control command. Returns the current pixel color, referred by {@link #getCurrentPixelIndex() getCurrentPixelIndex()} method.
     * If it's in auto-increment mode this will cause it to increment the pixel index value by 1, so it
     * "points" to the next pixel to be read or written from module memory.
     */
    private static final int GET_CURRENT_PIXEL_COLOR_COMMAND = 8;

    /**
     * Addressable memory read control command. Returns the current pen color.
    */
    private static final int GET_PEN_COLOR_COMMAND = 9;

    /**
     * Addressable memory read control command. Returns the status of pixel referred by {@link #getCurrentPixelIndex() getCurrentPixelIndex()} method:
     * 0 if pixel color is 0, otherwise 1.
     * If it's in auto-increment mode this will cause it to increment the pixel index value by 1, so it
     * "points" to the next pixel to be read or written from module memory.
     */
    private static final int GET_PIXEL_COLOR_STATUS_COMMAND = 10;

    /**
     * Addressable memory read control command. Returns the color status of part of word covered by pixel referred by
     * {@link #getCurrentPixelIndex() getCurrentPixelIndex()} method.
     * This will be a status value that can encompass several pixels.
     * If it's in auto-increment mode this causes the pixel index value to be incremented by part word bit width, so it
     * "points" to the next pixel to be read or written from module memory.
     */
    private static final int GET_WORD_PART_COLOR_STATUS_COMMAND = 11;

    /**
     * Addressable memory read control command. Returns the color status of full data model word that covers
     * pixel referred by {@link #getCurrentPixelIndex() getCurrentPixelIndex()} method.
     * This will be a status value that can encompass several pixels.
     * If it's in auto-increment mode this causes the pixel index value to be incremented by full word bit width, so it
     * "points" to the next pixel after the full word that was read or written from module memory.
     */
    private static final int GET_FULL_WORD_COLOR_STATUS_COMMAND = 12;

    /**
     * Addressable memory read control command. Returns the number of background images available.
     */
    private static final int GET_N_BACKGROUND_IMAGES_COMMAND = 32;

    /**
     * Addressable memory read control command. Returns selected background image index.
     * This is the index of current background image used, or -1 if no background image selected.
     */
    private static final int GET_SELECTED_BACKGROUND_IMAGE_COMMAND = 33;

    /**
     * Addressable memory read control command. Returns the number of sounds/videos available.
     */
    private static final int GET_N_SOUNDS_VIDEOS_DEFINED_COMMAND = 34;

    /**
     * Addressable memory read control command. Returns the index of currently selected sound/video. If selected index is -1,
     * then no sound/video is selected.
     */
    private static final int GET_SELECTED_SOUND_VIDEO_COMMAND = 35;

    /**
     * Addressable memory read control command. Returns the volume percentage (up to 100) of currently selected sound/video.
     * If no sound/video is selected, resulting value will always be 0.
     */
    private static final int GET_VOLUME_COMMAND = 36;

    /**
     * Addressable memory read control command. Returns the mute status (1 - muted, 0 - not muted) of currently selected sound/video.
     * If no sound/video is selected, resulting value will always be 0.
     */
    private static final int GET_MUTE_STATUS_COMMAND = 37;

    /**
     * Addressable memory read control command. Returns the currently defined brightness level.
     */
    private static final int GET_BRIGHTNESS_COMMAND = 38;

    /**
     * Addressable memory read control command. Returns the currently defined transition (fade) pattern number.
     */
    private static final int GET_TRANSITION_COMMAND = 39;

    /**
     * Addressable memory read control command. Returns the current status number of selected sound/video {@link #getSelectedSoundVideo() getSelectedSoundVideo()}.
     * If no sound/video is selected, resulting
     * status will always be {@link SoundVideoPanel.SoundVideoStatus#UNKNOWN UNKNOWN}.
     */
    private static final int GET_SOUND_VIDEO_STATUS_COMMAND = 40;

    /**
     * Addressable memory read control command. Returns the number of Sounds/Videos that are playing.
     * {@link MediaPanel#getNSoundsVideosPlaying() getNSoundsVideosPlaying()} method
     */
    private static final int GET_N_SOUNDS_VIDEOS_PLAYING_COMMAND = 41;

    /**
     * Addressable memory read control command. Returns the number of times the selected sound/video is set to play
     * ({@link #SET_PLAY_N_TIMES_COMMAND SET_PLAY_N_TIMES_COMMAND}), or 1 if no sound/video is selected.
     */
    private static final int GET_PLAY_N_TIMES_COMMAND = 42;

    /**
     * Addressable memory write control command. Clears a pixel screen whose number in range is passed (zero-based index) and selects it. When successful
     * {@link #currentPixelIndex } is set to 0.
     */
    private static final int CLEAR_PIXEL_SCREEN_COMMAND = 0;

    /**
     * Addressable memory write control command. Clears all pixel screens.
     * {@link #currentPixelIndex } is set to 0.
     */
    private static final int CLEAR_PIXEL_SCREENS_ALL_COMMAND = 1;

    /**
     * Addressable memory write control command. Selects the pixel screen whose number is passed, if valid.
     */
    private static final int SELECT_PIXEL_SCREEN_COMMAND = 2;

    /**
     * Addressable memory write control command. Shows the pixel screen whose number is passed.
     */
    private static final int SHOW_PIXEL_SCREEN_COMMAND = 3;

    /**
     * Addressable memory write control command. Hides the pixel screen whose number is passed.
     */
    private static final int HIDE_PIXEL_SCREEN_COMMAND = 4;

    /**
     * Addressable memory write control command. Sets current pixel index line component, keeping the current column.
     * Values greater or equal to number of lines or negative are ignored.
     */
    private static final int SET_PIXEL_LINE_COMMAND = 5;

    /**
     * Addressable memory write control command. Sets current pixel index column component, keeping the current line.
     * Values greater or equal to number of columns or negative are ignored.
     */
    private static final int SET_PIXEL_COLUMN_COMMAND = 6;

    /**
     * Addressable memory write control command. Sets current pixel index (must be from 0 to (number of lines)*(number of columns)-1).
     * Values out of that range are ignored.
     */
    private static final int SET_PIXEL_INDEX_COMMAND = 7;

    /**
     * Addressable memory write control command. Sets auto-increment mode, when mode is 0 it's disabled, when mode is different than zero it's enabled.
     */
    private static final int SET_AUTO_INCREMENT_COMMAND = 8;

    /**
     * Addressable memory write control command. Sets current pixel color, referred by {@link #getCurrentPixelIndex() getCurrentPixelIndex()} method.
     * If it's in auto-increment mode this will cause it to increment the pixel index value by 1, so it
     * "points" to the next pixel to be read or written from module memory.
     */
    private static final int SET_CURRENT_PIXEL_COLOR_COMMAND = 9;

    /**
     * Addressable memory write control command. Sets current pen color.
     */
    private static final int SET_PEN_COLOR_COMMAND = 10;

    /**
     * Addressable memory write control command. Sets current pixel color referred by {@link #getCurrentPixelIndex() getCurrentPixelIndex()} method to current pen color.
     * If it's in auto-increment mode this changes will cause it to increase pixel index by 1, so it
     * "points" to the next pixel to be read or written from module memory.
     */
    private static final int SET_PIXEL_WITH_PEN_COLOR_COMMAND = 11;

    /**
     * Addressable memory write control command. Sets current pixel color referred by {@link #getCurrentPixelIndex() getCurrentPixelIndex()} method to {@code 0}.
     * If it's in auto-increment mode this changes will cause it to increase pixel index by 1, so it
     * "points" to the next pixel to be read or written from module memory.
     */
    private static final int CLEAR_PIXEL_COLOR_COMMAND = 12;

    /**
     * Addressable memory write control command. Sets current pixel color referred by {@link #getCurrentPixelIndex() getCurrentPixelIndex()} method to
     * {@code 0} if LSb of written value is 0, otherwise to current pen color.<br>
     * If it's in auto-increment mode this changes will cause it to increase pixel index by 1, so it
     * "points" to the next pixel to be read or written from module memory.
     */
    private static final int SET_PIXEL_COLOR_STATUS_COMMAND = 13;

    /**
     * Addressable memory write control command. Sets color status of part of word covered by current pixel referred by {@link #getCurrentPixelIndex() getCurrentPixelIndex()} method.
     * This will be a status value that can encompass several pixels.
     * If it's in auto-increment mode this causes the pixel index value to be incremented by part word bit width, so it
     * "points" to the next pixel to be read or written from module memory.
     */
    private static final int SET_WORD_PART_COLOR_STATUS_COMMAND = 14;

    /**
     * Addressable memory write control command. Sets color status of full data model word that covers
     * pixel referred by {@link #getCurrentPixelIndex() getCurrentPixelIndex()} method.
     * This will be a status value that can encompass several pixels.
     * If it's in auto-increment mode this causes the pixel index value to be incremented by full word bit width, so it
     * "points" to the next pixel after the full word that was read or written from module memory.
     */
    private static final int SET_FULL_WORD_COLOR_STATUS_COMMAND = 15;

    /**
     * Addressable memory write control command. Draws a pixel pattern on currently selected pixel screen, using current pen color.
     * The value passed is the index of the pattern in {@link MediaPanel.PixelPatterns}; invalid indexes are ignored.
     */
    private static final int DRAW_PIXEL_PATTERN_COMMAND = 16;

    /**
     * Addressable memory write control command. Draws a gradient pixel pattern on currently selected pixel screen, using current pen color.
     * The value passed is the index of the pattern in {@link MediaPanel.PixelPatterns}; invalid indexes are ignored.
     */
    private static final int DRAW_PIXEL_PATTERN_GRADIENT_COMMAND = 17;

    /**
     * Addressable memory write control command. Clear current background image.
     */
    private static final int CLEAR_BACKGROUND_IMAGE_COMMAND = 32;

    /**
     * Addressable memory write control command. Select background image. Image index must be one already defined in
     * {@link #getImageFilePaths() image paths array}.
     * If no image with such index is found, image is cleared.
     */
    private static final int SELECT_BACKGROUND_IMAGE_COMMAND = 33;

    /**
     * Addressable memory write control command. Clear current foreground image.
     */
    private static final int CLEAR_FOREGROUND_IMAGE_COMMAND = 34;

    /**
     * Addressable memory write control command. Select foreground image. Image index must be one already defined in
     * {@link #getImageFilePaths() image paths array}.
     * If no image with such index is found, image is cleared.
     */
    private static final int SELECT_FOREGROUND_IMAGE_COMMAND = 35;

    /**
     * Addressable memory write control command. Select sound/video. Sound/Video index must be an index in the
     * {@link #getsoundVideoSettingsArray() array of sound/video settings}, otherwise no sound/video is selected.
     */
    private static final int SELECT_SOUND_VIDEO_COMMAND = 36;

    /**
     * Addressable memory write control command. Sets volume (percentage value from 0 to 100) of currently selected sound/video ({@link #getSelectedSoundVideoIndex() getSelectedSoundVideoIndex()} method).
     * Values out of range, or no selected sound/video, cause command not to be executed.
     */
    private static final int SET_VOLUME_COMMAND = 37;

    /**
     * Addressable memory write control command. Selects the sound/video whose index is passed and mutes it, if it's a valid sound/video index.
     */
    private static final int MUTE_COMMAND = 38;

    /**
     * Addressable memory write control command. Selects the sound/video whose index is passed and unmutes it, if it's a valid sound/video index.
     */
    private static final int UNMUTE_COMMAND = 39;

    /**
     * Addressable memory write control command. Mutes all sounds/videos.
     */
    private static final int MUTE_ALL_COMMAND = 40;

    /**
     * Addressable memory write control command. Unmutes all sounds/videos.
     */
    private static final int UNMUTE_ALL_COMMAND = 41;

    /**
     * Addressable memory write control command. Sets brightness.
     */
    private static final int SET_BRIGHTNESS_COMMAND = 42;

    /**
     * Addressable memory write control command. Sets transition (fade) pattern.
     * Value passed must be a valid index in {@link MediaPanel.FadePatterns}, otherwise it's ignored.
     */
    private static final int SET_TRANSITION_COMMAND = 43;

    /**
     * Addressable memory write control command. Sets the number of times that selected sound/video must be played.
     * Negative values are ignored.
     */
    private static final int SET_PLAY_N_TIMES_COMMAND = 44;

    /**
     * Addressable memory write control command. Selects the sound/video whose index is passed and starts playing it, if it's a valid index.
     */
    private static final int PLAY_COMMAND = 45;

    /**
     * Addressable memory write control command. Selects the sound/video whose index is passed, sets its cycle count to 0 and starts playing it,
     * if it's a valid index.
     */
    private static final int PLAY_LOOP_COMMAND = 46;

    /**
     * Addressable memory write control command. Selects the sound/video whose index is passed and pauses it, if it's a valid index.
     */
    private static final int PAUSE_COMMAND = 47;

    /**
     * Addressable memory write control command. Selects the sound/video whose index is passed and resumes it, if it's a valid index.
     */
    private static final int RESUME_COMMAND = 48;

    /**
     * Addressable memory write control command. Pauses all sounds/videos on the media panel.
     */
    private static final int PAUSE_ALL_COMMAND = 49;

    /**
     * Addressable memory write control command. Resumes all sounds/videos on the media panel.
     */
    private static final int RESUME_ALL_COMMAND = 50;

    /**
     * Addressable memory write control command. Selects the sound/video whose index is passed and stops it, if it's a valid index.
     */
    private static final int STOP_COMMAND = 51;

    /**
     * Addressable memory write control command. Stops all sounds/videos on the media panel.
     */
    private static final int STOP_ALL_COMMAND = 52;

    /**
     * Memory object's number of column address bits.
     */
    protected int columnAddressNBits;

    /**
     * Memory object's number of line address bits.
     */
    protected int lineAddressNBits;

    /**
     * Simulation screen window width.
     */
    protected int windowScreenWidthPixels;

    /**
     * Simulation screen window height.
     */
    protected int windowScreenHeightixels;

    /**
     * Current pen color.
     */
    protected int defaultPenColor;

    /**
     * Array of image file paths, if null there's no image file paths defined.
     */
    protected String[] imageFilePathsArray;

    /**
     * Array of soundVideoSettings objects, if null there's no sound/video files to play.
     */
    protected SoundVideoSettings[] soundVideoSettingsArray;

    /**
     * Element's slave bus read/write interface.
     */
    protected ModuleExtensionSlaveBusReadWriteDataControl busInterface;

    /**
     * Element's addressable control memory.
     */
    protected ModuleExtensionMediaCenter addressableControl;

    /**
     * Element's addressable data (pixel screen memory).
     */
    protected ModuleExtensionMemoryMediaCenter addressableData;

    /**
     * If true pixel memory window is visible when application switches to simulation mode.
     */
    protected boolean simGuiPixelMemoryVisibleInSimulation;

    /**
     * SimGuiPixelMemory window relative x location.
     */
    protected int simGuiPixelMemoryXRelative;

    /**
     * SimGuiPixelMemory window relative y location.
     */
    protected int simGuiPixelMemoryYRelative;

    /**
     * Pixel memory simulation GUI.
     */
    protected SimGuiPixelMemory simGuiPixelMemory;

    /**
     * Current selected pixel screen index.
     */
    protected int selectedPixelScreenIndex;

    /**
     * Current pixel index for read/write commands.
     */
    protected int currentPixelIndex;

    /**
     * State for setting auto-increment mode.
     */
    protected boolean autoIncrement;

    /**
     * Number of the bits used for a color component value (a quarter of the pixel bit width).
     */
    protected int colorComponentNBits = 1 << Globals.log2floor(getElementNBits()) - 2;

    /**
     *  Maximum possible color component value.
     */
    protected int maxColorComponentValue = (1 << colorComponentNBits) - 1;

    /**
     * Pen color.
     */
    protected int currentPenColor;

    /**
     * Selected background image index, if -1 there's no background image selected.
     */
    protected int selectedBackgroundImageIndex;

    /**
     * Selected foreground image index, if -1 there's no foreground image selected.
     */
    protected int selectedForegroundImageIndex;

    /**
     * Selected sound/video index, if -1 there's no sound/video selected.
     */
    protected int selectedSoundVideoIndex;

    /**
     * Master request currently being executed.
     */
    protected MasterRequests currentMasterRequest;

    /**
     * Master request waiting for the current one to finish, or NONE.
     */
    protected MasterRequests pendingMasterRequest;

    /**
     * Timer that clears the current master request after a delay.
     */
    protected Timer startSuspendTimer;

    /**
     * Requests received from the master:
     * NONE - No request.
     * SUSPEND - pause all sounds/videos.
     * RESUME - resume all sounds/videos.
     * STOP - stop all sounds/videos.
     */
    private enum MasterRequests
    {
        NONE,
        SUSPEND,
        RESUME,
        STOP
    }

    /**
     * Module constructor with parameters. Creates a basic module with main parameters defined.
     * @param name module's name.
     * @param dataNBits module's data bits.
     * @param nParts number of parts for reading and writing to addressable part size memory object.
     * @param endian data endian association with addressable memory.
     * @param nPixelScreens number of pixel screens.
     * @param colAddrNBits number of column address bits.
     * @param lineAddrNBits number of line address bits.
     * @param wScreenWidthPixels window screen width in pixels.
     * @param wScreenHeightixels window screen height in pixels.
     * @param initialPenColor initial color of pen when module starts.
     */
    public ModuleMediaCenter(String name, int dataNBits, int nParts, String endian, int nPixelScreens, int colAddrNBits,
                             int lineAddrNBits, int wScreenWidthPixels, int wScreenHeightixels, Color initialPenColor)
    {
        super(name, dataNBits);
        // The colorComponentNBits and maxColorComponentValue initializers run after super(name,
        // dataNBits) returns and before this line. The pen color conversion below therefore
        // already uses the width given by dataNBits: 1 << (log2floor(16) - 2) = 4 bits, or 8 bits
        // for 32-bit words.
        this.columnAddressNBits = colAddrNBits;
        this.lineAddressNBits = lineAddrNBits;
        this.windowScreenWidthPixels = wScreenWidthPixels;
        this.windowScreenHeightixels = wScreenHeightixels;
        this.defaultPenColor = getARGBFrom32BitColorObject(initialPenColor);

        this.imageFilePathsArray = null;   // no image
        this.soundVideoSettingsArray = null;   // no sound/video

        // Columns and lines are both powers of two. The defaults of 7 and 6 bits give 128 * 64 =
        // 8192 pixels, and at 16 bits per pixel this is 131072 data bits. Large bit counts
        // overflow int, for example 2^26 pixels * 32 bits.
        int capacityInPixels = (1 << this.columnAddressNBits) * (1 << this.lineAddressNBits);
        int capacityInDataBits = capacityInPixels * dataNBits;

        this.addressableData = new ModuleExtensionMemoryMediaCenter(this, null, capacityInDataBits, nPixelScreens,
                true, nParts, MIN_PIXEL_WORD_PART_WIDTH, endian);
        this.addressableControl = new ModuleExtensionMediaCenter(this, null, ADRRESS_CONTROL_N_BITS,
                HAS_SUBWORD_ADDRESSING_SUPPORT, nParts, MIN_PIXEL_WORD_PART_WIDTH, endian);
        this.addressableControl.setShowSubwordComponents(false);
        // The bus interface needs both extensions when it is built. Each extension then receives
        // the bus back, so the order of these three statements matters.
        this.busInterface = new ModuleExtensionSlaveBusReadWriteDataControl(this, this.addressableData, this.addressableControl, DATA_BUS_SIDE);
        this.addressableData.setSlaveBus(this.busInterface);
        this.addressableControl.setSlaveBus(this.busInterface);

        this.simGuiPixelMemoryVisibleInSimulation = false;
        this.simGuiPixelMemoryXRelative = 0;
        this.simGuiPixelMemoryYRelative = 0;

        // The commands are installed into addressableControl, so this must come after the
        // extension is created.
        createReadCommands();
        createWriteCommands();
    }

    /**
     * Module constructor with default settings.
     */
    public ModuleMediaCenter()
    {
        // The defaults give 16-bit words in 2 parts, big-endian, 128 x 64 pixels, a 1024 x 512
        // window and a red pen. The pen is stored as 0xFF00 with 4-bit components.
        this(MODULE_MEDIA_CENTER_NAME, 16,
             2, "Big-Endian", DEFAULT_NUMBER_PIXEL_SCREENS,
             DEFAULT_COLUMN_ADDRESS_N_BITS, DEFAULT_LINE_ADDRESS_N_BITS, DEFAULT_WINDOW_SCREEN_WIDTH_PIXELS,
             DEFAULT_WINDOW_SCREEN_HEIGHT_PIXELS, Color.RED);
    }

    /**
     * Module constructor for file reading.
     * @param jsonObjectValue JSON object with the module data.
     * @throws SJsonParserException if the module data can't be parsed.
     */
    public ModuleMediaCenter(JsonObjectValue jsonObjectValue) throws SJsonParserException
    {
        super(jsonObjectValue);
        columnAddressNBits = jsonObjectValue.getIntFieldValue(FIELD_COLUMN_ADDRESS_N_BITS, DEFAULT_COLUMN_ADDRESS_N_BITS);
        lineAddressNBits = jsonObjectValue.getIntFieldValue(FIELD_LINE_ADDRESS_N_BITS, DEFAULT_LINE_ADDRESS_N_BITS);
        windowScreenWidthPixels = jsonObjectValue.getIntFieldValue(FIELD_WINDOW_SCREEN_WIDTH_PIXELS, DEFAULT_WINDOW_SCREEN_WIDTH_PIXELS);
        windowScreenHeightixels = jsonObjectValue.getIntFieldValue(FIELD_WINDOW_SCREEN_HEIGHT_PIXELS, DEFAULT_WINDOW_SCREEN_HEIGHT_PIXELS);

        // The value -1 marks the field as absent, and the older per-component fields are then
        // used. A stored pen color equal to -1 also takes this path.
        defaultPenColor = jsonObjectValue.getIntFieldValue(FIELD_DEFAULT_PEN_COLOR, -1);
        if (defaultPenColor == -1)
        {
            final int MAX_COLOR_COMPONENT_VALUE = 0xFF;  // older files store the pen color as 8-bit components
            // The old defaults, alpha 0xFF, red 0xFF, green 0 and blue 0, give opaque red reduced
            // to the module's component width. For 16-bit words this is 0xFF00.
            defaultPenColor = getARGBFrom8BitComponents(
                    jsonObjectValue.getIntFieldValue(FIELD_DEFAULT_PIXEL_ALPHA_COMPONENT, MAX_COLOR_COMPONENT_VALUE ),
                    jsonObjectValue.getIntFieldValue(FIELD_DEFAULT_PIXEL_RED_COMPONENT, MAX_COLOR_COMPONENT_VALUE),
                    jsonObjectValue.getIntFieldValue(FIELD_DEFAULT_PIXEL_GREEN_COMPONENT, 0),
                    jsonObjectValue.getIntFieldValue(FIELD_DEFAULT_PIXEL_BLUE_COMPONENT, 0));
        }

        // The array stays null when the field is missing or empty. After loading it is therefore
        // either null or non-empty, and getNumberOfBackgroundImages() handles both cases.
        this.imageFilePathsArray = null;   // no image
        JsonArrayValue fieldImagePathsArray = jsonObjectValue.getArrayFieldValue(FIELD_IMAGE_PATHS, null);
        if (fieldImagePathsArray != null)
        {
            int nImageFilePaths = fieldImagePathsArray.getSize();
            if (nImageFilePaths > 0)
            {
                this.imageFilePathsArray = new String[nImageFilePaths];
                for (int i = 0; i < nImageFilePaths; i++)  // iterate through file array, gets the full path of each file.
                    this.imageFilePathsArray[i] = getFullFilePathName(fieldImagePathsArray.getStringItemValue(i));
            }
        }

        this.soundVideoSettingsArray = null;   // no sounds
        JsonArrayValue fieldSoundVideosArray = jsonObjectValue.getArrayFieldValue(FIELD_SOUNDS_VIDEOS_SETTINGS, null);
        if (fieldSoundVideosArray != null)
        {
            int nSoundsVideos = fieldSoundVideosArray.getSize();
            if (nSoundsVideos > 0)
            {
                this.soundVideoSettingsArray = new SoundVideoSettings[nSoundsVideos];
                for (int i = 0; i < nSoundsVideos; i++)   // iterate through sound/video array, build settings from defined JsonObjectValue.
                    this.soundVideoSettingsArray[i] = new SoundVideoSettings(fieldSoundVideosArray.getObjectItemValue(i));
            }
        }
        else // there's no sounds/videos, see if there are only sounds
        {
            JsonArrayValue fieldSoundPathsArray = jsonObjectValue.getArrayFieldValue(FIELD_SOUND_PATHS, null);
            if (fieldSoundPathsArray != null)
            {
                int nSoundFilePaths = fieldSoundPathsArray.getSize();
                if (nSoundFilePaths > 0)
                {
                    this.soundVideoSettingsArray = new SoundVideoSettings[nSoundFilePaths];
                    for (int i = 0; i < nSoundFilePaths; i++) // iterate through sound file array, builds settings from the full path of each file.
                        this.soundVideoSettingsArray[i]= new SoundVideoSettings(getFullFilePathName(fieldSoundPathsArray.getStringItemValue(i)));
                }
            }
        }

        // This is the same calculation as in the other constructor. It uses getElementNBits()
        // because the word width here comes from the JSON read by super.
        int capacityInPixels = (1 << this.columnAddressNBits) * (1 << this.lineAddressNBits);
        int capacityInDataBits = capacityInPixels * getElementNBits();

        this.addressableData = new ModuleExtensionMemoryMediaCenter(this,
            jsonObjectValue.getObjectFieldValue("addressable data"),
            capacityInDataBits, true, MIN_PIXEL_WORD_PART_WIDTH);
        this.addressableControl = new ModuleExtensionMediaCenter(this,
            jsonObjectValue.getObjectFieldValue("addressable control"),
                ADRRESS_CONTROL_N_BITS, HAS_SUBWORD_ADDRESSING_SUPPORT, MIN_PIXEL_WORD_PART_WIDTH);
        this.addressableControl.setShowSubwordComponents(false);
        this.busInterface = new ModuleExtensionSlaveBusReadWriteDataControl(this, this.addressableData,
            this.addressableControl, DATA_BUS_SIDE, jsonObjectValue.getObjectFieldValue("bus interface"));
        this.addressableData.setSlaveBus(this.busInterface);
        this.addressableControl.setSlaveBus(this.busInterface);

        this.simGuiPixelMemoryVisibleInSimulation = jsonObjectValue.getBooleanFieldValue(FIELD_SIM_GUI_PIXEL_MEMORY_VISIBLE_IN_SIMULATION, false);
        // The positions are read only when the flag is true, matching savePersistentData, which
        // writes them only in that case. Otherwise they stay 0.
        if (this.simGuiPixelMemoryVisibleInSimulation)
        {
            this.simGuiPixelMemoryXRelative = jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_PIXEL_MEMORY_X_RELATIVE, 0);
            this.simGuiPixelMemoryYRelative = jsonObjectValue.getIntFieldValue(FIELD_SIM_GUI_PIXEL_MEMORY_Y_RELATIVE, 0);
        }

        createReadCommands();
        createWriteCommands();
    }

    @Override
    public void savePersistentData(JsonGenerator jGen) throws IOException
    {
        super.savePersistentData(jGen);

        jGen.writeNumberField(FIELD_COLUMN_ADDRESS_N_BITS, getNColumnAddressBits());
        jGen.writeNumberField(FIELD_LINE_ADDRESS_N_BITS, getNLineAddressBits());
        jGen.writeNumberField(FIELD_WINDOW_SCREEN_WIDTH_PIXELS, getWindowScreenWidth());
        jGen.writeNumberField(FIELD_WINDOW_SCREEN_HEIGHT_PIXELS, getWindowScreenHeight());
        jGen.writeNumberField(FIELD_DEFAULT_PEN_COLOR, getDefaultPenColor());

        // The count is 0 when the array is null, so the field is omitted both for no images and
        // for an empty array.
        int nImageFilePaths = getNumberOfBackgroundImages();
        if (nImageFilePaths > 0)
        {
            jGen.writeFieldName(FIELD_IMAGE_PATHS);
            jGen.writeStartArray();
            for (int i = 0; i < nImageFilePaths; i++)  // iterate through image array, writes the portable path of each file.
                jGen.writeString(getPortableFilePathName (this.imageFilePathsArray[i]));
            jGen.writeEndArray();
        }

        int nSoundsVideos = getNumberOfSoundsVideos();
        if (nSoundsVideos > 0)
         {
              // Only the newer sounds/videos field is written. A file loaded with the older "sound
              // paths" field is saved in the newer form.
              jGen.writeFieldName(FIELD_SOUNDS_VIDEOS_SETTINGS);
              jGen.writeStartArray();
              for (int i = 0; i < nSoundsVideos; i++) // iterate through sound/video array, saves all media settings.
                  this.soundVideoSettingsArray[i].save(jGen);
              jGen.writeEndArray();
         }

        this.addressableData.save(jGen, "addressable data");
        this.addressableControl.save(jGen, "addressable control");
        this.busInterface.save(jGen, "bus interface");

        jGen.writeBooleanField(FIELD_SIM_GUI_PIXEL_MEMORY_VISIBLE_IN_SIMULATION, this.simGuiPixelMemoryVisibleInSimulation);
        if (this.simGuiPixelMemoryVisibleInSimulation)
        {
            // The relative position is refreshed from the live window, if one exists, before it is
            // written. A window the user has moved keeps its place in the file.
            if (this.simGuiPixelMemory != null)
            {
                this.simGuiPixelMemoryXRelative = AbstractGui.getXRelative(this.simGuiPixelMemory);
                this.simGuiPixelMemoryYRelative = AbstractGui.getYRelative(this.simGuiPixelMemory);
            }
            jGen.writeNumberField(FIELD_SIM_GUI_PIXEL_MEMORY_X_RELATIVE, this.simGuiPixelMemoryXRelative);
            jGen.writeNumberField(FIELD_SIM_GUI_PIXEL_MEMORY_Y_RELATIVE, this.simGuiPixelMemoryYRelative);
        }
    }

    @Override
    protected void initTransientData()
    {
        super.initTransientData();
        // Transient state starts with no background image, no sound/video, screen 0, index 0 and
        // auto-increment off. The pixel memory window is created lazily.
        this.selectedBackgroundImageIndex = -1;
        this.selectedSoundVideoIndex = -1;
        this.selectedPixelScreenIndex = 0;  // screen 0
        this.currentPixelIndex = 0;
        this.autoIncrement = false;
        this.simGuiPixelMemory = null; // created when first needed
        this.currentMasterRequest = MasterRequests.NONE; // No request
        // The second argument makes this a daemon timer, so a pending master-request task does not
        // keep the JVM alive.
        this.startSuspendTimer = new Timer("startSuspendTimer", true);
    }

    @Override
    public void resetSim()
    {
        super.resetSim();
        // Clearing memory also clears any panel images, and resets currentPixelIndex to 0.
        clearAllPixelScreens();
        // Sound/video settings array is retained
        this.selectedBackgroundImageIndex = -1;
        this.selectedSoundVideoIndex = -1;
        this.selectedPixelScreenIndex = 0;  // screen 0
        this.currentPixelIndex = 0;
        this.autoIncrement = false;
        this.currentMasterRequest = MasterRequests.NONE; // No request
        // Screen number of columns and number of lines is retained
        // Pen color is retained
    }

    @Override
    public void resetElement()
    {
        super.resetElement();
        // getTrueSimGuiPixelMemory() is used for the check so that a reset does not create the
        // pixel memory window.
        if (getTrueSimGuiPixelMemory() != null)
            getSimGuiPixelMemory().resetSimGui();
    }

    @Override
    public void prepareAndStartElement(boolean startWhenPrepared)
    {
        // The window is shown later on the Swing event thread. The superclass start continues
        // without waiting for it.
        if (this.simGuiPixelMemoryVisibleInSimulation)
            SwingUtilities.invokeLater(() -> getSimGuiPixelMemory().setVisible(true));
        super.prepareAndStartElement(startWhenPrepared);
    }

    @Override
    protected ConfGuiMediaCenter getNewConfigGui()
    {

        return new ConfGuiMediaCenter(this);
    }

    @Override
    public ConfGuiMediaCenter getConfigGui()
    {
        return (ConfGuiMediaCenter) super.getConfigGui();
    }

    @Override
    protected SimGuiMediaCenter getNewSimGui()
    {
        return new SimGuiMediaCenter(this, this.addressableData);
    }

    @Override
    public SimGuiMediaCenter getSimGui()
    {
        return (SimGuiMediaCenter) super.getSimGui();
    }

    /**
     * Media panel GUI.
     *
     * @return Current Media panel.
     */
    public MediaPanel getMediaPanel()
    {
        return getSimGui().getMediaPanel();
    }

    /**
     * Gets Pixel memory simulation GUI.
     * Creates it if it's not already created.
     *
     * @return Pixel memory GUI object.
     */
    public SimGuiPixelMemory getSimGuiPixelMemory()
    {
        if (this.simGuiPixelMemory == null)
        {
            this.simGuiPixelMemory = new SimGuiPixelMemory(this);
            this.simGuiPixelMemory.addComponentListener(new ComponentAdapter()
            {
                @Override
                public void componentMoved(ComponentEvent e)
                {
                    // The stored relative position is kept in sync as the user drags the window,
                    // so later saves and repositioning use the latest place.
                    ModuleMediaCenter.this.simGuiPixelMemoryXRelative = AbstractGui.getXRelative(ModuleMediaCenter.this.simGuiPixelMemory);
                    ModuleMediaCenter.this.simGuiPixelMemoryYRelative = AbstractGui.getYRelative(ModuleMediaCenter.this.simGuiPixelMemory);
                }
            });
        }
        // Every call reapplies the stored relative location, so this getter also moves the window
        // back to the saved position.
        this.simGuiPixelMemory.setAbsoluteLocation(this.simGuiPixelMemoryXRelative, this.simGuiPixelMemoryYRelative, false);
        return this.simGuiPixelMemory;
    }

    /**
     * Returns simple SimGuiPixelMemory object reference if it's already created.
     * Role of method is to check if object is created, in cases where calling {@code getSimGuiPixelMemory()}
     * would have undesired effects.
     * @return simple SimGuiPixelMemory object reference.
     */
    public final SimGuiPixelMemory getTrueSimGuiPixelMemory()
    {
        return this.simGuiPixelMemory;
    }

    /**
     * Sets module pixel memory window visibility in simulation mode.
     *
     * @param simVisible Pixel memory window visible in simulation.
     */
    public void setSimGuiPixelMemoryVisibleInSimulation(boolean simVisible)
    {
        if (simVisible != this.simGuiPixelMemoryVisibleInSimulation)
        {
            this.simGuiPixelMemoryVisibleInSimulation = simVisible;
            // The circuit is marked changed only when the flag actually flips, so repeated calls
            // with the same value are not recorded.
            this.applicationController.markCircuitChanged();
        }
    }

    /**
     * Updates pixel memory window location, relative to main GUI window,
     * without marking circuit changed.
     * @param x SimGuiPixelMemory x location to screen window.
     * @param y SimGuiPixelMemory y location to screen window.
     */
     public final void updateSimGuiPixelMemoryPosition(int x, int y)
     {
         // This stores the position without marking the circuit changed, so moving the window
         // alone is not an edit.
         this.simGuiPixelMemoryXRelative = x;
         this.simGuiPixelMemoryYRelative = y;
     }

    /**
     * Gets module SimGuiPixelMemory window x location relative to Module screen.
     *
     * @return SimGuiPixelMemory window x location relative to screen.
     */
    public int getSimGuiPixelMemoryXRelative()
    {
        return this.simGuiPixelMemoryXRelative;
    }

    /**
     * Gets module SimGuiPixelMemory window y location relative to Module screen.
     *
     * @return SimGuiPixelMemory window y location relative to screen.
     */
    public int getSimGuiPixelMemoryYRelative()
    {
        return this.simGuiPixelMemoryYRelative;
    }

    @Override
    public void showGui(Globals.ApplicationMode applicationMode, boolean clickOnGui, int nClicks)
    {
        switch (applicationMode)
        {
         case SIMULATION:
             if (clickOnGui && nClicks == 2)
             {
                 // A double click in simulation also marks the window to reopen on the next switch
                 // to simulation. Unlike the setter, this does not mark the circuit changed.
                 this.getSimGuiPixelMemory().setVisible(true);
                 this.simGuiPixelMemoryVisibleInSimulation = true;
             }
             break;
         default:
        }
        super.showGui(applicationMode, clickOnGui, nClicks);
    }

    @Override
    public void applicationModeChanged(Globals.ApplicationMode newApplicationMode)
    {
        super.applicationModeChanged(newApplicationMode);
        switch (newApplicationMode)
        {
         case DESIGN:
             // The existence check keeps a switch to design mode from creating a window just to
             // close it.
             if (getTrueSimGuiPixelMemory() != null)
                 getSimGuiPixelMemory().closeSimGui();
             break;
         case SIMULATION:
             // The window is created on demand here if it was flagged visible but never opened.
             if (this.simGuiPixelMemoryVisibleInSimulation)
                 getSimGuiPixelMemory().setVisible(true);
             break;
         case HELP:
             if (getTrueSimGuiPixelMemory() != null)
                 getSimGuiPixelMemory().closeSimGui();
         default:
        }
    }

    @Override
    public void applicationScreenHasChanged()
    {
        super.applicationScreenHasChanged();
        // A screen change only repositions a window that already exists.
        if (getTrueSimGuiPixelMemory() != null)
        getTrueSimGuiPixelMemory().setAbsoluteLocation(this.simGuiPixelMemoryXRelative, this.simGuiPixelMemoryYRelative, true);
    }

    @Override
    /*
     * Called by master when it suspends or resumes.
     */
    public void masterHasSuspended(boolean suspend)
    {
        // Media playback is paused or resumed before the superclass is told about the master's
        // state.
        executeMasterRequest(suspend ?  MasterRequests.SUSPEND : MasterRequests.RESUME);
        super.masterHasSuspended(suspend);
    }

    @Override
    public void masterHasStopped()
    {
        executeMasterRequest(MasterRequests.STOP);
        super.masterHasStopped();
    }

    /*
     * Executes a master request from master listeners. A request received while another one is being executed
     * is kept as pending and executed after a short delay.
     */
    public void executeMasterRequest(MasterRequests request)
    {
        // Only one request runs per 100 ms window. A request that arrives while another is running
        // is stored as pending. A later one overwrites it, so only the last request in the window
        // runs afterwards.
        if (this.currentMasterRequest != MasterRequests.NONE)
        {
            this.pendingMasterRequest = request;
            return;
        }
        this.currentMasterRequest = request;
        // This is the first place pendingMasterRequest is given a value. The timer task below only
        // reads it after this line has run.
        this.pendingMasterRequest = MasterRequests.NONE;
        // The timer was created as a daemon thread in initTransientData. When the task fires, it
        // frees the slot. If a request is pending, the task runs it on the timer thread, and that
        // run opens another 100 ms window.
        this.startSuspendTimer.schedule(new TimerTask()
            { public void run() {
                ModuleMediaCenter.this.currentMasterRequest = MasterRequests.NONE; // if there's pending request it's retained for next operation
                if (ModuleMediaCenter.this.pendingMasterRequest != MasterRequests.NONE)
                    executeMasterRequest(ModuleMediaCenter.this.pendingMasterRequest);
            } }, 100L);
        // The scheduling above happens before the media panel call. A request that arrives during
        // the call is therefore already treated as pending.
        switch (request)
        {
            case SUSPEND:
                getMediaPanel().pausePlayingAll();
                break;
            case RESUME:
                getMediaPanel().resumePlayingAll();
                break;
            case STOP:
                getMediaPanel().stopPlayingAll();
             default:
        }
    }

    @Override
    public void simulationHasStarted()
    {
        // Registering as a master listener is what makes masterHasSuspended and masterHasStopped
        // reach this module during the run.
        this.applicationController.addMasterListener(this);
        super.simulationHasStarted();
    }

    @Override
    public void simulationHasStopped()
    {
        super.simulationHasStopped();
        // The check avoids creating a sim GUI just to notify it that simulation stopped.
        if (getTrueSimGui() != null)
            getSimGui().simulationHasStopped();
    }

    /**
     * Gets module's internal addressable data that is pixel screen memory objects.
     * @return ModuleExtensionMemoryMediaCenter object for addressable data created by module.
     */
    public ModuleExtensionMemoryMediaCenter getAddressableData()
    {
        return this.addressableData;
    }

    /**
     * Gets current pixel screen index.
     * @return Current pixel screen index.
     */
    public int getSelectedPixelScreenIndex()
    {
        return this.selectedPixelScreenIndex;
    }

    /**
     * Sets selected pixel screen, and shows its memory in the {@link SimGuiPixelMemory} window if it exists.
     * Does nothing if pixel screen index passed is invalid.
     * @param pixelScreenIndex Pixel screen memory that will be selected (0 to number of pixel screens - 1).
     */
    public void setSelectedPixelScreenIndex(int pixelScreenIndex)
    {
        // Invalid indexes leave both the selection and the pixel memory window unchanged. The
        // window is only updated if it already exists.
        if ((pixelScreenIndex >= 0) && (pixelScreenIndex < this.addressableData.getNumberOfPixelScreens()))
        {
            this.selectedPixelScreenIndex = pixelScreenIndex;
            if (getTrueSimGuiPixelMemory() != null)
                this.getSimGuiPixelMemory().showSelectedPixelScreenMemory(pixelScreenIndex);
        }
    }

    /**
     * Updates pixel screen index. Does nothing if pixel screen's index is invalid.
     * Does not change selected pixel screen of simulation pixel screen memory GUI.
     * @param pixelScreenIndex Pixel screen memory index.
     */
    public void updateSelectedPixelScreenIndex(int pixelScreenIndex)
    {
        if ((pixelScreenIndex >= 0) && (pixelScreenIndex < this.addressableData.getNumberOfPixelScreens()))
            this.selectedPixelScreenIndex = pixelScreenIndex;
    }

    @Override
    public String getNBitsName()
    {
        return "bits/pixels per word in memory";
    }

    @Override
    public Integer[] getNumberOfBitsIntegerArray()
    {
        // If config GUI is visible the number of word parts being edited is used, if not 
        // it's the current one.
        ConfGuiModule configGui = getTrueConfigGui();
        int nParts;
        // While the configuration GUI is open, the list reflects the number of parts being edited
        // rather than the applied one.
        if (configGui != null && configGui.isVisible())
            nParts = this.addressableData.getCurrentNWordParts();
        else
            nParts = this.addressableData.getNWordParts();
        // Each word part needs at least MIN_PIXEL_WORD_PART_WIDTH bits, so two parts give a
        // minimum of 8 bits. This minimum and 32 bound the offered widths.
        int minimumNumberOfBits = MIN_PIXEL_WORD_PART_WIDTH * nParts;
        return AbstractGui.getIntegerPowerOf2ArrayFactor(minimumNumberOfBits, 32);
    }

    /**
     * Sets new elements defining a module configuration.
     * @param nPixelScreens Number of pixel screens.
     * @param nPixelMemoryDataWordBits Number of bits per pixel memory data word.
     * @param newScreenWidthPixels Screen number of columns.
     * @param newScreenHeightixels Screen number of lines.
     * @param wScreenWidth New window screen width in pixels.
     * @param wScreenHeight New window screen height in pixels.
     * @param newDefaultPenColor new current pen color.
     * @param newImageFilePathsArray image file paths.
     * @param newsoundVideoSettingsArray sounds/videos file paths and playing properties.
     */
    public void updateConfigData(int nPixelScreens, int nPixelMemoryDataWordBits,
            int newScreenWidthPixels, int newScreenHeightixels,
            int wScreenWidth, int wScreenHeight, int newDefaultPenColor,
            String[] newImageFilePathsArray, SoundVideoSettings[] newsoundVideoSettingsArray)
    {
        // Columns and lines are stored as log2floor of the passed sizes, so 100 gives 6 bits and
        // 64 columns. The capacity below multiplies the passed sizes directly, so the two agree
        // only when the sizes are powers of two.
        changeElementNBits(nPixelMemoryDataWordBits);
        this.columnAddressNBits = Globals.log2floor(newScreenWidthPixels);
        this.lineAddressNBits = Globals.log2floor(newScreenHeightixels);
        this.windowScreenWidthPixels = wScreenWidth;
        this.windowScreenHeightixels = wScreenHeight;
        this.defaultPenColor = newDefaultPenColor;
        this.imageFilePathsArray = newImageFilePathsArray;
        this.soundVideoSettingsArray = newsoundVideoSettingsArray;
        // The panels are rebuilt only when a sim GUI already exists, so none is created here.
        if (getTrueSimGui() != null)
            getMediaPanel().setupPixelScreenAndSoundVideoPanels(nPixelScreens,
                            newScreenWidthPixels, newScreenHeightixels,
                            this.soundVideoSettingsArray);  // media panels set
        // The capacity is given in bits. For example, 128 * 64 pixels * 16 bits = 131072.
        this.addressableData.updateCapacity(nPixelScreens, newScreenWidthPixels * newScreenHeightixels
                * nPixelMemoryDataWordBits);
    }

    /**
     * Gets number of column address bits.
     * @return Number of column address bits.
     */
    public int getNColumnAddressBits()
    {
        return this.columnAddressNBits;
    }

    /**
     * Gets number of line address bits.
     * @return Number of line address bits.
     */
    public int getNLineAddressBits()
    {
        return this.lineAddressNBits;
    }

    /**
     * Gets number of columns from memory column address bits.
     * @return Number of columns.
     */
    public int getNColumns()
    {
        return 1 << this.columnAddressNBits;
    }

    /**
     * Gets number of lines from memory line address bits.
     * @return Number of lines.
     */
    public int getNLines()
    {
        return 1 << this.lineAddressNBits;
    }

    /**
     * Current pixel index used for read and write commands.
     * @return Current pixel index.
     */
    public int getCurrentPixelIndex()
    {
        return this.currentPixelIndex;
    }

    /**
     * Increments pixel index, for internal use when there's auto-increment set.
     * @param indexStep Index increment step.
     */
    public void autoIncrementCurrentPixelIndex (int indexStep)
    {   
        if (this.autoIncrement)
        {
            this.currentPixelIndex += indexStep;
            // The index wraps to 0, not modulo, once it reaches the word count. With 8192 words
            // and a step of 16, index 8180 moves to 0 rather than to 4. Nothing changes when
            // auto-increment is off.
            if (this.currentPixelIndex >= this.addressableData.getNumberOfWords())
                this.currentPixelIndex = 0;
        }
    }

    /**
     * Gets pixel line number for current pixel index.
     * @return Current pixel line number.
     */
    public int getCurrentPixelLine()
    {
        return this.currentPixelIndex / getNColumns();
    }

    /**
     * Gets pixel column number for current pixel index.
     * @return Current pixel column number.
     */
    public int getCurrentPixelColumn()
    {
        return this.currentPixelIndex % getNColumns();
    }

    /**
     * Module's screen window width.
     * @return Module's screen window width.
     */
    public int getWindowScreenWidth()
    {
        return this.windowScreenWidthPixels;
    }

    /**
     * Module's screen window height.
     * @return Module's screen window height.
     */
    public int getWindowScreenHeight()
    {
        return this.windowScreenHeightixels;
    }

    /**
     * Gets pen color alpha component (ARGB format).
     * Alpha is the quantification of how transparent a color is.
     * @return Pen color alpha component.
     */
    public int getPenAlphaComponent()
    {
        // Alpha sits in the highest component slot. With n = 4, pen 0xFF00 gives (0xFF00 >>> 12) &
        // 0xF = 0xF, and red gives (0xFF00 >>> 8) & 0xF = 0xF.
        return (this.defaultPenColor >>> 3 * this.colorComponentNBits) & this.maxColorComponentValue;
    }

    /**
     * Gets pen color red component (ARGB format).
     * @return Current pen color red component.
     */
    public int getPenRedComponent()
    {
        return (this.defaultPenColor >>> 2 * this.colorComponentNBits) & this.maxColorComponentValue;
    }

    /**
     * Gets pen color green component (ARGB format).
     * @return Current pen color green component.
     */
    public int getPenGreenComponent()
    {
        return (this.defaultPenColor >>> this.colorComponentNBits) & this.maxColorComponentValue;
    }

    /**
     * Gets pen color blue component (ARGB format).
     * @return Current pen color blue component.
     */
    public int getPenBlueComponent()
    {
        return this.defaultPenColor & this.maxColorComponentValue;
    }

    /**
     * Gets pen color.
     * @return Pen color (ARGB format).
     */
    public int getDefaultPenColor()
    {
        return this.defaultPenColor;
    }

    /**
     * Gets a color in ARGB format, with the module's number of bits per component, from a 32 bit sRGB Color object.
     * ARGB format is described in {@code BufferedImage.TYPE_INT_ARGB}, sRGB model is present in {@code ColorSpace.CS_sRGB}
     * and {@code Color.getRGB()} method returns a color in {@code ColorModel.getRGBdefault()}
     * @param color32sRGB Color object to convert.
     * @return Return color in ARGB format.
     */
    public int getARGBFrom32BitColorObject(Color color32sRGB)
    {
        int colorValue = color32sRGB.getRGB(); // this is 0xAARRGGBB (32 bit/sRGB)
        // Keeps the top colorComponentNBits of each 8-bit channel and packs them with alpha
        // highest. The subtraction binds before the shift, so this is colorValue >>> (32 - n). For
        // 16-bit words (n = 4, mask 0xF), Color.RED gives 0xFFFF0000, which becomes 0xF000 |
        // 0x0F00 | 0 | 0 = 0xFF00.
        return ((((colorValue >>> 32 - this.colorComponentNBits) & this.maxColorComponentValue) << 3 * this.colorComponentNBits)
              | (((colorValue >>> 24 - this.colorComponentNBits) & this.maxColorComponentValue) << 2 * this.colorComponentNBits)
              | (((colorValue >>> 16 - this.colorComponentNBits) & this.maxColorComponentValue) << this.colorComponentNBits)
              | ((colorValue >>> 8 - this.colorComponentNBits) & this.maxColorComponentValue));
    }

    /**
     * Gets a color in ARGB format, with the module's number of bits per component, from 8-bit components.
     * @param alpha8Bit 8-bit value for alpha component of 32 bit color.
     * @param red8Bit 8-bit value for red component of 32 bit color.
     * @param green8Bit 8-bit value for green component of 32 bit color.
     * @param blue8Bit 8-bit value for blue component of 32 bit color.
     * @return Return color in ARGB format.
     */
    public int getARGBFrom8BitComponents(int alpha8Bit, int red8Bit, int green8Bit, int blue8Bit)
    {
        // Each 8-bit component is shifted right by (8 - n) to keep its top n bits. With n = 4,
        // 0xFF gives 0xF and 0x80 gives 0x8. Inputs above 0xFF still pass through the mask, so
        // only bits (8 - n) to 7 count.
        return ((((alpha8Bit >>> 8 - this.colorComponentNBits) & this.maxColorComponentValue) << 3 * this.colorComponentNBits)
                      | (((red8Bit >>> 8 - this.colorComponentNBits) & this.maxColorComponentValue) << 2 * this.colorComponentNBits)
                      | (((green8Bit >>> 8 - this.colorComponentNBits) & this.maxColorComponentValue) << this.colorComponentNBits)
                      | ((blue8Bit >>> 8 - this.colorComponentNBits) & this.maxColorComponentValue));
    }

    /**
     * Gets a 32 bit sRGB color value from a color in ARGB format with the module's number of bits per component.
     * ARGB format is described in {@code BufferedImage.TYPE_INT_ARGB}, sRGB model is present in {@code ColorSpace.CS_sRGB}
     * and {@code Color.getRGB()} method returns a color in {@code ColorModel.getRGBdefault()}.
     * @param colorARGB color in ARGB format.
     * @return Return color value in 32-bit sRGB.
     */
    public int get32sRGBColor(int colorARGB)
    {
        // This is the inverse of getARGBFrom32BitColorObject, placing each component at the top of
        // its 8-bit channel. The low bits are left at zero, so with n = 4, 0xFF00 becomes
        // 0xF0F00000 and not 0xFFFF0000. A round trip keeps only the top n bits of each channel.
        return ((((colorARGB >>> 3 * this.colorComponentNBits) & this.maxColorComponentValue) << 32 - this.colorComponentNBits)
            | (((colorARGB >>> 2 * this.colorComponentNBits) & this.maxColorComponentValue) << 24 - this.colorComponentNBits)
            | (((colorARGB >>> this.colorComponentNBits) & this.maxColorComponentValue) << 16 - this.colorComponentNBits)
            | ((colorARGB & this.maxColorComponentValue) << 8 - this.colorComponentNBits));
    }

    /**
     * Gets the number of bits used for color components.
     * @return Number of bits used for color components.
     */
    public int getColorComponentNBits()
    {
        return this.colorComponentNBits;
    }

     /**
     * Gets the maximum possible color component value.
     * @return Maximum possible color component value.
     */
    public int getMaxColorComponentValue()
    {
        return this.maxColorComponentValue;
    }

    @Override
    public void changeElementNBits(int nBits)
    {
        // The superclass is updated first, so getElementNBits() in the recomputation below returns
        // the new width. Because log2floor rounds down, a 24-bit word gets 4-bit components, as a
        // 16-bit word does.
        super.changeElementNBits(nBits);
        this.addressableData.changeElementNBits(nBits);
        this.addressableControl.changeElementNBits(nBits);
        // Calculate number of bits used for color component
        this.colorComponentNBits = 1 << Globals.log2floor(getElementNBits()) - 2;
        // Calculate maximum possible value of a color component
        this.maxColorComponentValue = (1 << this.colorComponentNBits) - 1;
    }

    /**
     * Gets image file path if an array of file paths was defined.
     *
     * @param index Index in array of file paths.
     * @return Path of image file represented by index, or null if index is invalid or no image data was defined.
     */
    public String getImagePath(int index)
    {
        if (this.imageFilePathsArray == null)
            return null;
        // A missing array and an out-of-range index both give null. This includes -1, which means
        // no selection.
        return (index < 0 || index >= this.imageFilePathsArray.length) ? null : this.imageFilePathsArray[index];
    }

    /**
     * Gets background image file path.
     *
     * @return Background Image file path, if a selected  background img was defined, otherwise null.
     */
    public String getBackgroundImagePath()
    {
        return getImagePath(this.selectedBackgroundImageIndex);
    }

    /**
     * Gets foreground image file path.
     *
     * @return Foreground Image file path, if a selected foreground img was defined, otherwise null.
     */
    public String getForegroundImagePath()
    {
        return getImagePath(this.selectedForegroundImageIndex);
    }

    /**
     * Gets image file path name/names.
     * @return Image file path name/names.
     */
    public String[] getImageFilePaths()
    {
        return this.imageFilePathsArray;
    }

    /**
     * Number of background images that were defined (it may be zero if no file path was defined).
     * @return Number of background images.
     */
    public int getNumberOfBackgroundImages()
    {
        return (this.imageFilePathsArray == null) ? 0 : this.imageFilePathsArray.length;
    }

    /**
     * Background image index.
     *
     * @return Background image index (-1 if no image is selected). 
     */
    public int getBackgroundImageIndex()
    {
        // The method returns -1 whenever no images are defined, even if a stale index is still
        // stored.
        if (this.imageFilePathsArray == null)
            return -1;
        return this.selectedBackgroundImageIndex;
    }

    /**
     * Sets background image when a valid background image index is passed, otherwise no background image is selected.
     *
     * @param index Background image file index in array of files.
     */
    public void setBackgroundImageIndex(int index)
    {
        if ((this.imageFilePathsArray != null) && (index >= 0) && (index < this.imageFilePathsArray.length))
            this.selectedBackgroundImageIndex = index;
        else
            this.selectedBackgroundImageIndex = -1;
        // The panel is touched only when the sim GUI exists. In design mode only the index
        // changes.
        if (getTrueSimGui() != null) // Only sets image on panel background if panel created
            getMediaPanel().showBackgroundImageFile(getBackgroundImagePath());
    }

    /**
     * Clears background image index.
     */
    public void clearBackgroundImageIndex()
    {
        this.selectedBackgroundImageIndex = -1;
        if (getTrueSimGui() != null) // Only clear image if panel was created
            getMediaPanel().clearBackgroundImage();
    }

    /**
     * Sets foreground image when a valid foreground image index is passed, otherwise no foreground image is selected.
     *
     * @param index Foreground image file index in array of files.
     */
    public void setForegroundImageIndex(int index)
    {
        if ((this.imageFilePathsArray != null) && (index >= 0) && (index < this.imageFilePathsArray.length))
            this.selectedForegroundImageIndex = index;
        else
            this.selectedForegroundImageIndex = -1;
        if (getTrueSimGui() != null) // Only sets image on panel foreground if panel created
            getMediaPanel().showForegroundImageFile(getForegroundImagePath());
    }

    /**
     * Clears foreground image index.
     */
    public void clearForegroundImageIndex()
    {
        this.selectedForegroundImageIndex = -1;
        if (getTrueSimGui() != null) // Only clear image if panel created
            getMediaPanel().clearForegroundImage();
    }

    /**
     * Number of Sounds Videos that were defined (it may be zero if none was defined).
     * @return Number of Sounds Videos to use.
     */
    public int getNumberOfSoundsVideos()
    {
        return (this.soundVideoSettingsArray == null) ? 0 : this.soundVideoSettingsArray.length;
    }

    /**
     * Index of current selected Sound/Video in sound array (Returned value will be -1 if no sound/video settings array exists).
     * @return Index of current selected sound Sound/Video in the array.
     */
    public int getSelectedSoundVideoIndex()
    {
        // The method returns -1 whenever no settings array exists, whatever index is stored.
        return (this.soundVideoSettingsArray == null) ? -1 : this.selectedSoundVideoIndex;
    }

    /**
     * Settings for current selected Sound/Video.
     * @return Settings for current selected Sound/Video.
     */
    public SoundVideoSettings getSelectedSoundVideoSettings()
    {
        return getSoundVideoSettings(this.selectedSoundVideoIndex);
    }

    /**
     * Gets sound/video settings selected by index number (from 0 to number of sounds/videos - 1).
     *
     * @param index Index of sound/video in {@link #getsoundVideoSettingsArray() array of settings}.
     * @return Settings for sound/video with given index, or null if sound/video settings not defined or sound/video index is invalid.
     */
    public SoundVideoSettings getSoundVideoSettings(int index)
    {
        if (this.soundVideoSettingsArray == null)
            return null;
        return (index < 0 || index >= this.soundVideoSettingsArray.length) ? null : this.soundVideoSettingsArray[index];
    }

    /**
     * Sets selected Sound/Video index in sound array; an invalid index (or no sound/video settings) sets it to -1.
     * Commands then operate with sound/video controlled
     * by corresponding {@link SoundVideoSettings} object in sound array with this number.
     * @param index number of defined Sound/Video's index that will be set as selected.
     */
    public void setSelectedSoundVideoIndex(int index)
    {
        // Any invalid index, or a missing array, leaves -1, so commands that act on the selection
        // then do nothing.
        if ((this.soundVideoSettingsArray != null) && (index >= 0) && (index < this.soundVideoSettingsArray.length))
        {
            this.selectedSoundVideoIndex = index;
            getMediaPanel().selectSoundVideoPanel(index); // selects corresponding panel
        }
        else
            this.selectedSoundVideoIndex = -1;
    }

    /**
     * Current Selected Sound/Video panel.
     * If no sound/video is selected returns null.
     *
     * @return Sound/Video panel of the selected sound/video or null if none is selected.
     */
    public SoundVideoPanel getSelectedSoundVideo()
    {
        // Only -1 is treated as no selection here. Other indexes are passed to the panel, which
        // returns the matching panel.
        return this.selectedSoundVideoIndex >= 0 ? getMediaPanel().selectSoundVideoPanel(this.selectedSoundVideoIndex) : null;
    }

     /**
     * Sound/video's settings array.
     * @return Sound/video's settings array.
     */
    public SoundVideoSettings[] getsoundVideoSettingsArray()
    {
        return this.soundVideoSettingsArray;
    }

     /**
      * Gets a deep copy of the sound/video settings array, with a new object for each setting element.
      * @return Sound/video's settings array copy, or null if no settings are defined.
      */
    public SoundVideoSettings[] getDeepCopyOfsoundVideoSettingsArray()
    {
        // Each element is copied with getDeepCopy(), so edits to the copy do not reach the
        // module's settings. A null array is returned as null.
        if (this.soundVideoSettingsArray != null)
        {
            SoundVideoSettings[] deepCopyArray = new SoundVideoSettings[this.soundVideoSettingsArray.length];
            for (int i = 0; i < this.soundVideoSettingsArray.length; i++)
               deepCopyArray[i] = this.soundVideoSettingsArray[i].getDeepCopy();
            return deepCopyArray;
        }
        return this.soundVideoSettingsArray;
    }

    /**
     * Clears a Pixel screen whose number in range is passed, and selects it.
     * When successful sets pixel index back to 0.
     * @param pixelScreenIndex Number of pixel screen that will be cleared.
     */
    public void clearPixelScreen(int pixelScreenIndex)
    {
         if ((pixelScreenIndex >= 0) && (pixelScreenIndex < this.addressableData.getNumberOfPixelScreens()))
         {
             // The screen is selected before it is cleared, which also refreshes the pixel memory
             // window. For an invalid index, nothing changes, including currentPixelIndex.
             setSelectedPixelScreenIndex(pixelScreenIndex);
             this.addressableData.clearMemory(pixelScreenIndex);
             if (getTrueSimGui() != null)
                 getMediaPanel().clearPixelScreenImage(pixelScreenIndex);
             this.currentPixelIndex = 0;
         }
    }

    /**
     * Clears all pixel screens and sets pixel index back to 0.
     */
    public synchronized void clearAllPixelScreens()
    {
        // This shares the module's lock with update(), so a bus update and a full clear never
        // interleave.
        this.addressableData.clearMemory();
        if (getTrueSimGui() != null)
            getMediaPanel().clearAllPixelScreenImages();
        this.currentPixelIndex = 0;
    }

    /**
     * Creates module control memory  read commands and installs them to memory.
     */
    public void createReadCommands()
    {
        //  Read commands
        this.addressableControl.setReadCommand(GET_SCREEN_WIDTH_COMMAND, () -> {
            return getNColumns();
        });
        this.addressableControl.setReadCommand(GET_SCREEN_HEIGHT_COMMAND, () -> {
            return getNLines();
        });
        this.addressableControl.setReadCommand(GET_SELECTED_PIXEL_SCREEN_COMMAND, () -> {
            return getSelectedPixelScreenIndex();
        });
        this.addressableControl.setReadCommand(IS_SELECTED_PIXEL_SCREEN_VISIBLE_COMMAND, () -> {
            // Read and write commands use separate tables, so the same number maps to different
            // actions on read and on write.
            return getMediaPanel().isPixelScreenVisible(getSelectedPixelScreenIndex()) ? 1 : 0;
        });
        this.addressableControl.setReadCommand(GET_PIXEL_LINE_COMMAND, () -> {
            return getCurrentPixelLine();
        });
        this.addressableControl.setReadCommand(GET_PIXEL_COLUMN_COMMAND, () -> {
            return getCurrentPixelColumn();
        });
        this.addressableControl.setReadCommand(GET_PIXEL_INDEX_COMMAND, () -> {
            return this.currentPixelIndex;
        });
        this.addressableControl.setReadCommand(GET_AUTO_INCREMENT_COMMAND, () -> {
            return this.autoIncrement ? 1 : 0;
        });
        this.addressableControl.setReadCommand(GET_CURRENT_PIXEL_COLOR_COMMAND, () -> {
            // The pixel is read before the increment, so the value returned belongs to the index
            // used by the command.
            int pixelColor = this.addressableData.getPixelIndexColor(getSelectedPixelScreenIndex(), this.currentPixelIndex);
            autoIncrementCurrentPixelIndex(1);
            return pixelColor;
        });
        this.addressableControl.setReadCommand(GET_PEN_COLOR_COMMAND, () -> {
            return getDefaultPenColor();
        });
        this.addressableControl.setReadCommand(GET_PIXEL_COLOR_STATUS_COMMAND, () -> {
            int pixelColor = this.addressableData.getPixelIndexColor(getSelectedPixelScreenIndex(), this.currentPixelIndex);
            autoIncrementCurrentPixelIndex(1);
            return (pixelColor == 0) ? 0 : 1;
        });
        this.addressableControl.setReadCommand(GET_WORD_PART_COLOR_STATUS_COMMAND, () -> {
            int wordPartValue = this.addressableData.getWordPartColorStatus(getSelectedPixelScreenIndex(),
                                    this.currentPixelIndex);
            // The index advances by the part's bit count, one status bit per pixel, so the next
            // read starts at the first pixel after this part.
            autoIncrementCurrentPixelIndex(this.addressableData.getWordPartNBits());
            return wordPartValue;
        });
        this.addressableControl.setReadCommand(GET_FULL_WORD_COLOR_STATUS_COMMAND, () -> {
            int wordValue = this.addressableData.getWordColorStatus(getSelectedPixelScreenIndex(), this.currentPixelIndex);
            // The index advances by a whole word's bit count, so successive reads walk the screen
            // one word of pixel status at a time.
            autoIncrementCurrentPixelIndex(this.addressableData.getWordNBits());
            return wordValue;
        });
        this.addressableControl.setReadCommand(GET_N_BACKGROUND_IMAGES_COMMAND, () -> {
            return getNumberOfBackgroundImages();
        });
        this.addressableControl.setReadCommand(GET_SELECTED_BACKGROUND_IMAGE_COMMAND, () -> {
            return getBackgroundImageIndex();
        });
        this.addressableControl.setReadCommand(GET_N_SOUNDS_VIDEOS_DEFINED_COMMAND, () -> {
            return getNumberOfSoundsVideos();
        });
        this.addressableControl.setReadCommand(GET_SELECTED_SOUND_VIDEO_COMMAND, () -> {
            return getSelectedSoundVideoIndex();
        });        
        this.addressableControl.setReadCommand(GET_VOLUME_COMMAND, () -> {
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo != null)
            {
                // The panel volume is a float from 0.0 to 1.0. For example, 0.456 becomes 46, and
                // the result is capped at 100.
                return Math.min(100, Math.round(soundVideo.getSoundVolume() * 100.0f));  // returns up to 100%
            }
            else
                return 0;
        });
        this.addressableControl.setReadCommand(GET_MUTE_STATUS_COMMAND, () -> {
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo != null)
                return soundVideo.isMute() ? 1 : 0;
            else
                return 0;
        }); 
        this.addressableControl.setReadCommand(GET_BRIGHTNESS_COMMAND, () -> {
            return getMediaPanel().getCurrentBrightness();
        }); 
        this.addressableControl.setReadCommand(GET_TRANSITION_COMMAND, () -> {
            return getMediaPanel().getCurrentFadePattern().getFadeNumber();
        }); 
        this.addressableControl.setReadCommand(GET_SOUND_VIDEO_STATUS_COMMAND, () -> {
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo != null)
                return soundVideo.getStatus().getStatusNumber();
            else
                return SoundVideoPanel.SoundVideoStatus.UNKNOWN.getStatusNumber();
        });
        this.addressableControl.setReadCommand(GET_N_SOUNDS_VIDEOS_PLAYING_COMMAND, () -> {
            return getMediaPanel().getNSoundsVideosPlaying();
        });
        this.addressableControl.setReadCommand(GET_PLAY_N_TIMES_COMMAND, () -> {
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo != null)
                return soundVideo.getCycleCount();
            else
                return 1;
        });
    }

    /**
     * Creates module control memory write commands and installs them to memory.
     */
    public void createWriteCommands()
    {   
        // Write commands
        this.addressableControl.setWriteCommand(CLEAR_PIXEL_SCREEN_COMMAND, (value) -> clearPixelScreen(value));
        this.addressableControl.setWriteCommand(CLEAR_PIXEL_SCREENS_ALL_COMMAND, (value) -> clearAllPixelScreens());
        this.addressableControl.setWriteCommand(SELECT_PIXEL_SCREEN_COMMAND, (value) -> setSelectedPixelScreenIndex(value));
        this.addressableControl.setWriteCommand(SHOW_PIXEL_SCREEN_COMMAND, (value) -> getMediaPanel ().showPixelScreen(value, true));
        this.addressableControl.setWriteCommand(HIDE_PIXEL_SCREEN_COMMAND, (value) -> getMediaPanel ().showPixelScreen(value, false));
        this.addressableControl.setWriteCommand(SET_PIXEL_LINE_COMMAND, (value) -> {
            // The current column is kept. With 128 columns and index 300 (column 44), value 5
            // gives 5 * 128 + 44 = 684. Out-of-range values leave the index unchanged.
            if ((value >= 0) && (value < getNLines()))
                this.currentPixelIndex = (value * getNColumns()) + getCurrentPixelColumn();
        });
        this.addressableControl.setWriteCommand(SET_PIXEL_COLUMN_COMMAND, (value) -> {
            if ((value >= 0) && (value < getNColumns()))
                this.currentPixelIndex = (getCurrentPixelLine() * getNColumns()) + value;
        });
        this.addressableControl.setWriteCommand(SET_PIXEL_INDEX_COMMAND, (value) -> {
            if ((value >= 0) && (value < getNLines() * getNColumns()))
               this.currentPixelIndex = value;
        });
        this.addressableControl.setWriteCommand(SET_AUTO_INCREMENT_COMMAND, (value) -> this.autoIncrement = value != 0);
        this.addressableControl.setWriteCommand(SET_CURRENT_PIXEL_COLOR_COMMAND, (value) -> {
            // The mask is built with a long shift, so a 32-bit element gives 0xFFFFFFFF. With an
            // int, 1 << 32 would be 1 and the mask would be 0. Bits above the element width are
            // dropped before storing.
            this.addressableData.setPixelIndexColor(getSelectedPixelScreenIndex(), this.currentPixelIndex,
                (int) (value & ((1L << this.getElementNBits()) - 1)));
            autoIncrementCurrentPixelIndex(1);
        });
        this.addressableControl.setWriteCommand(SET_PEN_COLOR_COMMAND, (value) -> {
            // The written value is stored as the pen color in the module's ARGB layout as it
            // stands, without component conversion. Only the element-width mask is applied.
            this.defaultPenColor = (int) (value & ((1L << this.getElementNBits()) - 1));
        });
        this.addressableControl.setWriteCommand(SET_PIXEL_WITH_PEN_COLOR_COMMAND, (value) -> {
            this.addressableData.setPixelIndexColor(getSelectedPixelScreenIndex(), this.currentPixelIndex,
                this.defaultPenColor);
            autoIncrementCurrentPixelIndex(1);
        });
        this.addressableControl.setWriteCommand(CLEAR_PIXEL_COLOR_COMMAND, (value) -> {
            this.addressableData.setPixelIndexColor(getSelectedPixelScreenIndex(),this.currentPixelIndex, 0);
            autoIncrementCurrentPixelIndex(1);
        });
        this.addressableControl.setWriteCommand(SET_PIXEL_COLOR_STATUS_COMMAND, (value) -> {
            this.addressableData.setPixelIndexColor(getSelectedPixelScreenIndex(),this.currentPixelIndex, 
                ((value & 0x1) == 0) ? 0: this.defaultPenColor);
            autoIncrementCurrentPixelIndex(1);
        });
        this.addressableControl.setWriteCommand(SET_WORD_PART_COLOR_STATUS_COMMAND, (value) -> {
            this.addressableData.setWordPartColorStatus(getSelectedPixelScreenIndex(),this.currentPixelIndex, value);
            autoIncrementCurrentPixelIndex(this.addressableData.getWordPartNBits());
        });
        this.addressableControl.setWriteCommand(SET_FULL_WORD_COLOR_STATUS_COMMAND, (value) -> {
            this.addressableData.setWordColorStatus(getSelectedPixelScreenIndex(),this.currentPixelIndex, value);
            autoIncrementCurrentPixelIndex(this.addressableData.getWordNBits());
        });
        this.addressableControl.setWriteCommand(DRAW_PIXEL_PATTERN_COMMAND, (value) -> {
            // The value is an index in declaration order of MediaPanel.PixelPatterns. Values out
            // of range leave the screen untouched.
            MediaPanel.PixelPatterns[] patternArray = MediaPanel.PixelPatterns.values();
            if ((value >= 0) && (value < patternArray.length))
            {
                // The panel draws with a 32-bit sRGB color, so the pen color is widened from the
                // module's component width first.
                getMediaPanel().drawPixelPattern(getSelectedPixelScreenIndex(), patternArray[value], false, get32sRGBColor(this.defaultPenColor));
            }
        });
         this.addressableControl.setWriteCommand(DRAW_PIXEL_PATTERN_GRADIENT_COMMAND, (value) -> {
            MediaPanel.PixelPatterns[] patternArray = MediaPanel.PixelPatterns.values();
            if ((value >= 0) && (value < patternArray.length))
                getMediaPanel().drawPixelPattern(getSelectedPixelScreenIndex(), patternArray[value], true, get32sRGBColor(this.defaultPenColor) );
        });
        this.addressableControl.setWriteCommand(CLEAR_BACKGROUND_IMAGE_COMMAND, (value) -> clearBackgroundImageIndex());
        this.addressableControl.setWriteCommand(SELECT_BACKGROUND_IMAGE_COMMAND, (value) -> setBackgroundImageIndex(value));
        this.addressableControl.setWriteCommand(CLEAR_FOREGROUND_IMAGE_COMMAND, (value) -> clearForegroundImageIndex());
        this.addressableControl.setWriteCommand(SELECT_FOREGROUND_IMAGE_COMMAND, (value) -> setForegroundImageIndex(value));
        this.addressableControl.setWriteCommand(SELECT_SOUND_VIDEO_COMMAND, (value) -> setSelectedSoundVideoIndex(value));
        this.addressableControl.setWriteCommand(SET_VOLUME_COMMAND, (value) -> {
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo != null && value >= 0 && value <= 100)
            {
                // Float division maps 0 to 100 onto 0.0 to 1.0, so 50 gives 0.5. Values outside 0
                // to 100 are ignored.
                soundVideo.setSoundVolume (value / 100.0f); // volume property takes values from 0.0 to 1.0,  float division
            }
        }); 
        this.addressableControl.setWriteCommand(MUTE_COMMAND, (value) -> {
            // Selecting first means an invalid index deselects the current sound/video, leaving
            // the index at -1. The null check below then skips the mute. The same applies to the
            // play, pause, resume and stop commands.
            setSelectedSoundVideoIndex(value);
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo != null)
            {
                soundVideo.setMute(true);
            }
        }); 
        this.addressableControl.setWriteCommand(UNMUTE_COMMAND, (value) -> {
            setSelectedSoundVideoIndex(value);
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo != null)
            {
                soundVideo.setMute(false);
            }
        });
        this.addressableControl.setWriteCommand(MUTE_ALL_COMMAND, (value) -> {
            getMediaPanel().setMuteStatusAll(true);
        });    
        this.addressableControl.setWriteCommand(UNMUTE_ALL_COMMAND, (value) -> {
            getMediaPanel().setMuteStatusAll(false);
        });    
        this.addressableControl.setWriteCommand(SET_BRIGHTNESS_COMMAND, (value) -> {
            getMediaPanel().setCurrentBrightness(value);
        });
        this.addressableControl.setWriteCommand(SET_TRANSITION_COMMAND, (value) -> {
            MediaPanel.FadePatterns[] patternArray = MediaPanel.FadePatterns.values();
            // The value indexes the enum's declaration order. Negative values or values past the
            // last constant are ignored.
            if ((value >= 0) && (value < patternArray.length))
                        getMediaPanel().setCurrentFadePattern(patternArray[value]);
        }); 
        this.addressableControl.setWriteCommand(SET_PLAY_N_TIMES_COMMAND, (value) -> {
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo != null)
            {
                // Negative counts are ignored, and 0 is accepted.
                if (value >= 0)
                    soundVideo.setCycleCount(value);
            }
        });        
        this.addressableControl.setWriteCommand(PLAY_COMMAND, (value) -> {
            setSelectedSoundVideoIndex(value);
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo!= null)
                getMediaPanel().startPlaying(value);
        });
        this.addressableControl.setWriteCommand(PLAY_LOOP_COMMAND, (value) -> {
            setSelectedSoundVideoIndex(value);
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo!= null)
            {
                // This command differs from PLAY only in setting the cycle count to 0 first and in
                // starting playback through Platform.runLater on the JavaFX application thread.
                soundVideo.setCycleCount(0);
                Platform.runLater(() -> getMediaPanel().startPlaying(value));
            }
        });
        this.addressableControl.setWriteCommand(PAUSE_COMMAND, (value) -> {
            setSelectedSoundVideoIndex(value);
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo!= null)
            {
                getMediaPanel().pausePlaying(value);
            }

        });
        this.addressableControl.setWriteCommand(RESUME_COMMAND, (value) -> {
            setSelectedSoundVideoIndex(value);
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo!= null)
            {
                getMediaPanel().resumePlaying(value);
            }
        });  
        this.addressableControl.setWriteCommand(PAUSE_ALL_COMMAND, (value) -> {
            getMediaPanel().pausePlayingAll();
        });
        this.addressableControl.setWriteCommand(RESUME_ALL_COMMAND, (value) -> {
            getMediaPanel().resumePlayingAll();
        });
        this.addressableControl.setWriteCommand(STOP_COMMAND, (value) -> {
            setSelectedSoundVideoIndex(value);
            SoundVideoPanel soundVideo = getSelectedSoundVideo();
            if (soundVideo!= null)
                getMediaPanel().stopPlaying(value);
        });
        this.addressableControl.setWriteCommand(STOP_ALL_COMMAND, (value) -> {
            getMediaPanel().stopPlayingAll();
        });
    }
    
    @Override
    public synchronized void update() throws SException
    {
        // This is synchronized with clearAllPixelScreens(), so bus traffic is handled while no
        // full clear is running.
        this.busInterface.updateBus();
    }
}
