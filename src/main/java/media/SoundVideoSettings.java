package media;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.util.Objects;

/**Sound or video settings for MediaPlayer objects.<br>
 * The settings are:<br>
 *     - file name<br>
 *     - audio or video play mode (audio clip or MediaPlayer)<br>
 *     - sound volume (used only for the MediaPlayer mode, see below)<br>
 *     - relative start time<br>
 *     - relative stop time, referred to the timeframe end<p>
 * If play as clip is set to true, the audioClip internal object is used, instead of MediaPlayer.<br>
 * In this case, sound volume, start time and stop time are not used and must be kept at their default values (i.e., 1, 0, and 1).<br>
 * AudioClip is faster to load, and loops without hiccups. It should be preferred for short sound clips,  
 * or for longer tracks requiring looping. Nevertheless, not all sound formats are supported and
 * one cannot check a player's end of media status when this option is set to true.<p>
 * Analogous to FilterSettings, RenderSettings, PlayerSettings, TextFrameSettings, ClassicImageSettings.<p>
 * Serialization and deep copying are implemented in this class. 
 */
public class SoundVideoSettings {
	
	

    //Fields
	private static final String FIELD_FILE_PATH_NAME = "filePathName";
	private static final String FIELD_SOUND_VOLUME = "relative sound volume";
	private static final String FIELD_START_TIME = "relative start time";
	private static final String FIELD_STOP_TIME = "relative stop time";
	private static final String FIELD_PLAY_AS_CLIP = "playAsClip";
	private static final float DEFAULT_SOUND_VOLUME = 1.0f;
	private static final float DEFAULT_START_TIME = 0.0f;
	private static final float DEFAULT_STOP_TIME = 1.0f;
	private static final boolean DEFAULT_PLAY_AS_CLIP = false;
	//fields
	protected String filePathName;
	protected float soundVolume; //ranging from [0,1]
	protected float startTime; //relative time ranging from [0..1]. 0 means from the beginning
	protected float stopTime; //relative time ranging from [0..1]. 1 means until the end
	protected boolean playAsClip; //play as an audio clip instead of a MediaPlayer

	
	//Constructors
	/**Constructs the audio or video settings.
	 * @param fName the file name (full path name accepted)
	 */
	public SoundVideoSettings(String fName) {
		this(fName, DEFAULT_SOUND_VOLUME, DEFAULT_START_TIME, DEFAULT_STOP_TIME,
			 DEFAULT_PLAY_AS_CLIP); //false: do not play as a clip			 
	}
	
	/**Private constructor used by the public constructor and by getDeepCopy().<p>
	 * The same constraints on value ranges as those of complementary set-methods are valid.
	 * @param fName 				the file name (full path name accepted)
	 * @param soundVol 				the sound volume (a percent value)
	 * @param startT 				the start time (a relative time)
	 * @param stopT 				the stop time (a relative time)
	 * @param clip 					the play as clip option
	 */
	private SoundVideoSettings(String fName, float soundVol, 
		float startT, float stopT, boolean clip) { 
		this.filePathName = fName;
		this.soundVolume = soundVol;
		this.startTime = startT;
		this.stopTime = stopT;
		this.playAsClip = clip; }


	//read method
	/**Constructs the settings by reading the passed JSON file.
	 * @param jsonObjectValue 			the source JsonObjectValue read from file
	 * @throws SJsonParserException 	on parsing errors
	 */
	public SoundVideoSettings(JsonObjectValue jsonObjectValue) throws SJsonParserException {
		//read and extract standard fields
		this.filePathName = jsonObjectValue.getStringFieldValue(FIELD_FILE_PATH_NAME, null);
		if (this.filePathName != null)
			this.filePathName = core.Module.getFullFilePathName(this.filePathName);
		this.soundVolume = jsonObjectValue.getFloatFieldValue(FIELD_SOUND_VOLUME, DEFAULT_SOUND_VOLUME);
		this.startTime = jsonObjectValue.getFloatFieldValue(FIELD_START_TIME, DEFAULT_START_TIME);
		this.stopTime = jsonObjectValue.getFloatFieldValue(FIELD_STOP_TIME, DEFAULT_STOP_TIME);
		this.playAsClip = jsonObjectValue.getBooleanFieldValue(FIELD_PLAY_AS_CLIP, DEFAULT_PLAY_AS_CLIP); }

	
	//write method
	/**Writes this settings as a JSON file.
	 * @param jGen 						the JsonGenerator to write to
	 * @throws IOException 				on write errors
	 */
	public final void save(JsonGenerator jGen) throws IOException {
		jGen.writeStartObject();
		//first, write standard fields
		if (this.filePathName != null)
			jGen.writeStringField(FIELD_FILE_PATH_NAME, core.Module.getPortableFilePathName(this.filePathName)); //use portable name
		jGen.writeNumberField(FIELD_SOUND_VOLUME, this.soundVolume);
		jGen.writeNumberField(FIELD_START_TIME, this.startTime);
		jGen.writeNumberField(FIELD_STOP_TIME, this.stopTime);
		jGen.writeBooleanField(FIELD_PLAY_AS_CLIP, this.playAsClip);
		jGen.writeEndObject(); }
	

	/**Returns a deep copy of this object.<p>
	 * @return the deep copy of this object
	 */
	public SoundVideoSettings getDeepCopy() {
		return new SoundVideoSettings(
			this.filePathName,
			this.soundVolume, 
			this.startTime,
			this.stopTime,
			this.playAsClip); }


	/**Updates this sound or video player settings with the passed values.
	 * @param soundVol				the new sound volume (a percent value)
	 * @param clip					the new play as clip option
	 * @param startT 				the new start time
	 * @param stopT  				the new stop time
	 */
	public void updatePlayerSettings(float soundVol, boolean clip, float startT, float stopT) {
		this.soundVolume = soundVol; 
		this.playAsClip = clip;
		this.startTime = startT;
		this.stopTime = stopT; }
		

	public String getFilePathName() {
		return this.filePathName; }

	public float getSoundVolume() {
		return this.soundVolume; }

	public static float getDefaultSoundVolume() {
		return DEFAULT_SOUND_VOLUME; }

	public void setSoundVolume(float soundVol) {
		this.soundVolume = soundVol; }

	public boolean isPlayAsClip() {
		return this.playAsClip; }

	public static boolean isDefaultPlayAsClip() {
		return DEFAULT_PLAY_AS_CLIP; }

	public void setPlayAsClip(boolean clip) {
		this.playAsClip = clip; }

	
	public float getStartTime() {
		return this.startTime; }

	public static float getDefaultStartTime() {
		return DEFAULT_START_TIME; }

	public void setStartTime(float startT) {
		this.startTime = startT; }

	public float getStopTime() {
		return this.stopTime; }

	public static float getDefaultStopTime() {
		return DEFAULT_STOP_TIME; }

	public void setStopTime(float stopT) {
		this.stopTime = stopT; }
	
	
	//Object methods
	/**Returns the file path name.
	 * @return the file path name as a String
	 */
	@Override
	public String toString() {
		return this.filePathName; }
	

	/**Returns true if this object is equal to the passed object and false otherwise.<p>
	* Two such objects are equal if they have equal fields, irrespective of reference equality.
	* @param object the passed object to be compared 
	* @return true if this object is equal to the passed object and false otherwise
	*/		   
	@Override																																																			
	public boolean equals(Object object) {
		if (this == object) return true;
		if (null == object || getClass() != object.getClass()) return false;
		SoundVideoSettings settings = (SoundVideoSettings) object;	
		//decisional algorithm comparing fields of this object with those of the passed objet
		return Objects.equals(this.filePathName, settings.filePathName) &&
			this.soundVolume == settings.soundVolume &&
		    this.startTime == settings.startTime &&
		    this.stopTime == settings.stopTime &&
		    this.playAsClip == settings.playAsClip; }

	} //end SoundVideoSettings class
