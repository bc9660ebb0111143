package quasaNex;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Globals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import media.MediaPanel;
import media.RangeSlider;
import media.SoundVideoPanel;
import media.SoundVideoSettings;

import modules.ModuleMediaCenter;

import cynoTor.DropTargetStringsFiles;

@SuppressWarnings({ "CodeBlock2Expr", "FieldCanBeLocal", "ResultOfMethodCallIgnored" })
public class ConfGuiMediaCenter extends ConfGuiModule {
    /** The maximum number of address bits that cannot be exceeded for the columns of a MediaCenter module */
    protected static final int MAX_NUMBER_COLUMN_ADDRESS_BITS = 11;
    /** The maximum number of address bits that cannot be exceeded for the lines of a MediaCenter module */
    protected static final int MAX_NUMBER_LINE_ADDRESS_BITS = 10;
    /** The maximum width screen size in pixels that cannot be exceeded */
    protected static final int MAX_WINDOW_SCREEN_WIDTH_PIXELS = 2048;
    /** The maximum height screen size in pixels that cannot be exceeded */
    protected static final int MAX_WINDOW_SCREEN_HEIGHT_PIXELS = 1024;
    /** The fixed width that is set to the paths lists regardless of the size of the display */
    protected static final int MEDIA_PATH_LIST_WIDTH_PIXELS = 350;
    /** The sample media window width with normal scale to be placed at the media configuration panel */
    protected static final int SAMPLE_MEDIA_WIDTH_PIXELS = realSize(350);
    /** The sample media window height with normal scale to be placed at the media configuration panel */
    protected static final int SAMPLE_MEDIA_HEIGHT_PIXELS = realSize(175);
    /** The number of visible image file paths at the image list panel */
    protected static final int NUMBER_OF_VISIBLE_IMAGE_PATHS = 8;
    /** The maximum number of image file paths that cannot be exceeded */
    protected static final int MAX_NUMBER_OF_IMAGE_PATHS = 32;
    /** The number of visible sound and video file paths at the sound and video list panel */
    protected static final int NUMBER_OF_VISIBLE_SOUND_VIDEO_PATHS = 8;
    /** The maximum number of sound and video file paths that cannot be exceeded */
    protected static final int MAX_NUMBER_OF_SOUND_VIDEO_PATHS = 32;
    /** The message that is displayed when no video file is selected to be shown in the selected sound video player panel */
    protected static final String NO_VIDEO_SELECTED = "No video selected";
    /** The valid sound and video file extensions */
    protected static final String[] SOUND_VIDEO_FILE_EXTENSIONS = { "aif", "aiff", "mp3", "wav", "mp4", "m4a", "m4v" };

    /** The panel with the components that enable to configure media */
    protected DynamicGroupLayoutPanel mediaPanel;
    /** The panel with the components that enable to configure the default pixel color */
    protected DynamicGroupLayoutPanel defaultPixelColorGroup;
    /** The panel with the components that enable to select the color as a combination of RGB color component sliders */
    protected DynamicGroupLayoutPanel slidersGroup;
    /** The slider of the alpha transparency component of the default pen color */
    protected JSlider alphaSlider;
    /** The slider of the red color component of the default pen color */
    protected JSlider redSlider;
    /** The slider of the green color component of the default pen color */
    protected JSlider greenSlider;
    /** The slider of the blue color component of the default pen color */
    protected JSlider blueSlider;
    /** The label with the alpha slider value */
    protected JLabel alphaLabel;
    /** The label with the red color slider value */
    protected JLabel redLabel;
    /** The label with the green color slider value */
    protected JLabel greenLabel;
    /** The label with the blue color slider value */
    protected JLabel blueLabel;
    /** The label with the pen color given in hexadecimal */
    protected JLabel penColorARGBLabel;
    /** The label with the number of bits in each color component */
    protected JLabel colorComponentNBitsLabel;
    /** The panel with a sample pixel in the pen color */
    protected JPanel samplePixel;
    /** The number of bits in each RGBA color component value */
    protected int colorComponentNBits;
    /** The maximum value of each RGBA color component value */
    protected int maxColorComponentValue;
    /** The panel with the components that enable to configure the column and line resolutions of the pixel screens */
    protected DynamicGroupLayoutPanel resolutionGroup;
    /** The combo of the current selected number of columns */
    protected JComboBox<Integer> numberOfColumnsComboBox;
    /** The combo of the current selected number of lines */
    protected JComboBox<Integer> numberOfLinesComboBox;
    /** The combo of the current selected display width in pixels */
    protected JComboBox<Integer> mediaWindowWidthComboBox;
    /** The combo of the current selected display height in pixels */
    protected JComboBox<Integer> mediaWindowHeightComboBox;
    /** The panel with the components that enable to configure the background images */
    protected DynamicGroupLayoutPanel imagesGroup;
    /** The sample image viewer panel of the background image selected */
    protected MediaPanel selectedImageViewerPanel;
    /** The toolbar panel with the buttons to control paths of background images */
    protected DynamicGroupLayoutPanel imageToolbarGroup;
    /** The button to add one image file path to the list of background images */
    protected JButton addImageButton;
    /** The button to delete one image file path from the list of background images */
    protected JButton deleteImageButton;
    /** The button to move up the selected image file path */
    protected JButton upImageButton;
    /** The button to move down the selected image file path */
    protected JButton downImageButton;
    /** The label preceding the combo that indicates the number of pixel screens that one image supports */
    protected JLabel numberOfPixelScreensTextLabel;
    /** The combo that indicates the number of pixel screens that one image supports */
    protected JComboBox<Integer> numberOfPixelScreensComboBox;
    /** The information panel of the number, file format and resolution of the image */
    protected DynamicGroupLayoutPanel imageInfoGroup;
    /** The text label of the format or extension of the image selected */
    protected JLabel imageFormatTextLabel;
    /** The label containing the format or extension of the image selected */
    protected JLabel imageFileExtensionLabel;
    /** The text label of the number assigned to the image selected (based on its position in the list) */
    protected JLabel imageNumberTextLabel;
    /** The label containing the number assigned to the image selected (based on its position in the list) */
    protected JLabel imageNumberLabel;
    /** The panel with the width and height pixel resolution of the image */
    protected DynamicGroupLayoutPanel imageResolutionGroup;
    /** The text label of the width and height pixel resolution of the image selected */
    protected JLabel imageResolutionTextLabel;
    /** The label containing the pixel width of the image selected */
    protected JLabel imageWidthLabel;
    /** The label containing the pixel height of the image selected */
    protected JLabel imageHeightLabel;
    /** The text label of the brightness control of all images and videos */
    protected JLabel brightnessTextLabel;
    /** The brightness control slider of all images and videos */
    protected JSlider brightnessSlider;
    /** The brightness control value in percentage of all images and videos */
    protected JLabel brightnessLabel;
    /** The percentage unit following the brightness control value */
    protected JLabel brightnessPercentageTextLabel;
    /** The combo of the media fade pattern to be applied when changing to the next sound, video or image */
    protected JComboBox<MediaPanel.FadePatterns> fadePatternComboBox;
    /** The text label preceding the pixel pattern combo */
    protected JLabel pixelPatternTextLabel;
    /** The combo that selects a test pixel pattern to be displayed for adjustments */
    protected JComboBox<MediaPanel.PixelPatterns> pixelPatternComboBox;
    /** The checkbox to activate a gradient in the pixel pattern */
    protected JCheckBox gradientCheckBox;
    /** The text label of the gradient in the pixel pattern */
    protected JLabel gradientTextLabel;
    /** The list with the paths to the image files defined */
    protected JList<String> imageFilePathsList;
    /** The scroll pane with the image file paths list */
    protected JScrollPane imageFilePathsScrollPane;
    /** The model of the image file paths list with the image file paths defined */
    protected DefaultListModel<String> imageFilePathsListModel;
    /** The index of the selected image file path */
    protected int selectedImageFilePathIndex;
    /** The current directory of the selected image file path */
    protected String selectedImageDirectoryPath;
    /** The panel with the components that enable to configure the background sounds and videos */
    protected DynamicGroupLayoutPanel soundsVideosGroup;
    /** The panel with the screen of the sound player and the volume control */
    protected DynamicGroupLayoutPanel screenAndVolumeGroup;
    /** The panel with the components that enable to configure the background sounds and videos volume */
    protected DynamicGroupLayoutPanel volumeGroup;
    /** The text label of the sound volume control */
    protected JLabel soundVolumeTextLabel;
    /** The volume control of the selected background sound */
    protected JSlider soundVolumeSlider;
    /** The sound volume control value in percentage */
    protected JLabel soundVolumeLabel;
    /** The percentage unit following the sound volume control value */
    protected JLabel soundPercentageTextLabel;
    /** The checkbox to mute the selected background sound */
    protected JCheckBox muteSoundCheckBox;
    /** The text label of the mute sound checkbox */
    protected JLabel soundMuteTextLabel;
    /** The toolbar panel with the buttons to control paths of background sounds and videos */
    protected DynamicGroupLayoutPanel soundVideoToolbarGroup;
    /** The button to add one sound or video file path to the list of background media files */
    protected JButton addSoundVideoButton;
    /** The button to delete one sound or video file path from the list of background media files */
    protected JButton deleteSoundVideoButton;
    /** The button to move up the selected sound file path */
    protected JButton upSoundVideoButton;
    /** The button to move down the selected sound file path */
    protected JButton downSoundVideoButton;
    /** The number, checkbox and text label of the following sound or video clip */
    protected DynamicGroupLayoutPanel soundVideoNumberClipGroup;
    /** The text label of the number assigned to the sound or video selected (based on its position in the list) */
    protected JLabel soundVideoNumberTextLabel;
    /** The label containing the number assigned to the sound or video selected (based on its position in the list) */
    protected JLabel soundVideoNumberLabel;
    /** The checkbox to play the selected sound or video file as a clip */
    protected JCheckBox asSoundClipCheckBox;
    /** The text label following the as sound clip checkbox */
    protected JLabel asSoundClipTextLabel;
    /** The button to play or stop playing the selected sound or video file */
    protected JButton playStopSoundVideoButton;
    /** The button to pause or resume playing the selected sound or video file */
    protected JButton pauseResumeSoundVideoButton;
    /** Player status and audio format panel */
    protected DynamicGroupLayoutPanel soundVideoStatusFormatGroup;
    /** The label of the player status of the selected sound or video file */
    protected JLabel playerStatusLabel;
    /** The text label of the player status label */
    protected JLabel playerStatusTextLabel;
    /** The text label of the format or extension of the sound or video selected */
    protected JLabel soundVideoFormatTextLabel;
    /** The label containing the format or extension of the sound or video selected */
    protected JLabel soundVideoFileExtensionLabel;
    /** The panel with the width and height pixel resolution of the video selected */
    protected DynamicGroupLayoutPanel videoResolutionGroup;
    /** The text label of the width and height resolution of the video selected */
    protected JLabel videoResolutionTextLabel;
    /** The label containing the pixel width of the video selected */
    protected JLabel videoWidthLabel;
    /** The label containing the pixel height of the video selected */
    protected JLabel videoHeightLabel;
    /** The label to specify that a media file has only audio */
    protected JLabel audioOnlyLabel;
    /** The range slider to select the playing time range of the selected sound or video */
    protected RangeSlider soundVideoRangeSlider;
    /** True if the soundVideoRangeSlider ranges should not change in its change listener */
    protected boolean preventRangeSliderFromChangingSettings;
    /** The panel with the starting/stopping time range of the selected sound or video */
    protected DynamicGroupLayoutPanel soundVideoRangeTimeGroup;
    /** The starting time of the range of the selected sound or video */
    protected JLabel soundVideoStartTimeLabel;
    /** The stopping time of the range of the selected sound or video */
    protected JLabel soundVideoStopTimeLabel;
    /** The slider of the current time of the selected sound or video */
    protected JSlider soundVideoCurrentTimeSlider;
    /** The panel with the current time and the duration of the selected sound or video */
    protected DynamicGroupLayoutPanel soundVideoCurrentTimeGroup;
    /** The current play time of the selected sound or video */
    protected JLabel soundVideoCurrentTimeLabel;
    /** The duration of the selected sound or video */
    protected JLabel soundVideoDurationLabel;
    /** The list with the sound and video files defined */
    protected JList<SoundVideoSettings> soundsVideosList;
    /** The scroll pane with the sound and video paths list */
    protected JScrollPane soundsVideosScrollPane;
    /** The model of the sound and video paths list with the sound and video file paths defined */
    protected DefaultListModel<SoundVideoSettings> soundsVideosListModel;
    /** The index of the selected sound or video */
    protected int selectedSoundVideoIndex;
    /** The current directory of the selected sound or video */
    protected String selectedSoundVideoDirectoryPath;
    /** The sample media panel of the sound or video selected */
    protected MediaPanel selectedSoundVideoViewerPanel;
    /** The sound and video media player panel that contains the selected sound or video media player */
    protected SoundVideoPanel selectedSoundVideoPanel = null;
    /** Set to false while the selected sound or video time slider is being dragged to indicate not to update the slider */
    protected boolean updateSoundVideoCurrentTimeSlider;

    /**
     * ConfGuiMediaCenter constructor
     *
     * @param module The media center module to be configured with this configuration GUI
     *
     */
    public ConfGuiMediaCenter(ModuleMediaCenter module) {
        super(module);
    }

    /**
     * Gets the media center module to be configured with this configuration GUI
     *
     * @return The media center module to be configured with this configuration GUI
     *
     */
    @Override
    public ModuleMediaCenter getBaseModule() {
        return (ModuleMediaCenter)super.getBaseModule();
    }

    /**
     * Sets the media center components editors
     */
    @Override
    protected void initComponents() {
        super.initComponents();

        mediaPanel = new DynamicGroupLayoutPanel(false, false);

        colorComponentNBits = getBaseModule().getColorComponentNBits();
        maxColorComponentValue = getBaseModule().getMaxColorComponentValue();

        initDefaultPixelColorGroup();
        mediaPanel.addComponent(defaultPixelColorGroup);

        initResolutionGroup();
        mediaPanel.addComponent(resolutionGroup);

        mediaPanel.gotoNextLine();
        initImagesGroup();
        mediaPanel.addComponent(imagesGroup);

        initSoundsVideosGroup();
        mediaPanel.addComponent(soundsVideosGroup);

        getContentPane().add(mediaPanel, BorderLayout.EAST);
    }

    /**
     * Creates all the controls to set the default pen color and initializes the components
     */
    protected void initDefaultPixelColorGroup() {
        defaultPixelColorGroup = new DynamicGroupLayoutPanel(false, true, "Default pen color");

        slidersGroup = new DynamicGroupLayoutPanel(false, true, false);

        alphaSlider = new JSlider(0, maxColorComponentValue, maxColorComponentValue);
        alphaSlider.addChangeListener(e -> {
            refreshColorLabelsAndSamplePixel();
            checkChanges();
        });

        redSlider = new JSlider(0, maxColorComponentValue, maxColorComponentValue);
        redSlider.addChangeListener(e -> {
            refreshColorLabelsAndSamplePixel();
            checkChanges();
        });

        greenSlider = new JSlider(0, maxColorComponentValue, 0);
        greenSlider.addChangeListener(e -> {
            refreshColorLabelsAndSamplePixel();
            checkChanges();
        });

        blueSlider = new JSlider(0, maxColorComponentValue, 0);
        blueSlider.addChangeListener(e -> {
            refreshColorLabelsAndSamplePixel();
            checkChanges();
        });

        alphaLabel = new JLabel();
        redLabel = new JLabel();
        greenLabel = new JLabel();
        blueLabel = new JLabel();
        alphaLabel.setForeground(Color.BLACK);
        alphaLabel.setOpaque(true);
        redLabel.setForeground(Color.RED);
        redLabel.setOpaque(true);
        greenLabel.setForeground(new Color(0, 150, 0));
        greenLabel.setOpaque(true);
        blueLabel.setForeground(Color.BLUE);
        blueLabel.setOpaque(true);

        slidersGroup.addComponent(alphaSlider);
        slidersGroup.addComponent(alphaLabel);
        slidersGroup.gotoNextLine(5);
        slidersGroup.addComponent(redSlider);
        slidersGroup.addComponent(redLabel);
        slidersGroup.gotoNextLine(5);
        slidersGroup.addComponent(greenSlider);
        slidersGroup.addComponent(greenLabel);
        slidersGroup.gotoNextLine(5);
        slidersGroup.addComponent(blueSlider);
        slidersGroup.addComponent(blueLabel);

        slidersGroup.gotoNextLine();
        slidersGroup.addLabel("ARGB Color:");
        penColorARGBLabel = new JLabel();
        slidersGroup.addComponent(penColorARGBLabel);
        slidersGroup.addHorizontalGap(2);
        slidersGroup.addLabel("H");
        slidersGroup.addHorizontalGap(20);
        slidersGroup.addLabel("(");
        slidersGroup.addHorizontalGap(0);
        colorComponentNBitsLabel = new JLabel("4");
        slidersGroup.addComponent(colorComponentNBitsLabel);
        slidersGroup.addLabel("bits in each color component)");

        defaultPixelColorGroup.addComponent(slidersGroup);

        samplePixel = new TransparentPanel();
        samplePixel.setPreferredSize(new RealDimension(30,30));
        samplePixel.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        defaultPixelColorGroup.addHorizontalGap(15);
        defaultPixelColorGroup.addComponent(samplePixel);
    }

    /**
     * Creates all the controls to set the number of columns and lines of the pixel screens and the media window size and
     * initializes the components
     */
    protected void initResolutionGroup() {
        resolutionGroup = new DynamicGroupLayoutPanel(false, true, "Resolutions");

        numberOfColumnsComboBox = getNewCenteredComboBox(getNumberOfColumnsIntegerArray());
        numberOfColumnsComboBox.addActionListener(e -> {
            selectedImageViewerPanel.updatePixelScreensSize(getSelectedNumberOfColumns(), getSelectedNumberOfLines());
            selectedSoundVideoViewerPanel.updatePixelScreensSize(getSelectedNumberOfColumns(), getSelectedNumberOfLines());
            updatePixelPattern();
            checkChanges();
        });

        numberOfLinesComboBox = getNewCenteredComboBox(getNumberOfLinesIntegerArray());
        numberOfLinesComboBox.addActionListener(e -> {
            selectedImageViewerPanel.updatePixelScreensSize(getSelectedNumberOfColumns(), getSelectedNumberOfLines());
            selectedSoundVideoViewerPanel.updatePixelScreensSize(getSelectedNumberOfColumns(), getSelectedNumberOfLines());
            updatePixelPattern();
            checkChanges();
        });

        resolutionGroup.addLabel("Pixel screens (Width x Height):");
        resolutionGroup.addComponent(numberOfColumnsComboBox);
        resolutionGroup.addHorizontalGap(5);
        resolutionGroup.addLabel("x");
        resolutionGroup.addHorizontalGap(5);
        resolutionGroup.addComponent(numberOfLinesComboBox);
        resolutionGroup.addHorizontalGap(5);
        resolutionGroup.addLabel("pixels");

        mediaWindowWidthComboBox = getNewCenteredComboBox(getWindowWidthIntegerArray());
        mediaWindowWidthComboBox.addActionListener(e -> {
            Dimension newDimension = new RealDimension(getSelectedMediaWindowWidth(), getSelectedMediaWindowHeight());
            selectedImageViewerPanel.updateSize(newDimension, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
            selectedSoundVideoViewerPanel.updateSize(newDimension, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
            checkChanges();
        });

        mediaWindowHeightComboBox = getNewCenteredComboBox(getWindowHeightIntegerArray());
        mediaWindowHeightComboBox.addActionListener(e -> {
            Dimension newDimension = new RealDimension(getSelectedMediaWindowWidth(), getSelectedMediaWindowHeight());
            selectedImageViewerPanel.updateSize(newDimension, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
            selectedSoundVideoViewerPanel.updateSize(newDimension, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);
            checkChanges();
        });

        resolutionGroup.gotoNextLine();
        resolutionGroup.addLabel("Media window (Width x Height):");
        resolutionGroup.addComponent(mediaWindowWidthComboBox);
        resolutionGroup.addHorizontalGap(5);
        resolutionGroup.addLabel("x");
        resolutionGroup.addHorizontalGap(5);
        resolutionGroup.addComponent(mediaWindowHeightComboBox);
        resolutionGroup.addHorizontalGap(5);
        resolutionGroup.addLabel("pixels");
    }

    /**
     * Creates all the controls to administer background images and initializes all the components
     */
    protected void initImagesGroup() {
        imagesGroup = new DynamicGroupLayoutPanel(false, true, "Background images and test pixel patterns");

        // Creates a sample viewer panel to show the images and disables the add/delete buttons while the panel is fading
        selectedImageViewerPanel = new MediaPanel(null, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS,
                                                  getBaseModule().getNColumns(), getBaseModule().getNLines(), null, false, null) {
            @Override
            public void onFadingStatusChanged(boolean fading) {
                addImageButton.setEnabled(!fading);
                deleteImageButton.setEnabled(!fading);
            }
        };

        imagesGroup.addComponent(selectedImageViewerPanel);
        imagesGroup.gotoNextLine();

        imageToolbarGroup = new DynamicGroupLayoutPanel(false, true, false);

        addImageButton = getNewMediaButton("plus");
        addImageButton.setToolTipText("Add an image file");
        addImageButton.addActionListener(e -> {
            if (addImageFilePath())
                setFocusOn(imageFilePathsList);
            checkChanges();
        });
        deleteImageButton = getNewMediaButton("delete");
        deleteImageButton.setToolTipText("Delete the selected image file");
        deleteImageButton.addActionListener(e -> {
            int userChoice = JOptionPane.showConfirmDialog(this,
                                                           "Are you sure you want to remove the selected file from the list of defined images?",
                                                           "Warning", JOptionPane.YES_NO_OPTION);
            if (userChoice == JOptionPane.YES_OPTION) {
                deleteImageFilePath();
                if (imageFilePathsListModel.isEmpty())
                    selectedImageViewerPanel.showBackgroundImageFile(null);
                checkChanges();
                setFocusOn(imageFilePathsList);
            }
        });

        upImageButton = getNewMediaButton("up");
        upImageButton.setToolTipText("Move the selected image file upwards (lower index number)");
        upImageButton.addActionListener(e -> {
            moveUpImageFilePath();
            checkChanges();
            setFocusOn(imageFilePathsList);
        });

        downImageButton = getNewMediaButton("down");
        downImageButton.setToolTipText("Move the selected image file downwards (higher index number)");
        downImageButton.addActionListener(e -> {
            moveDownImageFilePath();
            checkChanges();
            setFocusOn(imageFilePathsList);
        });

        imageToolbarGroup.addComponent(addImageButton);
        imageToolbarGroup.addComponent(deleteImageButton);
        imageToolbarGroup.addHorizontalGap(20);
        imageToolbarGroup.addComponent(upImageButton);
        imageToolbarGroup.addComponent(downImageButton);
        imageToolbarGroup.addHorizontalGap(20);

        imageInfoGroup = new DynamicGroupLayoutPanel(false, true, false);
        imageNumberTextLabel = new JLabel("Number:");
        imageNumberTextLabel.setToolTipText("Index number assigned to the image file");
        imageInfoGroup.addComponent(imageNumberTextLabel);
        imageNumberLabel = new JLabel();
        imageInfoGroup.addComponent(imageNumberLabel);
        imageInfoGroup.addHorizontalGap(15);

        imageFormatTextLabel = new JLabel("Format:");
        imageFormatTextLabel.setToolTipText("File extension of the image file");
        imageInfoGroup.addComponent(imageFormatTextLabel);
        imageFileExtensionLabel = new JLabel();
        imageInfoGroup.addComponent(imageFileExtensionLabel);
        imageInfoGroup.gotoNextLine(5);

        numberOfPixelScreensTextLabel = new JLabel("No. of pixel screens:");
        numberOfPixelScreensTextLabel.setToolTipText("Number of pixel screens supported");
        imageInfoGroup.addComponent(numberOfPixelScreensTextLabel);
        numberOfPixelScreensComboBox = getNewComboBox(getIntegerArray(1, 16));
        numberOfPixelScreensComboBox.setToolTipText(numberOfPixelScreensTextLabel.getToolTipText());
        numberOfPixelScreensComboBox.addActionListener(e -> {
            checkChanges();
        });
        imageInfoGroup.addComponent(numberOfPixelScreensComboBox);

        imageToolbarGroup.addComponent(imageInfoGroup);
        imagesGroup.addComponent(imageToolbarGroup);

        imagesGroup.gotoNextLine(5);
        
        imageResolutionTextLabel = new JLabel("Image resolution (Width x Height):");
        imagesGroup.addComponent(imageResolutionTextLabel);
        imageResolutionGroup = new DynamicGroupLayoutPanel(false, true, false);
        imageWidthLabel = new JLabel("0");
        imageHeightLabel = new JLabel("0");
        imageResolutionGroup.addComponent(imageWidthLabel);
        imageResolutionGroup.addLabel("x");
        imageResolutionGroup.addComponent(imageHeightLabel);
        imageResolutionGroup.addLabel("pixels");

        imagesGroup.addComponent(imageResolutionGroup);
        imagesGroup.gotoNextLine(5);

        // Creates the fade pattern combo and adds the listener
        fadePatternComboBox = getNewComboBox(MediaPanel.FadePatterns.values());
        fadePatternComboBox.setToolTipText("Fade pattern of images and videos");
        fadePatternComboBox.setMaximumRowCount(fadePatternComboBox.getItemCount());
        fadePatternComboBox.addActionListener(e -> {
            MediaPanel.FadePatterns selectedFadePattern = (MediaPanel.FadePatterns)fadePatternComboBox.getSelectedItem();
            selectedImageViewerPanel.setCurrentFadePattern(selectedFadePattern);
            selectedSoundVideoViewerPanel.setCurrentFadePattern(selectedFadePattern);
        });
        imagesGroup.addComponent(fadePatternComboBox);

        imagesGroup.addHorizontalGap(15);

        // Creates the brightness controls and then adds the listeners
        brightnessTextLabel = new JLabel("Brightness:");
        brightnessTextLabel.setToolTipText("Brightness");
        imagesGroup.addComponent(brightnessTextLabel);
        imagesGroup.addHorizontalGap(5);

        brightnessSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
        brightnessSlider.setToolTipText("Brightness level of images and videos");
        brightnessSlider.addChangeListener(e -> {
            setBrightness(brightnessSlider.getValue());
        });
        imagesGroup.addComponent(brightnessSlider, 110);
        imagesGroup.addHorizontalGap(5);

        brightnessLabel = new JLabel("0");
        imagesGroup.addComponent(brightnessLabel);
        imagesGroup.addHorizontalGap(0);

        brightnessPercentageTextLabel = new JLabel("%");
        imagesGroup.addComponent(brightnessPercentageTextLabel);

        imagesGroup.gotoNextLine(5);

        pixelPatternTextLabel = new JLabel("Test pixel pattern:");
        pixelPatternTextLabel.setToolTipText("Test pixel pattern");
        imagesGroup.addComponent(pixelPatternTextLabel);
        imagesGroup.addHorizontalGap(10);

        // Creates the pixel pattern combo and adds the listener
        pixelPatternComboBox = getNewComboBox(MediaPanel.PixelPatterns.values());
        pixelPatternComboBox.setToolTipText(pixelPatternTextLabel.getToolTipText());
        pixelPatternComboBox.setMaximumRowCount(pixelPatternComboBox.getItemCount());
        pixelPatternComboBox.addActionListener(e -> {
            updatePixelPattern();

            // Enables the gradient controls only while a pixel pattern is active
            boolean patternIsActive = getSelectedPixelPattern() != MediaPanel.PixelPatterns.NONE_PATTERN;
            if (!patternIsActive)
                gradientCheckBox.setSelected(false);
            gradientCheckBox.setEnabled(patternIsActive);
            gradientTextLabel.setEnabled(patternIsActive);
        });
        imagesGroup.addComponent(pixelPatternComboBox);
        imagesGroup.addHorizontalGap(15);

        gradientCheckBox = new JCheckBox();
        gradientCheckBox.setToolTipText("Gradient in pixel pattern");
        gradientCheckBox.addActionListener(e -> {
            updatePixelPattern();
        });
        imagesGroup.addComponent(gradientCheckBox);
        imagesGroup.addHorizontalGap(0);
        gradientTextLabel = new JLabel("Gradient");
        gradientTextLabel.setToolTipText(gradientCheckBox.getToolTipText());
        imagesGroup.addComponent(gradientTextLabel);
        imagesGroup.gotoNextLine(10);

        // Creates the list of image file paths with its listener and keyboard actions
        imageFilePathsListModel = new DefaultListModel<>();
        imageFilePathsList = new JList<>(imageFilePathsListModel);
        imageFilePathsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        imageFilePathsList.setVisibleRowCount(NUMBER_OF_VISIBLE_IMAGE_PATHS);
        imageFilePathsList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                if(!imageFilePathsListModel.isEmpty() && selectedImageFilePathIndex != imageFilePathsList.getSelectedIndex())
                    selectedImageViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
                        selectedImageFilePathIndex = imageFilePathsList.getSelectedIndex();
                        imageNumberLabel.setText(String.valueOf(selectedImageFilePathIndex));
                        selectedImageViewerPanel.showBackgroundImageFile(imageFilePathsList.getSelectedValue());
                        checkChanges();
                    });
            }
        });
        imageFilePathsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "scroll_up");
        imageFilePathsList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "scroll_down");
        imageFilePathsList.getActionMap().put("scroll_up", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (selectedImageFilePathIndex > 0) {
                    selectedImageViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
                        selectedImageFilePathIndex--;
                        showSelectedImage();
                        checkChanges();
                        setFocusOn(imageFilePathsList);
                    });
                }
            }
        });
        imageFilePathsList.getActionMap().put("scroll_down", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (selectedImageFilePathIndex < imageFilePathsListModel.getSize() - 1) {
                    selectedImageViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
                        selectedImageFilePathIndex++;
                        showSelectedImage();
                        checkChanges();
                        setFocusOn(imageFilePathsList);
                    });
                }
            }
        });

        // Sets a drop target to enable to drop images files to the list
        imageFilePathsList.setDropTarget(new DropTargetStringsFiles(new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes())) {
            @Override
            protected synchronized void processFile(File file, Point dropPosition) {
                addImageFilePath(file);
                setFocusOn(imageFilePathsList);
                checkChanges();
            }
            @Override
            protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
                return !selectedImageViewerPanel.isFading();
            }
        });

        // Implements its list cell renderer to cause to use special background colors either when the file does not exist or has
        // changed, being lighter if not selected or darker if selected.
        imageFilePathsList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if(!imageFilePathsListModel.isEmpty()) {
                    if(!Files.exists(Paths.get(imageFilePathsListModel.get(index))))
                        setBackground(isSelected ? INVALID_COLOR.darker() : INVALID_COLOR);
                    else if(!imageFilePathsListModel.get(index).equals(getBaseModule().getImagePath(index)))
                        setBackground(isSelected ? CHANGED_COLOR.darker() : CHANGED_COLOR);
                    else
                        setBackground(isSelected ? SELECTED_ROW_COLOR : NON_CHANGED_COLOR);
                }

                return c;
            }
        });

        imageFilePathsScrollPane = new JScrollPane(imageFilePathsList);
        imagesGroup.addComponent(imageFilePathsScrollPane, MEDIA_PATH_LIST_WIDTH_PIXELS);
    }

    /**
     * Creates all the controls to administer background sounds and video files and initializes all the components
     */
    protected void initSoundsVideosGroup() {
        soundsVideosGroup = new DynamicGroupLayoutPanel(false, true, "Sounds and videos");

        screenAndVolumeGroup = new DynamicGroupLayoutPanel(false, true, false);

        volumeGroup = new DynamicGroupLayoutPanel(true, true, false);
        soundVolumeTextLabel = new JLabel("Volume");
        soundVolumeTextLabel.setToolTipText("Sound volume level");
        volumeGroup.addComponent(soundVolumeTextLabel);
        volumeGroup.gotoNextLine(0);

        soundVolumeSlider = new JSlider(SwingConstants.VERTICAL, 0, 100, 0);
        soundVolumeSlider.setToolTipText("Sound volume level");
        soundVolumeSlider.setPreferredSize(new RealDimension(20, 105));
        soundVolumeSlider.addChangeListener(e -> {
            if (selectedSoundVideoPanel != null) {
                selectedSoundVideoPanel.setSoundVolume(soundVolumeSlider.getValue() / 100.0f);
                checkChanges();
            }
            soundVolumeLabel.setText(String.valueOf(soundVolumeSlider.getValue()));
        });
        volumeGroup.addComponent(soundVolumeSlider);

        volumeGroup.gotoNextLine(5);
        soundVolumeLabel = new JLabel("0");
        volumeGroup.addComponent(soundVolumeLabel);
        volumeGroup.addHorizontalGap(0);
        soundPercentageTextLabel = new JLabel("%");
        volumeGroup.addComponent(soundPercentageTextLabel);
        volumeGroup.gotoNextLine(5);

        muteSoundCheckBox = new JCheckBox();
        muteSoundCheckBox.addActionListener(e -> {
            if (selectedSoundVideoPanel != null)
                selectedSoundVideoPanel.setMute(muteSoundCheckBox.isSelected());
        });
        volumeGroup.addComponent(muteSoundCheckBox);
        volumeGroup.addHorizontalGap(0);
        soundMuteTextLabel = new JLabel("Mute");
        volumeGroup.addComponent(soundMuteTextLabel);

        screenAndVolumeGroup.addComponent(volumeGroup);

        // Creates a sample viewer panel to show the videos and then implements its methods to disable the add/delete buttons
        // while the panel is fading, and to update the sound/video GUI state when the selected media player changes status or
        // playing time.
        selectedSoundVideoViewerPanel = new MediaPanel(null, NO_VIDEO_SELECTED, SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS,
                                              getBaseModule().getNColumns(), getBaseModule().getNLines(), null, false, null) {
            @Override
            public void onStatusChanged(SoundVideoPanel soundVideoPanel, SoundVideoPanel.SoundVideoStatus newStatus) {
                if (soundVideoPanel == ConfGuiMediaCenter.this.selectedSoundVideoPanel) {
                    super.onStatusChanged(soundVideoPanel, newStatus);
                    updateSelectedSoundVideoGui();
                    checkSoundsVideosChanges();
                }
            }
            @Override
            public void onCurrentTimeSecondsUpdate(SoundVideoPanel soundVideoPanel, float newCurrentTimeSeconds) {
                if(soundVideoPanel == ConfGuiMediaCenter.this.selectedSoundVideoPanel) {
                    super.onCurrentTimeSecondsUpdate(soundVideoPanel, newCurrentTimeSeconds);
                    updateSelectedSoundVideoGuiCurrentTime(newCurrentTimeSeconds);
                }
            }
            @Override
            public void onFadingStatusChanged(boolean fading) {
                addSoundVideoButton.setEnabled(!fading);
                deleteSoundVideoButton.setEnabled(!fading);
            }
        };

        screenAndVolumeGroup.addComponent(selectedSoundVideoViewerPanel);
        soundsVideosGroup.addComponent(screenAndVolumeGroup);

        soundsVideosGroup.gotoNextLine(15);

        soundVideoToolbarGroup = new DynamicGroupLayoutPanel(false, true, false);

        addSoundVideoButton = getNewMediaButton("plus");
        addSoundVideoButton.setToolTipText("Add a sound or video file");
        addSoundVideoButton.addActionListener(e -> {
            if (addSoundVideoFile())
                setFocusOn(soundsVideosList);
            checkChanges();
        });
        deleteSoundVideoButton = getNewMediaButton("delete");
        deleteSoundVideoButton.setToolTipText("Delete the selected sound or video file");
        deleteSoundVideoButton.addActionListener(e -> {
            int userChoice = JOptionPane.showConfirmDialog(this,
                                                    "Are you sure you want to remove the selected file from the list of defined sounds/videos?",
                                                    "Warning", JOptionPane.YES_NO_OPTION);
            if (userChoice == JOptionPane.YES_OPTION) {
                deleteSoundVideoFile();
                checkChanges();
                setFocusOn(soundsVideosList);
            }
        });

        upSoundVideoButton = getNewMediaButton("up");
        upSoundVideoButton.setToolTipText("Move the selected sound or video file upwards (lower index number)");
        upSoundVideoButton.addActionListener(e -> {
            moveUpSoundVideoFile();
            checkChanges();
            setFocusOn(soundsVideosList);
        });

        downSoundVideoButton = getNewMediaButton("down");
        downSoundVideoButton.setToolTipText("Move the selected sound or video file downwards (higher index number)");
        downSoundVideoButton.addActionListener(e -> {
            moveDownSoundFile();
            checkChanges();
            setFocusOn(soundsVideosList);
        });

        soundVideoToolbarGroup.addComponent(addSoundVideoButton);
        soundVideoToolbarGroup.addComponent(deleteSoundVideoButton);
        soundVideoToolbarGroup.addHorizontalGap(15);
        soundVideoToolbarGroup.addComponent(upSoundVideoButton);
        soundVideoToolbarGroup.addComponent(downSoundVideoButton);

        soundVideoNumberClipGroup = new DynamicGroupLayoutPanel(false, true, false);
        soundVideoNumberTextLabel = new JLabel("Number:");
        soundVideoNumberTextLabel.setToolTipText("Index number assigned to the sound or video file");
        soundVideoNumberClipGroup.addComponent(soundVideoNumberTextLabel);
        soundVideoNumberLabel = new JLabel();
        soundVideoNumberLabel.setToolTipText(soundVideoNumberTextLabel.getToolTipText());
        soundVideoNumberClipGroup.addComponent(soundVideoNumberLabel);

        soundVideoNumberClipGroup.gotoNextLine(0);
        asSoundClipCheckBox = new JCheckBox();
        asSoundClipCheckBox.setToolTipText("If checked, the selected sound or video file will play as a sound-only clip (low latency, cannot be paused)");
        asSoundClipCheckBox.addActionListener(e -> {
            if (selectedSoundVideoPanel != null) {
                if (asSoundClipCheckBox.isSelected()) {
                    updateRangeSliderValues(0, 100);
                    updateSelectedSoundVideoGuiCurrentTime(0);
                } else {
                    updateRangeSliderValues(Math.round(100 * selectedSoundVideoPanel.getStartTime()), Math.round(100 * selectedSoundVideoPanel.getStopTime()));
                    updateSelectedSoundVideoGuiCurrentTime(selectedSoundVideoPanel.getStartTimeSeconds());
                }
                selectedSoundVideoPanel.setPlayAsClip(asSoundClipCheckBox.isSelected());
                checkChanges();
            }
        });
        soundVideoNumberClipGroup.addComponent(asSoundClipCheckBox);
        soundVideoNumberClipGroup.addHorizontalGap(0);
        asSoundClipTextLabel = new JLabel("as clip");
        asSoundClipTextLabel.setToolTipText(asSoundClipCheckBox.getToolTipText());
        soundVideoNumberClipGroup.addComponent(asSoundClipTextLabel);
        soundVideoToolbarGroup.addComponent(soundVideoNumberClipGroup);

        soundVideoToolbarGroup.addHorizontalGap(10);

        playStopSoundVideoButton = getNewMediaButton("play-media");
        playStopSoundVideoButton.setToolTipText("Play the selected sound or video file");
        playStopSoundVideoButton.addActionListener(e -> {
            if (selectedSoundVideoPanel != null) {
                if (selectedSoundVideoPanel.getStatus() == SoundVideoPanel.SoundVideoStatus.PLAYING ||
                    selectedSoundVideoPanel.getStatus() == SoundVideoPanel.SoundVideoStatus.PAUSED)
                    selectedSoundVideoViewerPanel.stopPlaying(selectedSoundVideoIndex);
                else
                    selectedSoundVideoViewerPanel.startPlaying(selectedSoundVideoIndex);
            }
        });
        pauseResumeSoundVideoButton = getNewMediaButton("pause-media");
        pauseResumeSoundVideoButton.setToolTipText("Pause the selected sound or video file");
        pauseResumeSoundVideoButton.addActionListener(e -> {
            if (selectedSoundVideoPanel != null) {
                if (selectedSoundVideoPanel.getStatus() == SoundVideoPanel.SoundVideoStatus.PAUSED)
                    selectedSoundVideoViewerPanel.resumePlaying(selectedSoundVideoIndex);
                else
                    selectedSoundVideoViewerPanel.pausePlaying(selectedSoundVideoIndex);
            }
        });
        soundVideoToolbarGroup.addComponent(playStopSoundVideoButton);
        soundVideoToolbarGroup.addComponent(pauseResumeSoundVideoButton);

        soundVideoToolbarGroup.addHorizontalGap(10);

        soundVideoStatusFormatGroup = new DynamicGroupLayoutPanel(false, true, false);
        playerStatusTextLabel = new JLabel("Status:");
        playerStatusTextLabel.setToolTipText("Status of the sound/video player");
        soundVideoStatusFormatGroup.addComponent(playerStatusTextLabel);
        playerStatusLabel = new JLabel("UNKNOWN");
        playerStatusLabel.setToolTipText(playerStatusTextLabel.getToolTipText());
        soundVideoStatusFormatGroup.addComponent(playerStatusLabel);

        soundVideoStatusFormatGroup.gotoNextLine(5);
        soundVideoFormatTextLabel = new JLabel("Format:");
        soundVideoFormatTextLabel.setToolTipText("File extension of the sound or video file");
        soundVideoStatusFormatGroup.addComponent(soundVideoFormatTextLabel);
        soundVideoFileExtensionLabel = new JLabel();
        soundVideoFileExtensionLabel.setToolTipText(soundVideoFormatTextLabel.getToolTipText());
        soundVideoStatusFormatGroup.addComponent(soundVideoFileExtensionLabel);

        soundVideoToolbarGroup.addComponent(soundVideoStatusFormatGroup);
        soundsVideosGroup.addComponent(soundVideoToolbarGroup);

        soundsVideosGroup.gotoNextLine(10);

        videoResolutionTextLabel = new JLabel("Video resolution (Width x Height):");
        soundsVideosGroup.addComponent(videoResolutionTextLabel);
        videoResolutionGroup = new DynamicGroupLayoutPanel(false, true, false);
        videoWidthLabel = new JLabel("0");
        videoHeightLabel = new JLabel("0");
        videoResolutionGroup.addComponent(videoWidthLabel);
        videoResolutionGroup.addLabel("x");
        videoResolutionGroup.addComponent(videoHeightLabel);
        videoResolutionGroup.addLabel("pixels");

        soundsVideosGroup.addComponent(videoResolutionGroup);
        audioOnlyLabel = new JLabel("(audio only)");
        soundsVideosGroup.addComponent(audioOnlyLabel);

        soundsVideosGroup.gotoNextLine(10);

        // Creates the range slider with its change listener
        soundVideoRangeSlider = new RangeSlider();
        soundVideoRangeSlider.setUpperValue(100);
        soundVideoRangeSlider.setToolTipText("Specify the start and stop times to play the sound or video file");
        preventRangeSliderFromChangingSettings = false;
        soundVideoRangeSlider.addChangeListener(e -> {
            if (!preventRangeSliderFromChangingSettings && selectedSoundVideoPanel != null) {
                selectedSoundVideoPanel.setStartTime(soundVideoRangeSlider.getValue() / 100.0f);
                selectedSoundVideoPanel.setStopTime(soundVideoRangeSlider.getUpperValue() / 100.0f);
                soundVideoStartTimeLabel.setText(String.format("%.2f", soundVideoRangeSlider.getValue() / 100.0f * selectedSoundVideoPanel.getDuration()));
                soundVideoStopTimeLabel.setText(String.format("%.2f", soundVideoRangeSlider.getUpperValue() / 100.0f * selectedSoundVideoPanel.getDuration()));
                checkChanges();
            }
        });

        soundsVideosGroup.addComponent(soundVideoRangeSlider, 300);
        soundVideoRangeTimeGroup = new DynamicGroupLayoutPanel(false, true, false);
        soundVideoStartTimeLabel = new JLabel("0.00");
        soundVideoStartTimeLabel.setToolTipText("Time in the sound or video file (in seconds) where playing should start");
        soundVideoStopTimeLabel = new JLabel("0.00");
        soundVideoStopTimeLabel.setToolTipText("Time in the sound or video file (in seconds) where playing should stop");
        soundVideoRangeTimeGroup.addComponent(soundVideoStartTimeLabel);
        soundVideoRangeTimeGroup.addLabel("/");
        soundVideoRangeTimeGroup.addComponent(soundVideoStopTimeLabel);

        soundsVideosGroup.addComponent(soundVideoRangeTimeGroup);

        soundsVideosGroup.gotoNextLine(10);

        soundVideoCurrentTimeSlider = new JSlider(0, 0, 100, 0);
        soundVideoCurrentTimeSlider.setToolTipText("Current play time (in seconds)");
        updateSoundVideoCurrentTimeSlider = true;
        soundVideoCurrentTimeSlider.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent mouseClick) {
                if (selectedSoundVideoPanel != null && !selectedSoundVideoPanel.isPlayAsClip())
                    updateSoundVideoCurrentTimeSlider = false;
            }
            @Override
            public void mouseReleased(MouseEvent mouseClick) {
                try {
                    if (selectedSoundVideoPanel != null && !selectedSoundVideoPanel.isPlayAsClip())
                        selectedSoundVideoPanel.startPlayingFromTime(soundVideoCurrentTimeSlider.getValue() / 100.0f);
                } catch (Exception ignore) {
                }
                updateSoundVideoCurrentTimeSlider = true;
            }
        });
        soundVideoCurrentTimeSlider.addChangeListener(e -> {
            if (selectedSoundVideoPanel != null && !selectedSoundVideoPanel.isPlayAsClip())
                soundVideoCurrentTimeLabel.setText(String.format("%.2f", soundVideoCurrentTimeSlider.getValue() / 100.0f * selectedSoundVideoPanel.getDuration()));
        });

        soundsVideosGroup.addComponent(soundVideoCurrentTimeSlider, 300);
        soundVideoCurrentTimeGroup = new DynamicGroupLayoutPanel(false, true, false);
        soundVideoCurrentTimeLabel = new JLabel("0.00");
        soundVideoCurrentTimeLabel.setToolTipText("Current play time (in seconds)");
        soundVideoDurationLabel = new JLabel("0.00");
        soundVideoDurationLabel.setToolTipText("Duration of the sound or video file (in seconds)");
        soundVideoCurrentTimeGroup.addComponent(soundVideoCurrentTimeLabel);
        soundVideoCurrentTimeGroup.addLabel("/");
        soundVideoCurrentTimeGroup.addComponent(soundVideoDurationLabel);

        soundsVideosGroup.addComponent(soundVideoCurrentTimeGroup);

        soundsVideosGroup.gotoNextLine(15);

        // Creates the list of sound and video file paths with its listener
        soundsVideosListModel = new DefaultListModel<>();
        soundsVideosList = new JList<>(soundsVideosListModel);
        soundsVideosList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        soundsVideosList.setVisibleRowCount(NUMBER_OF_VISIBLE_SOUND_VIDEO_PATHS);
        soundsVideosList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                if(!soundsVideosListModel.isEmpty() && selectedSoundVideoIndex != soundsVideosList.getSelectedIndex()) {
                    if (selectedSoundVideoViewerPanel.getSoundVideoPanel(selectedSoundVideoIndex).isAudioOnly()) {
                        selectedSoundVideoIndex = soundsVideosList.getSelectedIndex();
                        soundVideoNumberLabel.setText(String.valueOf(selectedSoundVideoIndex));
                        selectedSoundVideoPanel = selectedSoundVideoViewerPanel.selectSoundVideoPanel(selectedSoundVideoIndex);
                        updateSelectedSoundVideoGui();
                        checkChanges();
                    } else {
                        selectedSoundVideoViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
                            selectedSoundVideoIndex = soundsVideosList.getSelectedIndex();
                            soundVideoNumberLabel.setText(String.valueOf(selectedSoundVideoIndex));
                            selectedSoundVideoPanel = selectedSoundVideoViewerPanel.selectSoundVideoPanel(selectedSoundVideoIndex);
                            updateSelectedSoundVideoGui();
                            checkChanges();
                        });
                    }
                }
            }
        });
        soundsVideosList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "scroll_up");
        soundsVideosList.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "scroll_down");
        soundsVideosList.getActionMap().put("scroll_up", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (selectedSoundVideoIndex > 0) {
                    if (selectedSoundVideoViewerPanel.getSoundVideoPanel(selectedSoundVideoIndex - 1).isAudioOnly()) {
                        selectedSoundVideoIndex--;
                        showSelectedSoundVideo();
                        setFocusOn(soundsVideosList);
                    } else {
                        selectedSoundVideoViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
                            selectedSoundVideoIndex--;
                            showSelectedSoundVideo();
                            setFocusOn(soundsVideosList);
                        });
                    }
                }
            }
        });
        soundsVideosList.getActionMap().put("scroll_down", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (selectedSoundVideoIndex < soundsVideosListModel.getSize() - 1) {
                    if (selectedSoundVideoViewerPanel.getSoundVideoPanel(selectedSoundVideoIndex + 1).isAudioOnly()) {
                        selectedSoundVideoIndex++;
                        showSelectedSoundVideo();
                        setFocusOn(soundsVideosList);
                    } else {
                        selectedSoundVideoViewerPanel.executeActionWithBrightnessFadeOutFadeIn(() -> {
                            selectedSoundVideoIndex++;
                            showSelectedSoundVideo();
                            setFocusOn(soundsVideosList);
                        });
                    }
                }
            }
        });
        FileFilter soundVideoFilter = new FileNameExtensionFilter("Audio and video files", SOUND_VIDEO_FILE_EXTENSIONS);
        soundsVideosList.setDropTarget(new DropTargetStringsFiles(soundVideoFilter) {
            @Override
            protected synchronized void processFile(File file, Point dropPosition) {
                addSoundVideoFile(file);
                setFocusOn(soundsVideosList);
            }
            @Override
            protected synchronized boolean isDragAcceptable(File file, Point dropPosition) {
                return !selectedSoundVideoViewerPanel.isFading();
            }
        });

        // Implements its list cell renderer to cause to use special background colors either when the file does not exist or has
        // changed, being lighter if not selected or darker if selected.
        soundsVideosList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                if(!soundsVideosListModel.isEmpty()) {
                    if(!Files.exists(Paths.get(soundsVideosListModel.get(index).getFilePathName())))
                        setBackground(isSelected ? INVALID_COLOR.darker() : INVALID_COLOR);
                    else if(!soundsVideosListModel.get(index).equals(getBaseModule().getSoundVideoSettings(index)))
                        setBackground(isSelected ? CHANGED_COLOR.darker() : CHANGED_COLOR);
                    else
                        setBackground(isSelected ? SELECTED_ROW_COLOR : NON_CHANGED_COLOR);
                }

                return c;
            }
        });

        soundsVideosScrollPane = new JScrollPane(soundsVideosList);
        soundsVideosGroup.addComponent(soundsVideosScrollPane, MEDIA_PATH_LIST_WIDTH_PIXELS + 60);
    }

    /**
     * Sets whether or not this configuration GUI is to be made visible on the screen, stopping all sounds and videos when hidden.
     *
     * @param becomeVisible If true, makes the panel visible; if false, hides it.
     */
    @Override
    public void setVisible(boolean becomeVisible) {
        if (!becomeVisible)
            selectedSoundVideoViewerPanel.stopPlayingAll();
        super.setVisible(becomeVisible);
    }

    /**
     * Overridden to refresh the color labels based on the new selected number of color component bits
     *
     * @param newSelectedNBits New number of bits selected
     */
    @Override
    protected void selectedNumberOfBitsHasChanged(int newSelectedNBits) {
        super.selectedNumberOfBitsHasChanged(newSelectedNBits);

        colorComponentNBits = 1 << (Globals.log2floor(newSelectedNBits) - 2);
        maxColorComponentValue = (1 << colorComponentNBits) - 1;
        refreshColorLabelsAndSamplePixel();
    }

    /**
     * Refreshes all the alpha, red, green and blue color text labels and the color sample pixel based on the current slider values
     * and colorComponentNBits. And adjusts and draws the selected pixel pattern color if there is one.
     */
    public void refreshColorLabelsAndSamplePixel() {
        int alpha = alphaSlider.getValue();
        int red = redSlider.getValue();
        int green = greenSlider.getValue();
        int blue =  blueSlider.getValue();

        // When the value of maxColorComponentValue changes (the number of bits changes on the GUI), adjust all the sliders to the
        // new value proportionately and assign the new values to the sliders.
        int oldMaxColorComponentValue = alphaSlider.getMaximum();
        if (oldMaxColorComponentValue > 0 && oldMaxColorComponentValue != maxColorComponentValue) {
            alphaSlider.setMaximum(maxColorComponentValue);
            redSlider.setMaximum(maxColorComponentValue);
            greenSlider.setMaximum(maxColorComponentValue);
            blueSlider.setMaximum(maxColorComponentValue);
            float scaleRatio = (float)maxColorComponentValue / oldMaxColorComponentValue;
            alpha = (int)(alpha * scaleRatio);
            red = (int)(red * scaleRatio);
            green = (int)(green * scaleRatio);
            blue = (int)(blue * scaleRatio);
            alphaSlider.setValue(alpha);
            redSlider.setValue(red);
            greenSlider.setValue(green);
            blueSlider.setValue(blue);
        }

        // Set the new color of each component in the color labels based on the component slider values and colorComponentNBits
        String componentHexDigits = String.valueOf(getRequiredHexadecimalDigits(colorComponentNBits));
        alphaLabel.setText("Alpha = " + String.format("%1$0" + componentHexDigits + "XH", alpha) + "  " +
                           " (" + ((100 * alpha) / maxColorComponentValue) + "%)");
        alphaLabel.setForeground(get32sRGBColorObject(alpha, 0, 0, 0));
        redLabel.setText("Red = " + String.format("%1$0" + componentHexDigits + "XH", red) + "  " +
                              " (" + ((100 * red) / maxColorComponentValue) + "%)");
        redLabel.setForeground(get32sRGBColorObject(maxColorComponentValue, red, 0, 0));

        greenLabel.setText("Green = " + String.format("%1$0" + componentHexDigits + "XH", green) + "  " +
                                " (" + ((100 * green) / maxColorComponentValue) + "%)");
        greenLabel.setForeground(get32sRGBColorObject(maxColorComponentValue, 0, green, 0));

        blueLabel.setText("Blue = " + String.format("%1$0" + componentHexDigits + "XH", blue) + "  " +
                               " (" + ((100 * blue) / maxColorComponentValue) + "%)");
        blueLabel.setForeground(get32sRGBColorObject(maxColorComponentValue, 0, 0, blue));

        // Set the color of the color sample pixel based on the component slider values and colorComponentNBits
        samplePixel.setBackground(get32sRGBColorObject(alpha, red, green, blue));

        // Set the text of the combination of the sliders ARGB value based on colorComponentNBits
        String componentBitsAndHexDigits = String.valueOf(colorComponentNBits);
        penColorARGBLabel.setText(String.format("%1$0" + componentBitsAndHexDigits + "X", getARGB(alpha, red, green, blue)));

        // Set the text of the colorComponentNBitsLabel based on colorComponentNBits
        colorComponentNBitsLabel.setText(componentBitsAndHexDigits);

        // Update the pixel and its gradient pixel pattern to reflect the new color changed (if there is an active pixel pattern)
        updatePixelPattern();
    }

    /**
     * Gets the ARGB color as an integer composed of the alpha, red, green, and blue components. This method considers the
     * maximum allowed value of alphaComponent, redComponent, greenComponent or blueComponent to not be greater than
     * maxColorComponentValue which in turn should only be a power of 2 minus one. The components are packed with
     * colorComponentNBits each, blue in the least significant bits and alpha in the most significant ones.
     *
     * @param  alphaComponent The desired transparency component
     * @param  redComponent The desired red color component
     * @param  greenComponent The desired green color component
     * @param  blueComponent The desired blue color component
     *
     * @return An integer with the ARGB pixel color having colorComponentNBits in each component.
     */
    public int getARGB(int alphaComponent, int redComponent, int greenComponent, int blueComponent) {
        return ((alphaComponent & maxColorComponentValue) << (3 * colorComponentNBits)) |
               ((redComponent &  maxColorComponentValue) << (2 * colorComponentNBits)) |
               ((greenComponent &  maxColorComponentValue) << colorComponentNBits) |
               ((blueComponent &  maxColorComponentValue));
    }

    /**
     * Gets the sRGB color as an integer variable composed of the alpha, red, green, and blue components. This method considers
     * the maximum allowed value of alphaComponent, redComponent, greenComponent or blueComponent to not be greater than
     * maxColorComponentValue which in turn should only be a power of 2 minus one. The color components are scaled to a range of 0
     * to 255 assigning zeros to the missing LSB bits from colorComponentNBits to 8.
     *
     * @param  alphaComponent The desired transparency component
     * @param  redComponent The desired red color component
     * @param  greenComponent The desired green color component
     * @param  blueComponent The desired blue color component
     *
     * @return An integer with the 32-bit ARGB pixel color, each component scaled from colorComponentNBits to 8 bits
     */
    public int get32sRGBColor(int alphaComponent, int redComponent, int greenComponent, int blueComponent) {
        return ((alphaComponent & maxColorComponentValue) << (32 - colorComponentNBits)) |
               ((redComponent &  maxColorComponentValue) << (24 - colorComponentNBits)) |
               ((greenComponent &  maxColorComponentValue) << (16 - colorComponentNBits)) |
               ((blueComponent &  maxColorComponentValue) << (8 - colorComponentNBits));
    }

    /**
     * Gets the sRGB color as an Color object composed of the alpha, red, green, and blue components. This method considers
     * the maximum allowed value of alphaComponent, redComponent, greenComponent or blueComponent to not be greater than
     * maxColorComponentValue which in turn should only be a power of 2 minus one. The color components are scaled to a range of 0
     * to 255 assigning zeros to the missing LSB bits from colorComponentNBits to 8.
     *
     * @param  alphaComponent The desired transparency component
     * @param  redComponent The desired red color component
     * @param  greenComponent The desired green color component
     * @param  blueComponent The desired blue color component
     *
     * @return A Color object with each component scaled from colorComponentNBits to 8 bits
     */
    public Color get32sRGBColorObject(int alphaComponent,  int redComponent,  int greenComponent,  int blueComponent) {
        return new Color((redComponent &  maxColorComponentValue) << (8 - colorComponentNBits),
                         (greenComponent &  maxColorComponentValue) << (8 - colorComponentNBits),
                         (blueComponent &  maxColorComponentValue) << (8 - colorComponentNBits),
                         (alphaComponent & maxColorComponentValue) << (8 - colorComponentNBits));
    }

    /** 
     * Sets the brightness of all the images and videos.
     *
     * @param newBrightness  The new brightness to be set
     *
     */
    public void setBrightness(int newBrightness) {
        selectedImageViewerPanel.setCurrentBrightness(newBrightness);
        selectedSoundVideoViewerPanel.setCurrentBrightness(newBrightness);
        brightnessLabel.setText(String.valueOf(newBrightness));
    }

    /**
     * Draws and adjust the test pixel pattern using the color defined by the sliders.
     */
    public void updatePixelPattern() {
        int pixelColor = get32sRGBColor(alphaSlider.getValue(), redSlider.getValue(), greenSlider.getValue(), blueSlider.getValue());
        selectedImageViewerPanel.drawPixelPattern(0, getSelectedPixelPattern(), gradientCheckBox.isSelected(), pixelColor);
        selectedSoundVideoViewerPanel.drawPixelPattern(0, getSelectedPixelPattern(), gradientCheckBox.isSelected(), pixelColor);
    }

    /**
     * Creates a new media control button without margins whose icon is the file buttonPrefix + "-24.png".
     *
     * @param  buttonPrefix A text prefix of the icon file name of the control button
     *
     * @return A button containing the icon gotten by concatenating buttonPrefix + "-24.png".
     */
    public JButton getNewMediaButton(String buttonPrefix) {
        JButton button = new JButton();
        button.setMargin(new Insets(0,0,0,0));
        button.setIcon(getFileImageIcon(buttonPrefix + "-24.png"));
        return button;
    }

    /**
     * Adds a new image file path to the image files list by selecting its filePathName.
     */
    public boolean addImageFilePath() {
        JFileChooser fileChooser;

        if (selectedImageDirectoryPath != null)
            fileChooser = new JFileChooser(selectedImageDirectoryPath);
        else if (selectedSoundVideoDirectoryPath != null)
            fileChooser = new JFileChooser(selectedSoundVideoDirectoryPath);
        else
            fileChooser = new JFileChooser(applicationGui.getCircuitFileDirectory());

        FileFilter imageFilter = new FileNameExtensionFilter("Image files", ImageIO.getReaderFileSuffixes());
        fileChooser.setFileFilter(imageFilter);

        if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            addImageFilePath(fileChooser.getSelectedFile());
            return true;
        }

        return false;
    }

    /**
     * Adds the absolute path of the file passed as argument to the image files list unless it is already there, and selects it.
     *
     * @param file The image file to be addressed
     */
    public void addImageFilePath(File file) {
        String pathname = file.getAbsolutePath();
        selectedImageDirectoryPath = file.getParent();

        selectedImageFilePathIndex = imageFilePathsListModel.indexOf(pathname);
        if (selectedImageFilePathIndex == -1) {
            imageFilePathsListModel.addElement(pathname);
            selectedImageFilePathIndex = imageFilePathsListModel.getSize() - 1;
        }
        showSelectedImage();
    }

    /**
     * Deletes the image file path currently selected.
     */
    public void deleteImageFilePath() {
        if (imageFilePathsListModel.getSize() > 0) {
            imageFilePathsListModel.remove(selectedImageFilePathIndex);

            if (selectedImageFilePathIndex > imageFilePathsListModel.getSize() - 1)
                selectedImageFilePathIndex--;

            if (imageFilePathsListModel.getSize() > 0)
                showSelectedImage();
        }
    }

    /**
     * Moves the image file path currently selected up the list (up one position, decrementing its index).
     */
    public void moveUpImageFilePath() {
        String upperPathname = imageFilePathsListModel.get(selectedImageFilePathIndex - 1);
        imageFilePathsListModel.set(selectedImageFilePathIndex - 1, imageFilePathsListModel.get(selectedImageFilePathIndex));
        imageFilePathsListModel.set(selectedImageFilePathIndex, upperPathname);
        selectedImageFilePathIndex--;
        imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
        imageNumberLabel.setText(String.valueOf(selectedImageFilePathIndex));
    }

    /**
     * Moves the image file path currently selected down the list (down one position, incrementing its index).
     */
    public void moveDownImageFilePath() {
        String lowerPathname = imageFilePathsListModel.get(selectedImageFilePathIndex + 1);
        imageFilePathsListModel.set(selectedImageFilePathIndex + 1, imageFilePathsListModel.get(selectedImageFilePathIndex));
        imageFilePathsListModel.set(selectedImageFilePathIndex, lowerPathname);
        selectedImageFilePathIndex++;
        imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
        imageNumberLabel.setText(String.valueOf(selectedImageFilePathIndex));
    }

    /**
     * Shows the image file currently selected by setting the state to the image number label and by calling the method {@code
     * #showBackgroundImageFile(String)} of the selected image panel.
     */
    public void showSelectedImage() {
        if (imageFilePathsListModel.getSize() > 0) {
            imageFilePathsList.setSelectedIndex(selectedImageFilePathIndex);
            imageFilePathsList.ensureIndexIsVisible(selectedImageFilePathIndex);
            imageNumberLabel.setText(String.valueOf(selectedImageFilePathIndex));
            selectedImageViewerPanel.showBackgroundImageFile(imageFilePathsList.getSelectedValue());
            checkChanges();
        }
    }

    /**
     * Shows the sound or video file currently selected by setting the state to the sound or video number label and by selecting
     * its sound or video panel.
     */
    public void showSelectedSoundVideo() {
        if (soundsVideosListModel.getSize() > 0) {
            soundsVideosList.setSelectedIndex(selectedSoundVideoIndex);
            soundsVideosList.ensureIndexIsVisible(selectedSoundVideoIndex);
            soundVideoNumberLabel.setText(String.valueOf(selectedSoundVideoIndex));
            selectedSoundVideoPanel = selectedSoundVideoViewerPanel.selectSoundVideoPanel(selectedSoundVideoIndex);
            updateSelectedSoundVideoGui();
            checkChanges();
        }
    }

    /**
     * Adds a new sound or video file path to the sound or video files list by selecting its filePathName.
     */
    public boolean addSoundVideoFile() {
        JFileChooser fileChooser;

        if (selectedSoundVideoDirectoryPath != null)
            fileChooser = new JFileChooser(selectedSoundVideoDirectoryPath);
        else if (selectedImageDirectoryPath != null)
            fileChooser = new JFileChooser(selectedImageDirectoryPath);
        else
            fileChooser = new JFileChooser(applicationGui.getCircuitFileDirectory());

        FileFilter soundVideoFilter = new FileNameExtensionFilter("Audio and video files", SOUND_VIDEO_FILE_EXTENSIONS);
        fileChooser.setFileFilter(soundVideoFilter);

        if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            addSoundVideoFile(fileChooser.getSelectedFile());
            return true;
        }

        return false;
    }

    /**
     * Adds the file passed as argument to the sound or video files list unless it is already there, and selects it.
     *
     * @param file The sound or video file to be addressed
     */
    public void addSoundVideoFile(File file) {
        String pathname = file.getAbsolutePath();
        selectedSoundVideoDirectoryPath = file.getParent();

        for (int i = 0; i < soundsVideosListModel.getSize(); i++) {
            if (pathname.equals(soundsVideosListModel.getElementAt(i).getFilePathName())) {
                selectedSoundVideoIndex = i;
                showSelectedSoundVideo();
                return;
            }
        }

        SoundVideoSettings newSoundVideoSettings = new SoundVideoSettings(pathname);
        selectedSoundVideoViewerPanel.addSoundVideoPanel(newSoundVideoSettings);
        soundsVideosListModel.addElement(newSoundVideoSettings);
        selectedSoundVideoIndex = soundsVideosListModel.getSize() - 1;
        showSelectedSoundVideo();
    }

    /**
     * Deletes the sound or video file path currently selected.
     */
    public void deleteSoundVideoFile() {
        if (soundsVideosListModel.getSize() > 0) {
            selectedSoundVideoViewerPanel.deleteSoundVideoPanel(selectedSoundVideoIndex);
            soundsVideosListModel.remove(selectedSoundVideoIndex);

            if (selectedSoundVideoIndex > soundsVideosListModel.getSize() - 1)
                selectedSoundVideoIndex--;

            if (soundsVideosListModel.getSize() > 0)
                showSelectedSoundVideo();
        }
    }

    /**
     * Moves the sound or video file path currently selected up the list (up one position, decrementing its index).
     */
    public void moveUpSoundVideoFile() {
        SoundVideoSettings upperSoundVideoPlayer = soundsVideosListModel.get(selectedSoundVideoIndex - 1);
        soundsVideosListModel.set(selectedSoundVideoIndex - 1, soundsVideosListModel.get(selectedSoundVideoIndex));
        soundsVideosListModel.set(selectedSoundVideoIndex, upperSoundVideoPlayer);
        selectedSoundVideoViewerPanel.swapSoundVideoPanelIndices(selectedSoundVideoIndex - 1, selectedSoundVideoIndex);
        selectedSoundVideoIndex--;
        soundsVideosList.setSelectedIndex(selectedSoundVideoIndex);
        soundVideoNumberLabel.setText(String.valueOf(selectedSoundVideoIndex));
    }

    /**
     * Moves the sound or video file path currently selected down the list (down one position, incrementing its index).
     */
    public void moveDownSoundFile() {
        SoundVideoSettings lowerPathname = soundsVideosListModel.get(selectedSoundVideoIndex + 1);
        soundsVideosListModel.set(selectedSoundVideoIndex + 1, soundsVideosListModel.get(selectedSoundVideoIndex));
        soundsVideosListModel.set(selectedSoundVideoIndex, lowerPathname);
        selectedSoundVideoViewerPanel.swapSoundVideoPanelIndices(selectedSoundVideoIndex + 1, selectedSoundVideoIndex);
        selectedSoundVideoIndex++;
        soundsVideosList.setSelectedIndex(selectedSoundVideoIndex);
        soundVideoNumberLabel.setText(String.valueOf(selectedSoundVideoIndex));
    }

    /**
     * Sets up default values to the components of this module configuration GUI (inheriting the base module configuration).
     */
    @Override
    public void updateGui() {
        ModuleMediaCenter module = getBaseModule();

        numberOfPixelScreensComboBox.setSelectedItem(module.getAddressableData().getNumberOfPixelScreens());
        numberOfColumnsComboBox.setSelectedItem(module.getNColumns());
        numberOfLinesComboBox.setSelectedItem(module.getNLines());
        mediaWindowWidthComboBox.setSelectedItem(module.getWindowScreenWidth());
        mediaWindowHeightComboBox.setSelectedItem(module.getWindowScreenHeight());

        colorComponentNBits = 1 << (Globals.log2floor(module.getElementNBits()) - 2);
        maxColorComponentValue = (1 << colorComponentNBits) - 1;
        refreshColorLabelsAndSamplePixel();
        alphaSlider.setValue(module.getPenAlphaComponent());
        redSlider.setValue(module.getPenRedComponent());
        greenSlider.setValue(module.getPenGreenComponent());
        blueSlider.setValue(module.getPenBlueComponent());
        refreshColorLabelsAndSamplePixel();

        selectedImageViewerPanel.updateSize(new RealDimension(getSelectedMediaWindowWidth(),
                getSelectedMediaWindowHeight()), SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);

        selectedImageFilePathIndex = -1;
        selectedImageDirectoryPath = null;
        imageFilePathsListModel.clear();
        String[] imageFilePathsArray = module.getImageFilePaths();
        if(imageFilePathsArray != null) {
            selectedImageFilePathIndex = 0; // reset to first image when the GUI is updated
            for (int i = 0; i < imageFilePathsArray.length; i++) {
                imageFilePathsListModel.addElement(imageFilePathsArray[i]);
            }
            Path imagePath = Paths.get(imageFilePathsArray[selectedImageFilePathIndex]);
            if (imagePath != null) {
                Path imageDirectory = imagePath.getParent();
                if (imageDirectory != null)
                    selectedImageDirectoryPath = imagePath.getParent().toString();
            }
            showSelectedImage();
        } else {
            selectedImageViewerPanel.showBackgroundImageFile(null);
        }

        // Clear the color pattern check and change the combo to the NONE state when the GUI is reset
        pixelPatternComboBox.setSelectedItem(MediaPanel.PixelPatterns.NONE_PATTERN);
        gradientCheckBox.setSelected(false);

        selectedSoundVideoViewerPanel.updateSize(new RealDimension(getSelectedMediaWindowWidth(),
                getSelectedMediaWindowHeight()), SAMPLE_MEDIA_WIDTH_PIXELS, SAMPLE_MEDIA_HEIGHT_PIXELS);

        selectedSoundVideoIndex = -1;
        selectedSoundVideoDirectoryPath = null;
        soundsVideosListModel.clear();
        selectedSoundVideoViewerPanel.deleteAllSoundVideoPanels();
        SoundVideoSettings[] soundVideoSettingsArray = module.getDeepCopyOfsoundVideoSettingsArray();
        if(soundVideoSettingsArray != null) {
            selectedSoundVideoIndex = 0; // reset to first audio and video file when the GUI is updated
            for (int i = 0; i < soundVideoSettingsArray.length; i++) {
                soundsVideosListModel.addElement(soundVideoSettingsArray[i]);
                selectedSoundVideoViewerPanel.addSoundVideoPanel(soundVideoSettingsArray[i]);
            }
            Path soundVideoPath = Paths.get(soundVideoSettingsArray[selectedSoundVideoIndex].getFilePathName());
            if (soundVideoPath != null) {
                Path soundVideoDirectory = soundVideoPath.getParent();
                if (soundVideoDirectory != null) {
                    selectedSoundVideoDirectoryPath = soundVideoPath.getParent().toString();
                }
            }
            showSelectedSoundVideo();
        }

        super.updateGui();
    }

    /**
     * Updates the media center module by setting the configuration data to the module being configured.
     *
     */
    @Override
    protected boolean updateElementData() {
        int nColumns = getSelectedNumberOfColumns();
        int nLines = getSelectedNumberOfLines();
        int wScreenWidth = getSelectedMediaWindowWidth();
        int wScreenHeight = getSelectedMediaWindowHeight();

        String[] imageFilePathsListModelasStringArray = null;
        if (!imageFilePathsListModel.isEmpty()) {
            Object[] imageFilePathsListModelasObjectArray = imageFilePathsListModel.toArray();
            imageFilePathsListModelasStringArray =
                    Arrays.asList(imageFilePathsListModelasObjectArray).toArray(new String[imageFilePathsListModelasObjectArray.length]);
        }

        SoundVideoSettings[] soundVideoSettingsArray = null;
        if (!soundsVideosListModel.isEmpty()) {
            Object[] soundsVideosListModelObjectArray = soundsVideosListModel.toArray();
            soundVideoSettingsArray = Arrays.asList(soundsVideosListModelObjectArray).toArray(new SoundVideoSettings[soundsVideosListModelObjectArray.length]);
        }

        getBaseModule().updateConfigData(getSelectedNumberOfPixelScreens(), getSelectedNumberOfBits(), nColumns, nLines,
                                         wScreenWidth, wScreenHeight,
                                         getARGB(alphaSlider.getValue(), redSlider.getValue(), greenSlider.getValue(), blueSlider.getValue()),
                                         imageFilePathsListModelasStringArray, soundVideoSettingsArray);
        return super.updateElementData();
    }

    /**
     * Gets the current pixel screens value selected.
     *
     * @return The pixel screens value selected.
     */
    public int getSelectedNumberOfPixelScreens() {
        return ((Integer)numberOfPixelScreensComboBox.getSelectedItem());
    }

    /**
     * Gets the current number of user-defined columns value.
     *
     * @return The number of user-defined columns value.
     */
    public int getSelectedNumberOfColumns() {
        return ((Integer)numberOfColumnsComboBox.getSelectedItem());
    }

    /**
     * Gets the current number of user-defined lines value.
     *
     * @return The number of user-defined lines value.
     */
    public int getSelectedNumberOfLines() {
        return ((Integer)numberOfLinesComboBox.getSelectedItem());
    }

    /**
     * Gets the current media center resolution value which is equal to the product getSelectedNumberOfColumns() *
     * getSelectedNumberOfLines()
     *
     * @return The current resolution value.
     */
    public int getCurrentResolution() {
        return getSelectedNumberOfColumns() * getSelectedNumberOfLines();
    }

    /**
     * Gets the current display width in pixels value selected.
     *
     * @return The display width in pixels value selected.
     */
    public int getSelectedMediaWindowWidth() {
        return((Integer)mediaWindowWidthComboBox.getSelectedItem());
    }

    /**
     * Gets the current display height in pixels value selected.
     *
     * @return The display height in pixels value selected.
     */
    public int getSelectedMediaWindowHeight() {
        return((Integer)mediaWindowHeightComboBox.getSelectedItem());
    }

    /**
     * Gets the current selected color pattern.
     *
     * @return The selected color pattern.
     */
    public MediaPanel.PixelPatterns getSelectedPixelPattern() {
        return((MediaPanel.PixelPatterns)pixelPatternComboBox.getSelectedItem());
    }

    /**
     * Shows the information of the image currently selected and enables/disables the GUI components related to the
     * image list of the configuration GUI.
     */
    protected void checkImagesListSelectionChanges() {
        boolean atLeastOneImageDefined = imageFilePathsListModel.getSize() > 0;

        addImageButton.setEnabled(imageFilePathsListModel.getSize() < MAX_NUMBER_OF_IMAGE_PATHS &&
                                  !selectedImageViewerPanel.isFading());
        deleteImageButton.setEnabled(atLeastOneImageDefined && !selectedImageViewerPanel.isFading());

        upImageButton.setEnabled(selectedImageFilePathIndex > 0);
        downImageButton.setEnabled(selectedImageFilePathIndex < imageFilePathsListModel.getSize() - 1);

        imageFormatTextLabel.setEnabled(atLeastOneImageDefined);
        imageFileExtensionLabel.setVisible(atLeastOneImageDefined);

        imageNumberTextLabel.setEnabled(atLeastOneImageDefined);
        imageNumberLabel.setVisible(atLeastOneImageDefined);

        imageResolutionTextLabel.setEnabled(atLeastOneImageDefined);
        imageResolutionGroup.setVisible(atLeastOneImageDefined);
        if (atLeastOneImageDefined) {
            String filePathName = imageFilePathsList.getSelectedValue();
            imageFileExtensionLabel.setText(getFileExtension(filePathName));
            imageWidthLabel.setText(String.valueOf(selectedImageViewerPanel.getBackgroundImagePanel().getSourceImageWidth()));
            imageHeightLabel.setText(String.valueOf(selectedImageViewerPanel.getBackgroundImagePanel().getSourceImageHeight()));
        }

        // Refresh the view of the image file paths list not only in case of changes in its selections but also to reflect changes
        // in validity (e.g. file paths no longer existing)
        imageFilePathsList.repaint();
    }

    /**
     * Updates the range slider values without affecting the sound video player adjustments.
     */
    public void updateRangeSliderValues(int lowerValue, int upperValue) {
        preventRangeSliderFromChangingSettings = true;
        soundVideoRangeSlider.setValue(lowerValue);
        soundVideoRangeSlider.setUpperValue(upperValue);
        if (selectedSoundVideoPanel != null) {
            soundVideoStartTimeLabel.setText(String.format("%.2f", selectedSoundVideoPanel.getDuration() * lowerValue / 100.0f));
            soundVideoStopTimeLabel.setText(String.format("%.2f", selectedSoundVideoPanel.getDuration() * upperValue / 100.0f));
        }
        preventRangeSliderFromChangingSettings = false;
    }

    /**
     * Updates the selected sound video slider and label for the current play time.
     */
    public void updateSelectedSoundVideoGuiCurrentTime(float newCurrentTimeSeconds) {
        if (updateSoundVideoCurrentTimeSlider) {
            soundVideoCurrentTimeSlider.setValue(Math.round(100 * newCurrentTimeSeconds / selectedSoundVideoPanel.getDuration()));
            soundVideoCurrentTimeLabel.setText(String.format("%.2f", newCurrentTimeSeconds));
        }
    }

    /**
     * Updates selected sound video panel based on its sound video selected.
     */
    public void updateSelectedSoundVideoGui() {
        SoundVideoPanel.SoundVideoStatus status = selectedSoundVideoPanel.getStatus();
        if (status == SoundVideoPanel.SoundVideoStatus.PLAYING) {
            playStopSoundVideoButton.setIcon(getFileImageIcon("stop-media-24.png"));
            playStopSoundVideoButton.setToolTipText("Stop the selected sound or video file");
            pauseResumeSoundVideoButton.setIcon(getFileImageIcon("pause-media-24.png"));
            pauseResumeSoundVideoButton.setToolTipText("Pause the selected sound or video file");
        } else if (status == SoundVideoPanel.SoundVideoStatus.PAUSED) {
            playStopSoundVideoButton.setIcon(getFileImageIcon("stop-media-24.png"));
            playStopSoundVideoButton.setToolTipText("Stop the selected sound or video file");
            pauseResumeSoundVideoButton.setIcon(getFileImageIcon("play-media-24.png"));
            pauseResumeSoundVideoButton.setToolTipText("Resume the selected sound or video file");
        } else {
            playStopSoundVideoButton.setIcon(getFileImageIcon("play-media-24.png"));
            playStopSoundVideoButton.setToolTipText("Play the selected sound or video file");
            pauseResumeSoundVideoButton.setIcon(getFileImageIcon("pause-media-24.png"));
            pauseResumeSoundVideoButton.setToolTipText("Pause the selected sound or video file");
        }

        playStopSoundVideoButton.setEnabled(status != SoundVideoPanel.SoundVideoStatus.UNKNOWN &&
                                            status != SoundVideoPanel.SoundVideoStatus.ERROR);
        pauseResumeSoundVideoButton.setEnabled(!selectedSoundVideoPanel.isPlayAsClip() &&
                                              (status == SoundVideoPanel.SoundVideoStatus.PLAYING ||
                                               status == SoundVideoPanel.SoundVideoStatus.PAUSED));

        soundVolumeSlider.setValue(Math.round(100 * selectedSoundVideoPanel.getSoundVolume()));

        muteSoundCheckBox.setSelected(selectedSoundVideoPanel.isMute());

        asSoundClipCheckBox.setSelected(selectedSoundVideoPanel.isPlayAsClip());
        asSoundClipCheckBox.setEnabled(selectedSoundVideoPanel.getStatus() != SoundVideoPanel.SoundVideoStatus.PLAYING &&
                                            status != SoundVideoPanel.SoundVideoStatus.PAUSED);

        playerStatusLabel.setText(status.toString());
        soundVideoFileExtensionLabel.setText(getFileExtension(selectedSoundVideoPanel.getFilePathName()));

        soundVideoDurationLabel.setText(String.format("%.2f", selectedSoundVideoPanel.getDuration()));

        videoWidthLabel.setText(String.valueOf(selectedSoundVideoPanel.getMediaWidth()));
        videoHeightLabel.setText(String.valueOf(selectedSoundVideoPanel.getMediaHeight()));
        videoResolutionGroup.setVisible(selectedSoundVideoPanel.getMediaWidth() > 0);
        audioOnlyLabel.setVisible(selectedSoundVideoPanel.getMediaWidth() == 0);

        soundVideoRangeSlider.setEnabled(!selectedSoundVideoPanel.isPlayAsClip());
        if (selectedSoundVideoPanel.isPlayAsClip()) {
            updateRangeSliderValues(0, 100);
            updateSelectedSoundVideoGuiCurrentTime(0);
        } else {
            updateRangeSliderValues(Math.round(100 * selectedSoundVideoPanel.getStartTime()), Math.round(100 * selectedSoundVideoPanel.getStopTime()));
            updateSelectedSoundVideoGuiCurrentTime(selectedSoundVideoPanel.getCurrentTimeSeconds());
        }
    }

    /**
     * Shows the information of the sound or video currently selected and enables/disables the GUI components related to the sound
     * or video list of the configuration GUI.
     */
    protected void checkSoundsVideosChanges() {
        ModuleMediaCenter module = getBaseModule();

        boolean atLeastOneSoundVideoDefined = soundsVideosListModel.getSize() > 0;

        if (atLeastOneSoundVideoDefined) {
            SoundVideoSettings moduleSettings = module.getSoundVideoSettings(selectedSoundVideoIndex);
            float referenceStartTime;
            float referenceStopTime;
            boolean referenceIsPlayAsClip;
            float referenceSoundVolume;

            if (moduleSettings != null) {
                referenceStartTime = moduleSettings.getStartTime();
                referenceStopTime = moduleSettings.getStopTime();
                referenceIsPlayAsClip = moduleSettings.isPlayAsClip();
                referenceSoundVolume = moduleSettings.getSoundVolume();
            } else {
                referenceStartTime = SoundVideoSettings.getDefaultStartTime();
                referenceStopTime = SoundVideoSettings.getDefaultStopTime();
                referenceIsPlayAsClip = SoundVideoSettings.isDefaultPlayAsClip();
                referenceSoundVolume = SoundVideoSettings.getDefaultSoundVolume();
            }

            if (!asSoundClipCheckBox.isSelected()) {
                boolean startTimeChanged = (soundVideoRangeSlider.getValue() / 100.0f) != referenceStartTime;
                boolean stopTimeChanged = (soundVideoRangeSlider.getUpperValue() / 100.0f) != referenceStopTime;
                checkComponentColors(soundVideoRangeSlider, startTimeChanged || stopTimeChanged, CHANGED_COLOR, null);
            } else
                checkComponentColors(soundVideoRangeSlider, false, CHANGED_COLOR, null);

            checkComponentColors(asSoundClipCheckBox, asSoundClipCheckBox.isSelected() != referenceIsPlayAsClip, CHANGED_COLOR, null);

            soundVolumeSlider.setEnabled(!asSoundClipCheckBox.isSelected() ||
                                         selectedSoundVideoPanel.getStatus() != SoundVideoPanel.SoundVideoStatus.PLAYING);
            checkComponentColors(soundVolumeSlider, (soundVolumeSlider.getValue() / 100.0f) != referenceSoundVolume, CHANGED_COLOR, null);
        } else {
            checkComponentColors(asSoundClipCheckBox, false, CHANGED_COLOR, null);
            checkComponentColors(soundVideoRangeSlider, false, CHANGED_COLOR, null);
            checkComponentColors(soundVolumeSlider, false, CHANGED_COLOR, null);
            soundVolumeSlider.setValue(100);
            soundVolumeSlider.setEnabled(false);
            muteSoundCheckBox.setSelected(false);
            pauseResumeSoundVideoButton.setEnabled(false);
            videoResolutionGroup.setVisible(false);
            audioOnlyLabel.setVisible(false);
            asSoundClipCheckBox.setEnabled(false);
            updateRangeSliderValues(0, 100);
            soundVideoCurrentTimeSlider.setValue(0);
        }

        soundVolumeTextLabel.setEnabled(atLeastOneSoundVideoDefined);
        soundVolumeLabel.setEnabled(atLeastOneSoundVideoDefined);
        soundPercentageTextLabel.setEnabled(atLeastOneSoundVideoDefined);
        muteSoundCheckBox.setEnabled(atLeastOneSoundVideoDefined && !asSoundClipCheckBox.isSelected());
        soundMuteTextLabel.setEnabled(atLeastOneSoundVideoDefined);
        addSoundVideoButton.setEnabled(soundsVideosListModel.getSize() < MAX_NUMBER_OF_SOUND_VIDEO_PATHS &&
                                       !selectedSoundVideoViewerPanel.isFading());
        deleteSoundVideoButton.setEnabled(atLeastOneSoundVideoDefined && !selectedSoundVideoViewerPanel.isFading());

        upSoundVideoButton.setEnabled(selectedSoundVideoIndex > 0);
        downSoundVideoButton.setEnabled(selectedSoundVideoIndex < soundsVideosListModel.getSize() - 1);

        playerStatusLabel.setVisible(atLeastOneSoundVideoDefined);
        playerStatusTextLabel.setEnabled(atLeastOneSoundVideoDefined);
        asSoundClipTextLabel.setEnabled(atLeastOneSoundVideoDefined);
        playStopSoundVideoButton.setEnabled(atLeastOneSoundVideoDefined);
        soundVideoFormatTextLabel.setEnabled(atLeastOneSoundVideoDefined);
        soundVideoFileExtensionLabel.setVisible(atLeastOneSoundVideoDefined);
        soundVideoNumberTextLabel.setEnabled(atLeastOneSoundVideoDefined);
        soundVideoNumberLabel.setVisible(atLeastOneSoundVideoDefined);
        videoResolutionTextLabel.setEnabled(atLeastOneSoundVideoDefined);
        soundVideoRangeTimeGroup.setVisible(atLeastOneSoundVideoDefined);
        soundVideoRangeSlider.setEnabled(atLeastOneSoundVideoDefined && !selectedSoundVideoPanel.isPlayAsClip());
        soundVideoCurrentTimeSlider.setEnabled(atLeastOneSoundVideoDefined && !selectedSoundVideoPanel.isPlayAsClip());
        soundVideoCurrentTimeGroup.setVisible(atLeastOneSoundVideoDefined);

        // Refresh the view of the sound/video file paths list not only in case of changes in its selections but also to reflect
        // changes in validity (e.g. file paths no longer existing)
        soundsVideosList.repaint();
    }

    /**
     * Highlights the media center GUI components that have changes and enables/disables the related components. Its final task
     * is to let the superclass check its own changes.
     */
    @Override
    public void checkChanges() {
        ModuleMediaCenter module = getBaseModule();

        checkChangedComponentColors(numberOfColumnsComboBox, getSelectedNumberOfColumns() != module.getNColumns());
        checkChangedComponentColors(numberOfLinesComboBox, getSelectedNumberOfLines() != module.getNLines());
        checkChangedComponentColors(mediaWindowWidthComboBox, getSelectedMediaWindowWidth() != module.getWindowScreenWidth());
        checkChangedComponentColors(mediaWindowHeightComboBox, getSelectedMediaWindowHeight() != module.getWindowScreenHeight());

        checkComponentColors(alphaSlider, alphaSlider.getValue() != module.getPenAlphaComponent(), CHANGED_COLOR,null);
        checkComponentColors(redSlider, redSlider.getValue() != module.getPenRedComponent(), CHANGED_COLOR,null);
        checkComponentColors(greenSlider, greenSlider.getValue() != module.getPenGreenComponent(), CHANGED_COLOR,null);
        checkComponentColors(blueSlider, blueSlider.getValue() != module.getPenBlueComponent(), CHANGED_COLOR,null);

        checkComponentColors(numberOfPixelScreensComboBox, getSelectedNumberOfPixelScreens() != module.getAddressableData().getNumberOfPixelScreens(), CHANGED_COLOR,null);

        checkImagesListSelectionChanges();
        checkSoundsVideosChanges();

        boolean atLeastOneImageSoundVideoDefined = imageFilePathsListModel.getSize() > 0 || soundsVideosListModel.getSize() > 0;
        brightnessTextLabel.setEnabled(atLeastOneImageSoundVideoDefined);
        brightnessSlider.setEnabled(atLeastOneImageSoundVideoDefined);
        brightnessLabel.setEnabled(atLeastOneImageSoundVideoDefined);
        brightnessPercentageTextLabel.setEnabled(atLeastOneImageSoundVideoDefined);
        if (!atLeastOneImageSoundVideoDefined) {
            brightnessSlider.setValue(100);
            setBrightness(100);
        }

        boolean atLeastTwoImageSoundsVideosDefined = imageFilePathsListModel.getSize() > 1 || soundsVideosListModel.getSize() > 1;
        fadePatternComboBox.setEnabled(atLeastTwoImageSoundsVideosDefined);
        if (!atLeastTwoImageSoundsVideosDefined)
            fadePatternComboBox.setSelectedItem(MediaPanel.FadePatterns.NO_FADE);

        super.checkChanges();
    }

    /**
     * Indicates whether or not there are changes in the GUI configuration data with respect to the module configuration data.
     *
     * @return true if there are changes in the GUI and false otherwise
     */
    @Override
    protected boolean areThereChanges() {
        ModuleMediaCenter module = getBaseModule();

        return  module.getAddressableData().getNumberOfPixelScreens() != getSelectedNumberOfPixelScreens() ||
                module.getNColumns() != getSelectedNumberOfColumns() ||
                module.getNLines() != getSelectedNumberOfLines() ||
                module.getWindowScreenWidth() != getSelectedMediaWindowWidth() ||
                module.getWindowScreenHeight() != getSelectedMediaWindowHeight() ||
                module.getPenAlphaComponent() != alphaSlider.getValue() ||
                module.getPenRedComponent() != redSlider.getValue() ||
                module.getPenGreenComponent() != greenSlider.getValue() ||
                module.getPenBlueComponent() != blueSlider.getValue() ||
               areImageFilePathsChanged() || areSoundVideoSettingsChanged() || super.areThereChanges();
    }

    /**
     * Indicates whether or not there are sound or video settings file paths changes in the GUI with respect to those of
     * the media center module.
     *
     * @return true if there are changes in the sound or video file paths list and false otherwise
     */
    public boolean areSoundVideoSettingsChanged() {
        SoundVideoSettings[] soundVideoSettingsArray = getBaseModule().getsoundVideoSettingsArray();

        boolean soundVideoSettingsChanged = (soundsVideosListModel.getSize() != ((soundVideoSettingsArray == null) ? 0 : soundVideoSettingsArray.length));
        if (!soundVideoSettingsChanged && soundVideoSettingsArray != null)
            for (int i = 0; i < soundsVideosListModel.getSize(); i++) {
                if (!soundsVideosListModel.get(i).equals(soundVideoSettingsArray[i]))
                    return true;
            }

        return soundVideoSettingsChanged;
    }

    /**
     * Indicates whether or not there are image file paths changes in the GUI with respect to those of the media center module.
     *
     * @return true if there are changes in the image file paths list and false otherwise
     */
    public boolean areImageFilePathsChanged() {
        String[] imageFilePathsArray = getBaseModule().getImageFilePaths();

        boolean imageFilePathsChanged = (imageFilePathsListModel.getSize() != ((imageFilePathsArray == null) ? 0 : imageFilePathsArray.length));
        if (!imageFilePathsChanged && imageFilePathsArray != null)
            for (int i = 0; i < imageFilePathsListModel.getSize(); i++) {
                if (!imageFilePathsListModel.get(i).equals(imageFilePathsArray[i]))
                    return true;
            }

        return imageFilePathsChanged;
    }

    /**
     * Gets an array of Integers for setting the different number of columns possible at the column number combo.
     *
     * @return the array with integer numbers for setting the possible values of the column size.
     */
    public Integer[] getNumberOfColumnsIntegerArray() {
        return AbstractGui.getIntegerPowerOf2Array(0, MAX_NUMBER_COLUMN_ADDRESS_BITS);
    }

    /**
     * Gets an array of Integers for setting the different number of lines possible at the line number combo.
     *
     * @return the array with integer numbers for setting the possible values of the line size.
     */
    public  Integer[] getNumberOfLinesIntegerArray() {
        return AbstractGui.getIntegerPowerOf2Array(0, MAX_NUMBER_LINE_ADDRESS_BITS);
    }

    /**
     * Gets an array of Integers for setting the different display window width possible at the width size control.
     *
     * @return the array with integer numbers for setting the possible values of the display window width size.
     */
    public Integer[] getWindowWidthIntegerArray() {
        return AbstractGui.getIntegerPowerOf2Array(0, Globals.log2floor(MAX_WINDOW_SCREEN_WIDTH_PIXELS));
    }

    /**
     * Gets an array of Integers for setting the different display window height possible at the height size control.
     *
     * @return the array with integer numbers for setting the possible values of the display window height size.
     */
    public Integer[] getWindowHeightIntegerArray() {
        return AbstractGui.getIntegerPowerOf2Array(0, Globals.log2floor(MAX_WINDOW_SCREEN_HEIGHT_PIXELS));
    }

    /**
     * A transparent panel to display a sample panel with transparent background.
     */
    protected class TransparentPanel extends JPanel {
        /**
         * Constructs this transparent panel.
         */
        public TransparentPanel() {
            setOpaque(false);
        }

        /**
         * Overrides this component's paintComponent method to set its background with the current alpha value.
         *
         * @param g the Graphics context in which to paint
         */
        public void paintComponent(Graphics g) {
            g.setColor(getBackground());
            Rectangle r = g.getClipBounds();
            g.fillRect(r.x, r.y, r.width, r.height);
            super.paintComponent(g);
        }
    }
}
