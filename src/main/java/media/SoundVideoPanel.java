package media;

import core.AbstractGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.scene.media.AudioClip;
import javafx.scene.media.Media;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

/**Simple video or sound or audio clip media panel, implemented with the JFX API (javafx package).<p>
 * Opens the passed resource file name, handling any audio or video file type and codec supported by the JDK.<br>
 * The media view is stretched to fill the panel (the aspect ratio is not preserved).<p>
 * Finally, note that most standard playing functions in this panel are analogous to those in MediaPlayer class, but:<br>
 *  - play = startPlaying<br>
 *  - pause = pausePlaying<br>
 *  - replay = resumePlaying<br>
 *  - play(relativeTime) = startPlayingFromTime<br>
 * this way not clashing with the player internals, and adding functionalities such as visibility and listeners handling.<br>
 * The other relevant methods are:<br>
 *  - stopPlaying (playing is interrupted, and the current time counter is reset to its starting point)<br>
 *  - setCycleCount (0 means continuous looping). If autoHide is on, the panel automatically disappears when the last cycle reaches the end of media<p>
 * See MediaPlayer class and MediaPanel class for constraints and details on handled formats.
 */
public class SoundVideoPanel extends ImagePanel {

	//panel components and settings
		//fields
	protected SoundVideoSettings soundVideoSettings; //audio or video settings
	protected MediaPanel mediaPanel; //the associated presentation panel
	protected JFXPanel jFXPanel; //Swing container for both audio or video media
	protected float duration; //seconds
	protected int mediaWidth; //media width
	protected int mediaHeight; //media height
	//JDK JFX APIs
	protected Media media; //sound or video file
	protected MediaPlayer mediaPlayer; //MediaPlayer for audio or video media
	protected MediaView mediaView; //associated MediaView for video media
	protected AudioClip audioClip; //associated AudioClip for sound media clips
		//fields
	protected boolean mediaOK; //media okay flag (when ready)
	protected boolean autoHidePanel; //auto hide this panel at the end of media presentation
	protected SoundVideoStatus status; //panel player status
	protected boolean mute;
	protected float currentTimeSeconds;
	protected Thread currentTimeSecondsThread; //a thread that counts current time seconds
	protected int currentTimeSecondsThreadCounter;
	protected boolean stopRequested;
	protected boolean soundVolumeIsFading;
	private boolean soundFadedOut; //a fade-out has already been applied within the fade out threshold
	protected int currentVolumeInFading; //percent
		//status fields and fixed texts
	public enum SoundVideoStatus {
		/**
		 * Status numbers follow declaration order from 0 to 7.
		 */
		UNKNOWN("Unknown", 0), //before initialization
		READY("Ready", 1), //after initialization
		PLAYING("Playing", 2), //after start playing or after resume from pause
		PAUSED("Paused", 3), //after pause
		STOPPED("Stopped", 4), //after stop
		ENDED("Ended", 5), //when media finished playing
		STALLED("Stalled", 6), //when media stalls if further buffering is needed
		ERROR("Error", 7);
		//fields
		private String enumStatus;
		private int statusNumber;
		//constructors
		SoundVideoStatus(String status, int statusNum) {
			this.enumStatus = status;
			this.statusNumber = statusNum;
		}
		//get methods
		public int getStatusNumber() {
			return statusNumber;
		}
		//textual getter
		@Override
		public String toString() {
			return enumStatus;
		}
	}
	/**
	 * These texts are equal to the enum display strings.
	 */
	public static final String UNKNOWN_TEXT = "Unknown";
	public static final String READY_TEXT = "Ready";
	public static final String PLAYING_TEXT = "Playing";
	public static final String PAUSED_TEXT = "Paused";
	public static final String STOPPED_TEXT = "Stopped";
	public static final String ENDED_TEXT = "Ended";
	public static final String STALLED_TEXT = "Stalled";		
	public static final String ERROR_TEXT = "Error";		
	
	//Constructors
	/**Constructs a sound or video panel with the passed values.
	 * @param initialSoundVideoSettings			the initial audio or video settings to be applied
	 * @param initialWidth						the initial panel's width
	 * @param initialHeight						the initial panel's height
	 * @param mPanel							the associated presentation panel
	 * @param autoHide							auto hides this panel at the end of media presentation
	 */
	public SoundVideoPanel(SoundVideoSettings initialSoundVideoSettings, int initialWidth, int initialHeight, 
				MediaPanel mPanel, boolean autoHide) {
		super(null, "Audio only", initialWidth, initialHeight, true, mPanel);
		//fields		
		this.mediaPanel = mPanel;
		this.soundVideoSettings = initialSoundVideoSettings;
		this.autoHidePanel = autoHide;
		this.mute = false;
		this.soundVolumeIsFading = false;
		this.status = SoundVideoStatus.UNKNOWN;
		this.currentTimeSecondsThread = null;
		this.currentTimeSecondsThreadCounter = 0;
		//set graphic components
		this.jFXPanel = new JFXPanel(); //a Swing container for both audio or video media
		this.jFXPanel.setOpaque(false);
		add(this.jFXPanel, BorderLayout.CENTER);
		//the player will trigger ready status only when, on the JFX thread, the initializePlayer method will be executed

		//the following listener resizes and scales down the player view to the new panel size
		addComponentListener(new ComponentAdapter() {
			
			@Override
			public void componentResized(ComponentEvent e) {
				// Resize events arrive on the Swing thread, while the scene graph must be changed
				// on the JFX thread.
				Platform.runLater(() -> { //execute later on the JFX thread
					jFXPanel.setPreferredSize(new Dimension(width, height));
					jFXPanel.setBounds(0, 0, width, height);
					if (mediaView != null) {
						mediaView.setFitWidth(width);
						mediaView.setFitHeight(height); }}); } });
		
		//the following code initializes JavaFX environment
		Platform.setImplicitExit(false); //No implicit exit when last window is closed, or explicit call
	     Platform.runLater(() -> { //execute later on the JFX thread
	         try {
	             //Initialize player
	             initializePlayer(getFilePathName());
	            Group root = new Group();
	            Scene scene = new Scene(root, initialWidth, initialHeight, Color.TRANSPARENT);
	             mediaView = new MediaView(); //create a mediaview container
	             mediaView.setMediaPlayer(mediaPlayer); //pass the player to the container, if any (null means none)
	             mediaView.setSmooth(true); //activate smooth rendering
	             mediaView.setPreserveRatio(false); //stretch media to panel size, when resized
	             mediaView.setFitHeight(initialHeight);
	             mediaView.setFitWidth(initialWidth);
	            ((Group)(scene.getRoot())).getChildren().add(mediaView); //add the media view to the scene root
	             jFXPanel.setScene(scene); //add the JFX scene to the Swing container
	 			//add a mouse handler fired on double click that executes the presentation panel's double click action
	 			scene.addEventFilter(MouseEvent.MOUSE_RELEASED, new EventHandler<MouseEvent>() {
	 				
	 			     @Override
	 			    public void handle(MouseEvent mouseEvent) {
	 			          if (mouseEvent.getClickCount() == 2) {
	 			        	  mediaPanel.executeDoubleClickAction(); } }}); }
	         catch (MediaException exception) {
	        	 AbstractGui.showErrorMessageWithBeep("Error (" + exception.getType() + "): " + exception.getMessage() +
	        			 " (when creating a view for file " + getFilePathName() + ")",
							 "Error when creating a view"); } }); } //error on panel creation	
	
	
	
	
	/**Resets the player state and creates a new media player with the passed audio or video file.
	 *@param fName the complete path name of the audio or video file to be opened */
	public void initializePlayer(String fName) { //initialise the video player
		//reset variables
		this.mediaOK = false;
		this.duration = 0.0f;
		this.mediaWidth = 0;
		this.mediaHeight = 0;
		this.media = null;
		this.mediaPlayer = null;
		this.audioClip = null;
		if (fName != null) {
			// Media accepts only URI strings, so the local path is converted to a file: URI.
			String resourceURIFormat = new File(fName).toURI().toString(); //a local resource file
	 		//instantiate media
	 		try {
				this.media = new Media(resourceURIFormat); //use URI format
				// Errors found after construction are reported asynchronously through this
				// handler, not as an exception.
				this.media.setOnError(()->{ //listen from a possible error while opening a file
					mediaOK = false;
					AbstractGui.showErrorMessageWithBeep(getErrorMessage(media.getError()),
					             "Error when opening a sound or video file"); });
	 		} catch (MediaException exception) {
	 			AbstractGui.showErrorMessageWithBeep(getErrorMessage(exception),
        			 "Error when opening a sound or video file"); }
	 		//create a first media player
	 		createNewMediaPlayer();
	 		//instantiate audio clip for the media, if play as clip is true
	 		if (this.soundVideoSettings.isPlayAsClip()) 
	 			this.audioClip = new AudioClip(resourceURIFormat); }}	
	
	
	
	
	/**Creates a new media player for the current media.<p>
	 * The media duration and size are read only after the MediaPlayer has reached ready state.
	 */
	private void createNewMediaPlayer() {
		try {
			// Without media, no player is created and mediaPlayer stays null.
			if (this.media == null) return;
			this.mediaPlayer = new MediaPlayer(this.media);			
			//state listeners
			this.mediaPlayer.setOnError(()->{ //listen for a possible player error
				// Called directly on the JFX thread, without updating the status field or going
				// through setStatus.
				onStatusChanged(SoundVideoStatus.ERROR); //regain control here
				AbstractGui.showErrorMessageWithBeep(getErrorMessage(mediaPlayer.getError()),
			             "Error when opening or playing a sound or a video file"); });				
			//add a listener waiting for the player ready event to occour
			this.mediaPlayer.setOnReady(()->{ //will be fired if a new media player will be created
				//set some variables on the state of the underlying media
				this.mediaOK = true;
				// Duration and size are known only after the ready event. Until then they stay 0,
				// so every seconds value derived from relative times is 0, and isAudioOnly is
				// true.
				this.duration = (float) this.media.getDuration().toSeconds(); //seconds
				this.mediaWidth = this.media.getWidth(); //media width
				this.mediaHeight = this.media.getHeight(); //media height
				// Ready runs on the JFX thread, so Swing visibility and border changes go through
				// invokeLater. With auto hide, the panel is hidden as soon as the media is ready.
				if (this.autoHidePanel) SwingUtilities.invokeLater(()->setVisible(false));
				if (isAudioOnly()) SwingUtilities.invokeLater(()->setBorder(BorderFactory.createLineBorder (java.awt.Color.BLACK))); 
				setStatus(SoundVideoStatus.READY); });
			//other listeners
			this.mediaPlayer.setOnPlaying(()->{
				//set events
				this.mediaPlayer.seek(Duration.seconds(this.currentTimeSeconds));
				this.mediaPlayer.setStopTime(Duration.seconds(getStopTimeSeconds()));
				this.mediaPlayer.setVolume(getSoundVolume()); //passing [0.0..1.0] values
				setStatus(SoundVideoStatus.PLAYING); });
			this.mediaPlayer.setOnPaused(()->setStatus(SoundVideoStatus.PAUSED));
			this.mediaPlayer.setOnStopped(()->{
				if (this.autoHidePanel) SwingUtilities.invokeLater(()->setVisible(false));
				setStatus(SoundVideoStatus.STOPPED); });
			this.mediaPlayer.setOnEndOfMedia(()->{ //reached timeframe setting stopTime or EOF
				// The end event fires at each cycle end, but only the last one ends the
				// presentation. With cycle count 0, which is mapped to INDEFINITE, the current
				// count never equals the cycle count, so looping media never reaches ENDED or auto
				// hide here.
				if (this.mediaPlayer.getCurrentCount() == this.mediaPlayer.getCycleCount()) {
					if (this.autoHidePanel) {
						SwingUtilities.invokeLater(()->setVisible(false));
						stopPlaying(); }
					setStatus(SoundVideoStatus.ENDED); }});
			this.mediaPlayer.setOnHalted(()->{ //dispatched when the mediaPlayer encounters a non-recoverable error
				setStatus(SoundVideoStatus.ERROR);
				// The halted player is replaced by a new one for the same media, with all
				// listeners attached again.
				this.createNewMediaPlayer(); //restore the player
		}); } catch (MediaException exception) {
			 AbstractGui.showErrorMessageWithBeep(getErrorMessage(exception),
        			 "Error when opening or playing a sound or a video file"); }}
	

	/**Computes the error message and exception cause.
	 *@param exception the exception to be decoded 
	 *@return the error message and exception cause 
	 */
	private String getErrorMessage(MediaException exception) { //private, as it depends from the file being loaded
		return "Error (" + exception.getType() + "): " + exception.getMessage() +
				 " (with file " + getFilePathName() + ")"; }


	



	public SoundVideoSettings getsoundVideoSettings() {
		return this.soundVideoSettings; }

	public boolean isAudioOnly() {
		// True also for video until the ready event has set the size.
		return this.mediaWidth == 0 || this.mediaHeight == 0; }
	
	public String getFilePathName() {
		return this.soundVideoSettings.getFilePathName(); }

	public float getSoundVolume() {
		return this.soundVideoSettings.getSoundVolume(); }

	/**Sets the sound volume, also accessing the FX object on the dedicated FX thread if the player is playing.
	 * @param soundVol the sound volume number as a percent, ranging from 0 (silence) to 1.
	 */
	public void setSoundVolume(float soundVol) {
		this.soundVideoSettings.setSoundVolume(soundVol); //always needed (restoring a graphic mode)
		// The setting is always stored. The live object is updated only while playing; otherwise
		// the player receives the stored volume in onPlaying.
		if (this.status == SoundVideoStatus.PLAYING) Platform.runLater(()->{
			if (isPlayAsClip()) this.audioClip.setVolume(soundVol);
			else this.mediaPlayer.setVolume(soundVol); }); } //should clip this value to min and max

	public boolean isMute() {
		return this.mute; }

	public void setMute(boolean mute) { //assume that the player is always ready to accept the call
		this.mute = mute;
		// Assumes mediaPlayer is non-null when the queued task runs.
		Platform.runLater(()->this.mediaPlayer.setMute(mute)); }
	
	public int getMediaWidth() {
		return this.mediaWidth; }

	public int getMediaHeight() {
		return this.mediaHeight; }

	public float getDuration() {
		return this.duration; } //seconds
	
	public float getCurrentTime() {
		// This is a relative value between 0 and 1. Before the ready event, duration is 0, and
		// float division then gives NaN or infinity.
		return this.currentTimeSeconds / this.duration; } //relative time
	
	public float getCurrentTimeSeconds() {
		return this.currentTimeSeconds; }
	
	public float getStartTime() {
		return this.soundVideoSettings.getStartTime(); } //relative time
	
	public float getStartTimeSeconds() {
		return this.duration * getStartTime(); }
	
	public void setStartTime(float startT) {
		this.soundVideoSettings.setStartTime(startT); }

	public float getStopTime() {
		return this.soundVideoSettings.getStopTime(); } //relative time
	
	public float getStopTimeSeconds() {
		return this.duration * getStopTime(); } //seconds
	
	/**Sets the stop time, also accessing the FX object on the dedicated FX thread.
	 * @param stopT the stop time number, as a relative time, ranging from 0 to 1.
	 */
	public void setStopTime(float stopT) {
		this.soundVideoSettings.setStopTime(stopT);
		// Converts using the duration known at call time. Before ready this sends 0 s to the
		// player.
		Platform.runLater(()->this.mediaPlayer.setStopTime(Duration.seconds(this.duration * stopT))); } //seconds
	
	public int getCycleCount() {
		// The player is queried on the JFX thread and the caller waits for the answer. This must
		// not be called from the JFX thread itself, since get() would wait for a task queued
		// behind the running one.
		FutureTask<Integer> query = new FutureTask<>(() ->
			this.mediaPlayer.getCycleCount() == MediaPlayer.INDEFINITE ?
				0 : this.mediaPlayer.getCycleCount()); //passed to FX
		Platform.runLater(query);
		try {
			// Returns 1 if the wait is interrupted or the query throws.
			return query.get();
		} catch (InterruptedException | ExecutionException e) { return 1; }}

	/**
	 * Sets the cycle count to be applied by accessing the FX object on the dedicated FX thread.
	 * @param cycleCount the player cycle count
	 */
	public void setCycleCount(int cycleCount) {
		// A count of 0 means loop forever. getCycleCount maps INDEFINITE back to 0, so both sides
		// use the same convention.
		Platform.runLater(()->this.mediaPlayer.setCycleCount(cycleCount == 0 ? //map 0 to indefinite
			MediaPlayer.INDEFINITE : cycleCount)); } //passed to FX
	
	public boolean isPlayAsClip() {
		return this.soundVideoSettings.isPlayAsClip(); }

	public void setPlayAsClip(boolean clip) {
		this.soundVideoSettings.setPlayAsClip(clip);
		//instantiate audio clip if needed
		if (this.audioClip == null) {
			String resourceURIFormat = new File(getFilePathName()).toURI().toString();
			Platform.runLater(()->
				this.audioClip = new AudioClip(resourceURIFormat)); }}

	
	/**Starts the video current time thread.
	 * Uses a daemon counting thread.
	 */
	public void startcurrentTimeSecondsThread() {
		// The counter allows at most one counting thread at a time. A second start while one is
		// alive is ignored.
		if (this.currentTimeSecondsThreadCounter > 0) return; //exit, as already running (a new thread does not start)
		this.currentTimeSecondsThreadCounter++;
		this.currentTimeSecondsThread = new Thread(()->{
			try {
				// Clips count up to the full duration, players count up to the stop time. For
				// example, a stop time of 0.5 on a 60 s media stops after about 300 ticks of 0.1
				// s.
				while (this.currentTimeSeconds < (isPlayAsClip() ? this.duration : getStopTimeSeconds()) &&
						this.currentTimeSecondsThreadCounter == 1) {
					Thread.sleep(100); //ten updates per second
					this.currentTimeSeconds += 0.1;
          			onCurrentTimeSecondsUpdate(this.currentTimeSeconds); } //a callback, to be overridden by subclasses
				if (isPlayAsClip()) //audio clips do not have ready status
					if (this.audioClip != null) setStatus(SoundVideoStatus.READY);
				this.currentTimeSeconds = isPlayAsClip() ? this.duration : getStopTimeSeconds(); //end time
			} catch (InterruptedException e) { //interrupted by a pause or stop request
				this.currentTimeSecondsThread = null; //release the thread reference
				if (this.stopRequested) { //stop requested...
					this.stopRequested = false;
					this.currentTimeSeconds = isPlayAsClip() ? 0: getStartTimeSeconds(); }} //start time
          	onCurrentTimeSecondsUpdate(this.currentTimeSeconds); //a callback, to be overridden by subclasses
          	// Decremented only after the final callback, so a new thread cannot start until this
          	// one has fully finished.
          	if (this.currentTimeSecondsThreadCounter > 0) this.currentTimeSecondsThreadCounter --; //now it's safe to make it available again
		});
		this.currentTimeSecondsThread.setDaemon(true);
		this.currentTimeSecondsThread.start(); }
	
	/**Halts the current time thread, if any running.
	 * @param stopReq  if true, a stop request will be fired once a live thread is executing
	 * (a stop action therefore, not a pause action).
	 */
	public void haltCurrentTimeSecondsThread(boolean stopReq) {
		this.stopRequested = stopReq;
		if (this.currentTimeSecondsThread != null) {
			this.currentTimeSecondsThread.interrupt(); //interrupts the counting thread
			this.currentTimeSecondsThread = null; }} //remove the counting thread reference
	
	
	/**Resumes the playing of the video after a pause.
	 * Also used to replay already finished MediaView objects.
	 */
	public void resumePlaying() {
		// The volume is restored on play, so a fade-out may be due again.
		this.soundFadedOut = false; //the volume is restored when playing again, so the fade-out is due again
		Platform.runLater(()->{ //execute later on the FX objects dedicated thread
			try {
				if (isPlayAsClip()) {
					// The clip reuses the player's cycle count unchanged, including INDEFINITE.
					this.audioClip.setCycleCount(this.mediaPlayer.getCycleCount()); //same cycle count as player
					// AudioClip takes its volume per play call, so mute is expressed here as
					// volume 0.
					this.audioClip.play(this.mute ? 0.0 : getSoundVolume()); }
				else if (this.mediaPlayer != null) {
					// play() does not fire onPlaying again for a player that is already playing.
					// In that case the same settings are applied directly.
					if (this.mediaPlayer.getStatus() != MediaPlayer.Status.PLAYING)
						this.mediaPlayer.play();
					else { //for live mediaPlayers, a direct playback of the actual settings is needed
						this.mediaPlayer.seek(Duration.seconds(this.currentTimeSeconds));
						this.mediaPlayer.setStopTime(Duration.seconds(getStopTimeSeconds()));
						this.mediaPlayer.setVolume(getSoundVolume()); }}
 				// The status is set before the counting thread starts, and also after a caught
 				// MediaException, because the thread is started regardless.
 				setStatus(SoundVideoStatus.PLAYING); //set before launching its live thread
			} catch (MediaException exception) {
				AbstractGui.showErrorMessageWithBeep("Error (" + exception.getType() + "): " + exception.getMessage() + 
					" (when playing file " + getFilePathName() + ")",
	        			 "Error when playing a sound or video"); }
			startcurrentTimeSecondsThread(); }); } //restart counting the player time (if already running, the new activation is ignored)

	/**Stars the playing of the video from a given time with a relative time frame.
	 * @param relativeTime the relative time (a number ranging from 0 to 1) to start from
	 */
	public void startPlayingFromTime(float relativeTime) {
		// Stored in seconds, for example 0.25 of a 120 s media gives 30 s, and picked up by the
		// onPlaying handler.
		this.currentTimeSeconds = relativeTime * this.duration;
		resumePlaying(); }
	
	/**Stars the playing of the video from start time to stop time.
	 * A sound fade-in is applied if a fade pattern is set.
	 */
	public void startPlaying() {
		// Clips always start at 0; players start at the relative start time.
		startPlayingFromTime(isPlayAsClip() ? 0 : getStartTime());
		//sound fading management
		MediaPanel.FadePatterns currentFadePatern = this.mediaPanel.getCurrentFadePattern();
		// No new fade-in is started while a fade is running.
		if (!isPlayAsClip() && !this.soundVolumeIsFading && //audio clips do not support volume fading
				currentFadePatern != MediaPanel.FadePatterns.NO_FADE)
			soundFadeIn(currentFadePatern.getFadeStep()); }
			
	/**Pauses the video presentation and keeps its frame current time as currentTime var.
	 */
	public void pausePlaying() { //use the FX dedicated thread version
		Platform.runLater(() -> {
			try {
				// Only player pauses are handled; clips and players in other states are left
				// untouched.
				if (!isPlayAsClip() && this.mediaPlayer != null && //pauses are applied only on playing or stalled MediaPlayers
						(this.mediaPlayer.getStatus() == MediaPlayer.Status.PLAYING || 
						 this.mediaPlayer.getStatus() == MediaPlayer.Status.STALLED)) {
					this.mediaPlayer.pause();
					haltCurrentTimeSecondsThread(false); }
			} catch (MediaException exception) {
				AbstractGui.showErrorMessageWithBeep("Error (" + exception.getType() + "): " + exception.getMessage() + 
					" (when pausing file " + getFilePathName() + ")",
	        			"Error when pausing a sound or video"); } }); }
			
	/**Stops the video presentation, sets currentTime to the startTime of this player stored object.
	 */
	public void stopPlaying() { //use the FX dedicated thread version
		Platform.runLater(() -> {
			if (isPlayAsClip() && this.audioClip != null) {
				this.audioClip.stop();
				setStatus(SoundVideoStatus.STOPPED); } //set here, as AudioClip objects have no status listeners
			else if (this.mediaPlayer != null && //stops are applied only on playing, paused, or stalled MediaPlayers
					(this.mediaPlayer.getStatus() == MediaPlayer.Status.PLAYING ||
					this.mediaPlayer.getStatus() == MediaPlayer.Status.PAUSED ||
					 this.mediaPlayer.getStatus() == MediaPlayer.Status.STALLED))
					this.mediaPlayer.stop(); //will fire a stopped signal
			// While a counting thread is alive, it performs the reset itself on interrupt.
			// Otherwise the time is reset here directly.
			if (this.currentTimeSecondsThread != null) haltCurrentTimeSecondsThread(true); //halts the counting thread, which resets the current time
			else this.currentTimeSeconds = getStartTimeSeconds(); }); } //start time
	
	/**Returns this media player status.
	 * @return this media player status
	 */
	public SoundVideoStatus getStatus() {
		return this.status; }
	
	/**Sets this media player status and dispatches.
	 * @param newStatus the new status to be assigned
	 */
	private void setStatus(SoundVideoStatus newStatus) {
		this.status = newStatus;
		// The field changes at once on the calling thread, while listeners are notified later on
		// the Swing thread.
		SwingUtilities.invokeLater(()->onStatusChanged(newStatus)); } //notify subscribers

	
	//default updater, empty, to be overwritten by inheriting methods if needed
	/**Called with the passed status when the player status changes.
	 * To be overwritten by inheriting methods if needed, to regain status control
	 * @param newStatus the new player status to inform (set just before this call)
	 */
	public void onStatusChanged(SoundVideoStatus newStatus) { }

	/**Called with the updated current time by the current time thread.
	 * To be overwritten by inheriting methods if needed, for updating the player progress bar
	 * @param newCurrentTimeSeconds the new time to inform (set just before this call)
	 */
	public void onCurrentTimeSecondsUpdate(float newCurrentTimeSeconds) { 
		MediaPanel.FadePatterns currentFadePatern = this.mediaPanel.getCurrentFadePattern();
		if (!soundVideoSettings.isPlayAsClip() && !this.soundVolumeIsFading) //audio clips do not support volume fading
			if (currentFadePatern != MediaPanel.FadePatterns.NO_FADE && //standard fade out
					newCurrentTimeSeconds >= getDuration() - 100.0f / currentFadePatern.getFadeStep() * 50.0f/1000) { //50ms x step delay
				if (!this.soundFadedOut) soundFadeOut(currentFadePatern.getFadeStep()); } //delay to be set as a parameter
			else this.soundFadedOut = false; }

	
	//scales up the sound volume from no sound up to the current soundVolume value, with 50 ms between steps. Uses currentVolumeInFading var
	/**Applies a sound fade-in with 50ms between steps.
	 * Called once when starting playing if a fade pattern has been set, except for audio clips not supporting volume fading
	 * @param soundVolumeStep the step as an integer, in percent (e.g., 5 means 20 steps)
	 */
	public void soundFadeIn(int soundVolumeStep) { //run under its own thread
		this.soundVolumeIsFading = true;
		this.currentVolumeInFading = 0;
		Platform.runLater(()->this.mediaPlayer.setVolume(0));
		Thread soundThread = new Thread(()->{
			// Volume is compared in percent. For example, volume 0.8 with step 5 gives 16 steps,
			// about 800 ms. A step that overshoots, like 30 reaching 90, is corrected by the final
			// set below.
			try { while (this.currentVolumeInFading < this.getSoundVolume()*100) {
					Thread.sleep(50);
					this.currentVolumeInFading += soundVolumeStep;
					Platform.runLater(()->
						this.mediaPlayer.setVolume(this.currentVolumeInFading/100.0f)); } //passed to FX
			} catch (InterruptedException e1) { }
			// Runs after the loop or an interrupt and always ends at the configured volume.
			Platform.runLater(()->
				this.mediaPlayer.setVolume(this.getSoundVolume()));
			this.soundVolumeIsFading = false; });
		soundThread.setDaemon(true);
		soundThread.start(); }
	
    //scales down the sound volume from currentVolume value down to no sound, with 50 ms between steps. Uses currentVolumeInFading
	/**Applies a sound fade-out with 50ms between steps.
	 * Called in the player timer once the time falls within a fade out threshold, except for audio clips not supporting volume fading
	 * @param soundVolumeStep the step as an integer, in percent (e.g., 5 means 20 steps)
	 */
	public void soundFadeOut(int soundVolumeStep) { //run under its own thread
		this.soundVolumeIsFading = true;
		this.soundFadedOut = true;
		// Volume is rounded to whole percent. For example, 0.8 with step 5 gives 16 steps down
		// from 80. A coarse step can go below 0 before the loop ends, and the final set below ends
		// at 0.
		this.currentVolumeInFading = Math.round(this.getSoundVolume() * 100);
		Thread soundThread = new Thread(()->{
			try { while (this.currentVolumeInFading > 0) {
					Thread.sleep(50);
					this.currentVolumeInFading -= soundVolumeStep;
					Platform.runLater(()->
						this.mediaPlayer.setVolume(this.currentVolumeInFading/100.0f)); } //passed to FX
			} catch (InterruptedException e1) { }
			// Runs after the loop or an interrupt and always leaves the player silent.
			Platform.runLater(()->
				this.mediaPlayer.setVolume(0));
			this.soundVolumeIsFading = false; });
		soundThread.setDaemon(true);
		soundThread.start(); }
	
	
	/**Disposes the mediaPlayer of this panel (the JavaFX mediaPlayer, not this JPanel!) through the JFX platform thread. 
	 * Should be called from the WindowListener.windowClosed and windowClosing methods of
	 * the main application with this panel as local or static member. */
	public void dispose() {
		// Only the JavaFX player is released. The Swing panel and clip are not touched.
		Platform.runLater(() -> //execute later on the JFX thread
			{ if (this.mediaPlayer != null) this.mediaPlayer.dispose(); }); }

	} //end SoundVideoPanel class
