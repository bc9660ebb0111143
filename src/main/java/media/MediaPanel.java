package media;

import core.AbstractGui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import modules.ModuleMediaCenter;

public class MediaPanel extends GraphicsPanel {

    // constants
    public final static int MAX_NUMBER_PIXEL_SCREENS = 16;
    private final static String NO_BACKGROUND_IMAGE_SELECTED = "No background image selected";
    public final static int FADE_TIME_STEP_MILLIS = 50; // time between steps in milliseconds
    // constants to be used with the enums below
    private final static String NONE_PATTERN_NAME = "None";
    private final static String DOTS_PATTERN_NAME = "Dots";
    private final static String BIG_DOTS_PATTERN_NAME = "Big dots";
    private final static String RINGS_PATTERN_NAME = "Rings";
    private final static String CHESS_PATTERN_NAME = "Chess";
    private final static String BIG_CHESS_PATTERN_NAME = "Big chess";
    private final static String HUGE_CHESS_PATTERN_NAME = "Huge chess";
    private final static String GRID_PATTERN_NAME = "Grid";
    private final static String HORIZONTAL_STRIPES_PATTERN_NAME = "Horizontal stripes";
    private final static String VERTICAL_STRIPES_PATTERN_NAME = "Vertical stripes";
    private final static String TILTED_STRIPES_PATTERN_NAME = "Tilted stripes";
    private final static String RANDOM_PATTERN_NAME = "Random";
    private final static String NO_FADE_NAME = "No fade";
    private final static String VERY_SLOW_FADE_NAME = "Very slow fade";
    private final static String SLOW_FADE_NAME = "Slow fade";
    private final static String FAST_FADE_NAME = "Fast fade";
    private final static String VERY_FAST_FADE_NAME = "Very fast fade";

    // enums
    public enum PixelPatterns { // patterns used to fill pixel screens
        NONE_PATTERN (NONE_PATTERN_NAME, 0),
        DOTS_PATTERN (DOTS_PATTERN_NAME, 1),
        BIG_DOTS_PATTERN (BIG_DOTS_PATTERN_NAME, 2),
        RINGS_PATTERN (RINGS_PATTERN_NAME, 3),
        CHESS_PATTERN (CHESS_PATTERN_NAME, 4),
        BIG_CHESS_PATTERN (BIG_CHESS_PATTERN_NAME, 5),
        HUGE_CHESS_PATTERN (HUGE_CHESS_PATTERN_NAME, 6),
        GRID_PATTERN (GRID_PATTERN_NAME, 7),
        HORIZONTAL_STRIPES_PATTERN (HORIZONTAL_STRIPES_PATTERN_NAME, 8),
        VERTICAL_STRIPES_PATTERN (VERTICAL_STRIPES_PATTERN_NAME, 9),
        TILTED_STRIPES_PATTERN (TILTED_STRIPES_PATTERN_NAME, 10),
        RANDOM_PATTERN (RANDOM_PATTERN_NAME, 11);

        private String patternName;
        private int patternNumber;
        PixelPatterns (String name, int patternNo) {
            this.patternName = name;
            this.patternNumber = patternNo;
        }
        public String getPatternName() { return patternName;	}
        public int getPatternNumber() { return patternNumber; }
        @Override
        public String toString() { return patternName; }
        public int getPixelValue(int pixelLine, int pixelColumn, int sRGBColor) {
            switch (patternName) {
                case NONE_PATTERN_NAME: return 0X00000000;
                case DOTS_PATTERN_NAME: return (pixelLine % 2 == 1) && (pixelColumn % 2 == 1)? sRGBColor : 0X00000000;
                case BIG_DOTS_PATTERN_NAME: return ((pixelLine % 4 == 1) || (pixelLine % 4 == 2)) && ((pixelColumn % 4 == 1) || (pixelColumn % 4 == 2))? sRGBColor : 0X00000000;
                case RINGS_PATTERN_NAME: int lineModulus = pixelLine % 8; int columnModulus = pixelColumn % 8;
                    return ((lineModulus >= 2) && (lineModulus <= 5) && (columnModulus >= 2) && (columnModulus <= 5) &&
                            !((lineModulus >= 3) && (lineModulus <= 4) && (columnModulus >= 3) && (columnModulus <= 4))
                    )? sRGBColor : 0X00000000;
                case CHESS_PATTERN_NAME: return (pixelLine % 2 == 0) && (pixelColumn % 2 == 0) || (pixelLine % 2 == 1) && (pixelColumn % 2 == 1)? sRGBColor : 0X00000000;
                case BIG_CHESS_PATTERN_NAME: return ((pixelLine % 4 < 2) && (pixelColumn % 4 < 2)) || ((pixelLine % 4 >= 2) && (pixelColumn % 4 >= 2))? sRGBColor : 0X00000000;
                case HUGE_CHESS_PATTERN_NAME: return ((pixelLine % 8 < 4) && (pixelColumn % 8 < 4)) || ((pixelLine % 8 >= 4) && (pixelColumn % 8 >= 4))? sRGBColor : 0X00000000;
                case GRID_PATTERN_NAME: return ((pixelLine % 4 == 2) || (pixelColumn % 4 == 2))? sRGBColor : 0X00000000;
                case HORIZONTAL_STRIPES_PATTERN_NAME: return (pixelLine % 4 == 0)? sRGBColor : 0X00000000;
                case VERTICAL_STRIPES_PATTERN_NAME: return (pixelColumn % 4 == 0)? sRGBColor : 0X00000000;
                case TILTED_STRIPES_PATTERN_NAME: return ((pixelLine + pixelColumn) % 4 == 0)? sRGBColor : 0X00000000;
                case RANDOM_PATTERN_NAME: return sRGBColor & (((int) (256 * Math.random())) << 24 | ((int) (256 * Math.random())) << 16 | ((int) (256 * Math.random())) << 8 | ((int) (256 * Math.random()))); // alpha in sRGBColor is considered
                default: return 0XFF000000;
            }
        }
    }
    public enum FadePatterns {
        NO_FADE (NO_FADE_NAME, 0, 0),
        VERY_SLOW_FADE (VERY_SLOW_FADE_NAME, 1, 3),
        SLOW_FADE (SLOW_FADE_NAME, 2, 5),
        FAST_FADE (FAST_FADE_NAME, 3, 9),
        VERY_FAST_FADE (VERY_FAST_FADE_NAME, 4, 16);

        private String fadeName;
        private int fadeNumber;
        private int fadeStep;
        FadePatterns (String name, int fadeNo, int step) {
            this.fadeName = name;
            this.fadeNumber = fadeNo;
            this.fadeStep = step;
        }
        public String getFadeName() { return fadeName;	}
        public int getFadeNumber() { return fadeNumber; }
        @Override
        public String toString() { return fadeName; }
        public int getFadeStep() { return fadeStep; }
    }

    // GUI components
    protected JLayeredPane layeredPane;
    protected ImagePanel backgroundImagePanel;
    protected Vector<SoundVideoPanel> soundVideoPanels;
    protected GraphicsPanel brightnessPanel;
    protected ImagePanel foregroundImagePanel;
    protected ImagePanel[] pixelScreenImagePanels;
    protected int numberOfPixelScreens;
    
    // other parameters
    protected boolean autoHidePanel;
    protected int currentBrightness;
    protected int fadingBrightness;
    protected boolean fadingBrightnessChanged;
    protected FadePatterns currentFadePattern;
    protected boolean brightnessIsFading;
    
    Runnable doubleClickActionForJavaFX; // run on double click if this MediaPanel is embedded in a JavaFX environment
    
    // constructor with parameters
    public MediaPanel(BufferedImage backgroundImage, String emptyImageMessage, int initialWidth, int initialHeight, int nColumns, int nLines, Component refComponent, boolean autoHide, Runnable actionForJavaFX) {
        super(initialWidth, initialHeight, true, refComponent);
        this.autoHidePanel = autoHide;
        this.doubleClickActionForJavaFX = actionForJavaFX;
        layeredPane = new JLayeredPane();
        add(layeredPane, BorderLayout.CENTER);
        backgroundImagePanel = new ImagePanel(backgroundImage, emptyImageMessage, initialWidth, initialHeight, true, this);
        backgroundImagePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        layeredPane.add(backgroundImagePanel, JLayeredPane.DEFAULT_LAYER, -1);
        foregroundImagePanel = new ImagePanel(null, null, initialWidth, initialHeight, false, this);
        foregroundImagePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        layeredPane.add(foregroundImagePanel, JLayeredPane.DEFAULT_LAYER, 0);
        foregroundImagePanel.setVisible(false);
        pixelScreenImagePanels = new ImagePanel[MAX_NUMBER_PIXEL_SCREENS];
        pixelScreenImagePanels[0] = new ImagePanel(new BufferedImage(nColumns, nLines, BufferedImage.TYPE_INT_ARGB), null, initialWidth, initialHeight, false, this);
        numberOfPixelScreens = 1; // number of screens in this pixelScreenImagePanels container
        brightnessPanel = new GraphicsPanel(initialWidth, initialHeight, false, this) {
            @Override
            public void paintComponent(Graphics g) {
                super.paintComponent(g); // repaint this component
                if (fadingBrightnessChanged || (fadingBrightness < 100)) { 
                    fadingBrightnessChanged = false;
                    fadingBrightness = (fadingBrightness < 0)? 0 : (fadingBrightness > 100)? 100 : fadingBrightness;
                    g.setColor(new Color(0, 0, 0, Math.round(255 * (1F - ((float) fadingBrightness) / 100))));
                    g.fillRect(0, 0, width, height);
                }
            }
        };
        brightnessPanel.setPreferredSize(new Dimension(initialWidth, initialHeight));
        layeredPane.add(pixelScreenImagePanels[0], JLayeredPane.PALETTE_LAYER, 0);
        layeredPane.add(brightnessPanel, JLayeredPane.PALETTE_LAYER, -1);
        soundVideoPanels = new Vector<>();
        setCurrentBrightness(100);
        currentFadePattern = FadePatterns.NO_FADE;
        brightnessIsFading = false;
        fadingBrightnessChanged = false;
    }

    // constructor with parameters, using the default empty image message
    public MediaPanel(BufferedImage backgroundImage, int initialWidth, int initialHeight, int nColumns, int nLines, Component refComponent, boolean autoHide, Runnable actionForJavaFX) {
        this(backgroundImage, NO_BACKGROUND_IMAGE_SELECTED, initialWidth, initialHeight, nColumns, nLines, refComponent, autoHide, actionForJavaFX);
    }
    
    // get current brightness, between 0 and 100
    public int getCurrentBrightness() {
        return currentBrightness;
    }

    // set current brightness, between 0 and 100
    public void setCurrentBrightness(int bright) {
        currentBrightness = (bright >= 0) && (bright <= 100)? bright : 100;
        setFadingBrightness(bright);
    }
    
    // set the brightness shown while fading (out of range values become 100) and repaint the brightness panel
    public void setFadingBrightness(int bright) {
        if ((bright < 0) || (bright > 100)) {
            bright = 100;
        }
        if (bright != fadingBrightness) {
            fadingBrightness = bright;
            fadingBrightnessChanged = true;
            brightnessPanel.repaint();            
        }
    }

    // set fade pattern
    public void setCurrentFadePattern(FadePatterns newFadePattern) {
        currentFadePattern = newFadePattern;
    }

    // get fade pattern
    public FadePatterns getCurrentFadePattern() {
        return currentFadePattern;
    }
    
    // check if fading
    public boolean isFading() {
        return brightnessIsFading;
    }
    
    // fading routine (currentBrightness will be reset in case of interruption)
    public void brightnessFadeIn() {
        if (brightnessIsFading ||  (currentFadePattern == FadePatterns.NO_FADE)) {
            return;
        }
        final int brightStep = currentFadePattern.getFadeStep(); // local constant to be used in Thread.
        brightnessIsFading = true; // avoids invoking this routine while fading is being performed
        onFadingStatusChanged(brightnessIsFading);
        setFadingBrightness(0);
        Thread brightnessThread = new Thread(() -> {
            try { 
                while (fadingBrightness < currentBrightness) {
                    Thread.sleep(FADE_TIME_STEP_MILLIS);
                    setFadingBrightness(fadingBrightness + brightStep);
                }
            } catch (InterruptedException e) {
            }
            setFadingBrightness(currentBrightness);
            brightnessIsFading = false;
            onFadingStatusChanged(brightnessIsFading);
        });
        brightnessThread.setDaemon(true); // thread does not keep the program alive
        brightnessThread.start();        
    }

    // fading routine (currentBrightness will be reset in case of interruption)
    public void brightnessFadeOut() {
        if (brightnessIsFading ||  (currentFadePattern == FadePatterns.NO_FADE)) {
            return;
        }
        final int brightStep = currentFadePattern.getFadeStep(); // local constant to be used in Thread.
        brightnessIsFading = true; // avoids invoking this routine while fading is being performed
        onFadingStatusChanged(brightnessIsFading);
        setFadingBrightness(currentBrightness);
        Thread brightnessThread = new Thread(() -> {
            try { // try will only fail if thread is interrupted
                while (fadingBrightness > 0) {
                    Thread.sleep(FADE_TIME_STEP_MILLIS);
                    setFadingBrightness(Math.max(0, fadingBrightness - brightStep));
                }
            } catch (InterruptedException e) {
            }
            setFadingBrightness(0);
            brightnessIsFading = false;
            onFadingStatusChanged(brightnessIsFading);
        });
        brightnessThread.setDaemon(true); // thread does not keep the program alive
        brightnessThread.start();
    }

    // fading routine applying action(), which is an already defined task (method). Will include fading out, run action, fading in. (currentBrightness will be reset in case of interruption)
    public void executeActionWithBrightnessFadeOutFadeIn(Runnable action) {
        if (brightnessIsFading || (currentFadePattern == FadePatterns.NO_FADE)) {
            if (action != null) { // action can be null
                action.run();
            }
            return;
        }
        final int brightStep = currentFadePattern.getFadeStep(); // local constant to be used in Thread.
        brightnessIsFading = true; // avoids invoking this routine while fading is being performed
        onFadingStatusChanged(brightnessIsFading);
        setFadingBrightness(currentBrightness);
        Thread brightnessThread = new Thread(() -> {
            try { 
                while (fadingBrightness > 0) {
                    Thread.sleep(FADE_TIME_STEP_MILLIS);
                    setFadingBrightness(Math.max(0, fadingBrightness - brightStep));
                }
                fadingBrightness = 0;
                if (action != null) { // action can be null
                    action.run();
                }
                while (fadingBrightness < currentBrightness) {
                    Thread.sleep(FADE_TIME_STEP_MILLIS);
                    setFadingBrightness(fadingBrightness + brightStep);
                }
            } catch (InterruptedException e) {
            }
            setFadingBrightness(currentBrightness);
            brightnessIsFading = false;
            onFadingStatusChanged(brightnessIsFading);
        });
        brightnessThread.setDaemon(true); // thread does not keep the program alive
        brightnessThread.start();        
    }

	// get background image panel
	public ImagePanel getBackgroundImagePanel() {
        return backgroundImagePanel;
    }

	// set background image with message
	public void setBackgroundImage(BufferedImage newImage, String emptyImageMessage) {
		backgroundImagePanel.setImage(newImage, emptyImageMessage);
    }

	// set background image with default message
	public void setBackgroundImage(BufferedImage newImage) {
		backgroundImagePanel.setImage(newImage, NO_BACKGROUND_IMAGE_SELECTED);
	}
		
	// show the requested image file as background
	public void showBackgroundImageFile(String pathname, String emptyImageMessage) {
        backgroundImagePanel.showImageFile(pathname, emptyImageMessage);
	}

	// show the requested image file as background with default message
	public void showBackgroundImageFile(String pathname) {
        backgroundImagePanel.showImageFile(pathname, NO_BACKGROUND_IMAGE_SELECTED);
	}

	// clear existing background image
	public void clearBackgroundImage() {
        showBackgroundImageFile(null, null);
    }

	// show the requested image file as foreground
	public void showForegroundImageFile(String pathname) {
		SwingUtilities.invokeLater(() -> {
			if (pathname != null) {
				foregroundImagePanel.showImageFile(pathname, null);
				layeredPane.moveToFront(foregroundImagePanel);
				foregroundImagePanel.setVisible(true);
			} else {
				foregroundImagePanel.setVisible(false);
			}
		});
    }

	// clear existing foreground image
	public void clearForegroundImage() {
        showForegroundImageFile(null);
    }
    
    // get a pixelsreen image panel according to its index
    public ImagePanel getPixelScreenImagePanel(int pixelScreenIndex) {
        if ((pixelScreenIndex >= 0) && (pixelScreenIndex < numberOfPixelScreens)) { 
            return pixelScreenImagePanels[pixelScreenIndex];
        } else {
            return null;
        }       
    }
    
    // as pixel screen size is updated, all pixelScreenImagePanels components in the container are updated
    public void updatePixelScreensSize (int nColumns, int nLines) {
        for (int pixelScreenIndex = 0; pixelScreenIndex < numberOfPixelScreens; pixelScreenIndex++) {
            pixelScreenImagePanels[pixelScreenIndex].setImage(new BufferedImage(nColumns, nLines, BufferedImage.TYPE_INT_ARGB), null);
        }
    }
    
    // show (true) or hide (false) a pixel screen image panel according to its index
    public void showPixelScreen(int pixelScreenIndex, boolean show) {
        if ((pixelScreenIndex >= 0) && (pixelScreenIndex < numberOfPixelScreens)) { 
            SwingUtilities.invokeLater(() -> {
                pixelScreenImagePanels[pixelScreenIndex].setVisible(show);
            });
         }
     }

    // is a pixel screen image panel visible?
    public boolean isPixelScreenVisible(int pixelScreenIndex) {
        if ((pixelScreenIndex >= 0) && (pixelScreenIndex < numberOfPixelScreens)) { 
            return pixelScreenImagePanels[pixelScreenIndex].isVisible();
        }
        return false;
     }

    // setting a pixel in a pixel screen overlay
    public synchronized void setPixelInScreen(int pixelScreenIndex, int pixelLine, int pixelColumn, int pixelColor32ARGB) {
        if ((pixelScreenIndex >= 0) && (pixelScreenIndex < numberOfPixelScreens)) { 
            BufferedImage pixelScreenImage = pixelScreenImagePanels[pixelScreenIndex].getImage();
            if ((pixelScreenImage != null) && (pixelLine < pixelScreenImage.getHeight()) && (pixelColumn < pixelScreenImage.getWidth())) {
                SwingUtilities.invokeLater(() -> {
                    pixelScreenImage.setRGB(pixelColumn, pixelLine, pixelColor32ARGB);
                    pixelScreenImagePanels[pixelScreenIndex].repaint(); // performed here because it is not done in setRGB()
                });
            }
        }
    }
    
    // clear pixel screen image (each image knows its own width and height)
    public synchronized void clearPixelScreenImage(int pixelScreenIndex) {
        if ((pixelScreenIndex >= 0) && (pixelScreenIndex < numberOfPixelScreens)) { 
            BufferedImage pixelScreenImage = pixelScreenImagePanels[pixelScreenIndex].getImage();
            if (pixelScreenImage != null) {
                int imageHeight = pixelScreenImage.getHeight();
                int imageWidth = pixelScreenImage.getWidth();
               // clear pixel screen and call repaint()
                pixelScreenImagePanels[pixelScreenIndex].setImage(new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB), null);
            }
        }
    }
        
    // clear all pixel screens in this container
    public synchronized void clearAllPixelScreenImages() {
        for (int pixelScreenIndex = 0; pixelScreenIndex < numberOfPixelScreens; pixelScreenIndex++) {
            clearPixelScreenImage(pixelScreenIndex);
        }
    }
    
    // refresh pixel screen using addressable's pixel data
    public synchronized void refreshPixelScreen(ModuleMediaCenter module, int pixelScreenIndex) {
        if ((pixelScreenIndex >= 0) && (pixelScreenIndex < numberOfPixelScreens)) {   // check index argument
            int[] pixelArray = module.getAddressableData().getPixelArray(pixelScreenIndex);
            if (pixelArray != null) {
                ImagePanel imagePanel = pixelScreenImagePanels[pixelScreenIndex];
                if (imagePanel != null) {
                    BufferedImage pixelScreenImage = pixelScreenImagePanels[pixelScreenIndex].getImage(); 
                    if (pixelScreenImage != null) {
                        int imageHeight = pixelScreenImage.getHeight();
                        int imageWidth = pixelScreenImage.getWidth();
                        if (imageWidth * imageHeight != pixelArray.length) {
                            AbstractGui.showInternalErrorMessage("The length of the pixel word array (" + pixelArray.length + ") is not width * height (" + imageWidth + " * " + imageHeight +") of the pixel screen image.");					
                            return;
                        }
                        SwingUtilities.invokeLater(() -> {
                            for (int line = 0; line < imageHeight; line++) {
                                for (int column = 0; column < imageWidth; column++) {
                                    pixelScreenImage.setRGB(column, line, module.get32sRGBColor(pixelArray[line * imageWidth + column]));
                                }
                            }
                            pixelScreenImagePanels[pixelScreenIndex].repaint(); // performed here because it is not done in setRGB()
                        });
                    }
                }
            }
        }
    }

    // refresh all pixel screens using addressable's pixel data
    public synchronized void refreshAllPixelScreens(ModuleMediaCenter module) {
        for (int pixelScreenIndex = 0; pixelScreenIndex < numberOfPixelScreens; pixelScreenIndex++) {
            refreshPixelScreen(module, pixelScreenIndex);
        }
    }
    
    // draw pixel pattern
    public synchronized void drawPixelPattern(int pixelScreenIndex, PixelPatterns pattern, boolean gradient, int sRGBColor) {
        if ((pixelScreenIndex >= 0) && (pixelScreenIndex < numberOfPixelScreens)) { 
            BufferedImage pixelScreenImage = pixelScreenImagePanels[pixelScreenIndex].getImage();
            if (pixelScreenImage != null) {
                int imageHeight = pixelScreenImage.getHeight();
                int imageWidth = pixelScreenImage.getWidth();
               // fill pixel screen and call repaint()
                SwingUtilities.invokeLater(() -> {
                    for (int line = 0; line < imageHeight; line++) {
                        for (int column = 0; column < imageWidth; column++) {                     
                            int pixelColor = pattern.getPixelValue(line, column, sRGBColor);
                            // add gradient (alpha decreases from left to right)
                            if (gradient) {
                                pixelColor = ((int) (((pixelColor >>> 24) * Math.pow(1 - ((double) column) / ((double) imageWidth), 2))) << 24) | (pixelColor & 0X00FFFFFF);
                            }
                            pixelScreenImage.setRGB(column, line, pixelColor);
                        }
                    }
                    pixelScreenImagePanels[pixelScreenIndex].repaint();
                });
            }
        }
    }
	
	// get SoundVideoPanel according to its index if it exists. Return null if it does not exist
	public SoundVideoPanel getSoundVideoPanel(int index) {
		if ((index >= 0) && (index < soundVideoPanels.size())) {
			return (SoundVideoPanel) soundVideoPanels.elementAt(index);
        }
        return null;
    }

	// select SoundVideoPanel according to its index if it exists. Return null if it does not exist
	public SoundVideoPanel selectSoundVideoPanel(int index) {
        if ((index >= 0) && (index < soundVideoPanels.size())) {
			SoundVideoPanel soundVideoPanel = (SoundVideoPanel) soundVideoPanels.elementAt(index);
			SwingUtilities.invokeLater(() -> {
				if (soundVideoPanel.isAudioOnly()) {
					if (!autoHidePanel) {
						soundVideoPanel.setVisible(true);
						layeredPane.moveToFront(soundVideoPanel);
					}
				} else {
					soundVideoPanel.setVisible(true);
					layeredPane.moveToFront(soundVideoPanel);
				}
			});
			return soundVideoPanel;
		}
        return null;
    }

	// swap two indices of SoundVideoPanel
	public void swapSoundVideoPanelIndices(int indexOne, int indexTwo) {
        SoundVideoPanel oneSoundVideoPanel = (SoundVideoPanel) soundVideoPanels.elementAt(indexOne);
        soundVideoPanels.setElementAt((SoundVideoPanel) soundVideoPanels.elementAt(indexTwo), indexOne);
        soundVideoPanels.setElementAt(oneSoundVideoPanel, indexTwo);
    }

	// add a new SoundVideoPanel to the end of the Vector
	public void addSoundVideoPanel(SoundVideoSettings soundVideoSettings) {
        SoundVideoPanel soundVideoPanel = new SoundVideoPanel(soundVideoSettings, width, height, this, autoHidePanel) {
            @Override
            public void onStatusChanged(SoundVideoStatus newStatus) {
                MediaPanel.this.onStatusChanged(this, newStatus);
            }
            @Override
            public void onCurrentTimeSecondsUpdate(float newCurrentTimeSeconds) {
                super.onCurrentTimeSecondsUpdate(newCurrentTimeSeconds);
                MediaPanel.this.onCurrentTimeSecondsUpdate(this, newCurrentTimeSeconds);
            }        
        };
		layeredPane.add(soundVideoPanel, JLayeredPane.DEFAULT_LAYER);
		layeredPane.moveToBack(soundVideoPanel);
		soundVideoPanels.add(soundVideoPanel);
        }

	// add new SoundVideoPanels from a SoundVideoSettings array
	public void addSoundVideoArray(SoundVideoSettings[] soundVideoSettingsArray) {
        if (soundVideoSettingsArray != null) {
            for (int i = 0; i < soundVideoSettingsArray.length; i++) {
                addSoundVideoPanel(soundVideoSettingsArray[i]);
            }
		}
	}
    
    // delete the SoundVideoPanel according to its index
    public void deleteSoundVideoPanel(int index) {
        if ((index >= 0) && (index < soundVideoPanels.size())) {
            SoundVideoPanel soundVideoToDelete = getSoundVideoPanel(index);
            soundVideoToDelete.stopPlaying();
            soundVideoToDelete.dispose();
            soundVideoPanels.remove(index);
            layeredPane.remove(layeredPane.getIndexOf(soundVideoToDelete));
        }
    }
    
    // remove all SoundVideoPanel instances
    public void deleteAllSoundVideoPanels() {
        if (!soundVideoPanels.isEmpty()) {
		for (int i = soundVideoPanels.size() - 1; i >= 0; i--) {
                deleteSoundVideoPanel(i);
            }
		}
    }

    // update pixel screens and SoundVideoPanels, reusing existing ones or adding new ones as needed
    public void setupPixelScreenAndSoundVideoPanels(int nPixelScreens, int nColumns, int nLines, SoundVideoSettings[] soundVideoSettingsArray) {      
        if ((nPixelScreens >= 1) && (nPixelScreens <= MAX_NUMBER_PIXEL_SCREENS)) {
            // clear reused images
            if ((nColumns != pixelScreenImagePanels[0].getSourceImageWidth()) || (nLines != pixelScreenImagePanels[0].getSourceImageHeight())) {
                for (int i = 0; i < Math.min(numberOfPixelScreens, nPixelScreens); i++) {
                    pixelScreenImagePanels[i].setImage(new BufferedImage(nColumns, nLines, BufferedImage.TYPE_INT_ARGB), null);
                }
            }
            if (nPixelScreens > numberOfPixelScreens) {
                // add new pixel screens
                for (int i = numberOfPixelScreens; i < nPixelScreens; i++) {
                    pixelScreenImagePanels[i] = new ImagePanel(new BufferedImage(nColumns, nLines, BufferedImage.TYPE_INT_ARGB), null, getWidth(), getHeight(), false, this);
                    layeredPane.add(pixelScreenImagePanels[i], JLayeredPane.PALETTE_LAYER, i);
                }
             }
             numberOfPixelScreens = nPixelScreens;
        }
        // check if delete/add SoundVideoPanels (done only if something has changed)
        boolean soundVideoSettingsChanged = (soundVideoPanels.size() != (soundVideoSettingsArray == null? 0 : soundVideoSettingsArray.length));
        if (!soundVideoSettingsChanged && (soundVideoSettingsArray != null)) {
            for (int i = 0; i < soundVideoSettingsArray.length; i++) {
                if (!soundVideoPanels.get(i).getsoundVideoSettings().equals(soundVideoSettingsArray[i])) {
                    soundVideoSettingsChanged = true;
                    break;
                }
            }
        }
        if (soundVideoSettingsChanged) {
            deleteAllSoundVideoPanels();
			addSoundVideoArray(soundVideoSettingsArray);
		}
	}

	// start playing sound or video file
    public void startPlaying(int index) {
        if ((index >= 0) && (index < soundVideoPanels.size())) { // check if index argument is valid
            SoundVideoPanel soundVideoPanel = (SoundVideoPanel) soundVideoPanels.elementAt(index);
            // if not audio only, show the video panel in front
            if (!soundVideoPanel.isAudioOnly()) {
                SwingUtilities.invokeLater(() -> {
					soundVideoPanel.setVisible(true);
					layeredPane.moveToFront(soundVideoPanel);
				});
			}
			if (soundVideoPanel.isAudioOnly()) {
				soundVideoPanel.startPlaying();			
			} else {
				executeActionWithBrightnessFadeOutFadeIn(() -> soundVideoPanel.startPlaying());
			}
        }
    }

	// resume sound or video
	public void resumePlaying(int index) {
		if ((index >= 0) && (index < soundVideoPanels.size())) { // check if index argument is valid
            SoundVideoPanel soundVideoPanel = (SoundVideoPanel) soundVideoPanels.elementAt(index);
            soundVideoPanel.resumePlaying();
        }
	}
	
	// resume playing all paused sounds & videos that are not played as clips
	public void resumePlayingAll() {
		if (!soundVideoPanels.isEmpty()) {
            for (int i = 0; i < soundVideoPanels.size(); i++) {
                SoundVideoPanel soundVideoPanel = soundVideoPanels.elementAt(i);
				if (!soundVideoPanel.isPlayAsClip() && (soundVideoPanel.getStatus() == SoundVideoPanel.SoundVideoStatus.PAUSED)) {
					resumePlaying(i);
                }
            }
        }
    }

    // get the number of ongoing playing sounds/videos 
    public int getNSoundsVideosPlaying() {
        int nSoundsVideosPlaying = 0;
        if (!soundVideoPanels.isEmpty()) {
            for (int i = 0; i < soundVideoPanels.size(); i++) {
                if (soundVideoPanels.elementAt(i).getStatus() == SoundVideoPanel.SoundVideoStatus.PLAYING) {
                    nSoundsVideosPlaying++;
                }
            }
        }
        return nSoundsVideosPlaying;
    }

    // pause sound or video
	public void pausePlaying(int index) {
		if ((index >= 0) && (index < soundVideoPanels.size())) { // check if index argument is valid
            SoundVideoPanel soundVideoPanel = (SoundVideoPanel) soundVideoPanels.elementAt(index);
			soundVideoPanel.pausePlaying();
        }
	}
	
	// pause playing all playing sounds & videos that are not played as clips
	public void pausePlayingAll() {
		if (!soundVideoPanels.isEmpty()) {
            for (int i = 0; i < soundVideoPanels.size(); i++) {
                SoundVideoPanel soundVideoPanel = soundVideoPanels.elementAt(i);
				if (!soundVideoPanel.isPlayAsClip() && (soundVideoPanel.getStatus() == SoundVideoPanel.SoundVideoStatus.PLAYING)) {
					pausePlaying(i);
                }
            }
        }
    }

	// stop playing all sounds & videos
	public void stopPlayingAll() {
		if (!soundVideoPanels.isEmpty()) {
            for (int i = 0; i < soundVideoPanels.size(); i++) {
				soundVideoPanels.elementAt(i).stopPlaying();
            }
        }            
    }

	// stop playing video. Can be used for audio only.
	public void stopPlaying(int index) {
        if ((index >= 0) && (index < soundVideoPanels.size())) { // check if index argument is valid
            SoundVideoPanel soundVideoPanel = (SoundVideoPanel) soundVideoPanels.elementAt(index);
			if (autoHidePanel) {
				SwingUtilities.invokeLater(() -> {
					soundVideoPanel.setVisible(false);
					layeredPane.moveToBack(soundVideoPanel);
				});
			}
			soundVideoPanel.stopPlaying();
        }
	}

	// set sounds & videos mute or unmute status (playing or not)
	public void setMuteStatusAll(boolean mute) {
		if (!soundVideoPanels.isEmpty()) {
            for (int i = 0; i < soundVideoPanels.size(); i++) {
                soundVideoPanels.elementAt(i).setMute(mute);
            }
        }
    }
    
    // override this method to study when any SoundVideoPanel changes status
    public void onStatusChanged(SoundVideoPanel soundVideoPanel, SoundVideoPanel.SoundVideoStatus newStatus) {
        if (newStatus == SoundVideoPanel.SoundVideoStatus.READY) {
            if (!soundVideoPanel.isAudioOnly()) {
                SwingUtilities.invokeLater(() -> {
                    layeredPane.moveToFront(soundVideoPanel);
                });
            }
        }
    }
    
    // override this method to study when any SoundVideoPanel updates its currentTimeSeconds
    public void onCurrentTimeSecondsUpdate(SoundVideoPanel soundVideoPanel, float newCurrentTimeSeconds) {
        if (!brightnessIsFading && (currentFadePattern != FadePatterns.NO_FADE) && !soundVideoPanel.isAudioOnly() && (layeredPane.getPosition(soundVideoPanel) == 0)) {
            // start fading when the remaining time equals the time needed to fade out
            if (newCurrentTimeSeconds >= soundVideoPanel.getDuration() - 100f / (currentFadePattern.getFadeStep() ) * ((float) FADE_TIME_STEP_MILLIS) / 1000) {
                executeActionWithBrightnessFadeOutFadeIn(null);
            }
        }

    }

    // override this method to take action when fading starts or finishes
    public void onFadingStatusChanged(boolean fading) {
    }

    // execute action for JavaFX
    public void executeDoubleClickAction() {
        if (doubleClickActionForJavaFX != null) {
            doubleClickActionForJavaFX.run();
        }
    }
  
}
