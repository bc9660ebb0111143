package modules.train;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * The class TrainFactory is a collection of trains, it initializes them and
 * holds useful accessor methods to operate with multiple trains (for example
 * stop every train)
 * 
 */
public class TrainFactory {

	/**
	 * Checked exception for bad train-file content; parseLine and parseColor throw it, and the
	 * constructor catches it and reports the message.
	 */
	public static class TrainParseException extends Exception{
		
		

		public TrainParseException(String message) {
			super(message);
		}

	}
	
	/** Holds all the trains in the simulation */
	public Train[] allTrains;
	/** Holds the track all the trains run on */
	Track track;

	/** Colour of the locomotive */
	Color locomotiveColour;
	/** Colour of the train wagons */
	Color wagonColour;

	Controller controller;

	/** File name to get all the trains data from */
	public String trainFile = "buildTrains.txt";

	/** Whether to stop all the trains or not */
	public boolean stopAll = false;

	private int sleepTime;
	
	int j = 0;
	boolean flag = true;


	/**
	 * Line format: id, wagon count, start element, direction, locomotive colour, wagon colour. A
	 * missing token or non-numeric field throws an unchecked exception rather than
	 * TrainParseException, so the constructor does not catch it.
	 */
	public Train parseLine(String line) throws TrainParseException, Train.VehiclePlacementException{
		StringTokenizer st = new StringTokenizer(line);

		int id = Integer.parseInt(st.nextToken());
		int numberOfWagons = Integer.parseInt(st.nextToken());
		int startElement = Integer.parseInt(st.nextToken());
		boolean abDirection;
		String token = st.nextToken(); 
		// Only a token starting with F or f gives false; any other token, such as "T" or "x",
		// gives true.
		if (token.startsWith("F") || token.startsWith("f")) {
			abDirection = false;
		}else {
			abDirection = true;
		}
		Color locomotiveColour = parseColor(st.nextToken());
		Color wagonColour = parseColor(st.nextToken());
				
		Train train = new Train(track, numberOfWagons,
				startElement, abDirection, locomotiveColour, wagonColour,
				this, id);
		
		return train;
	}
	
    /**
     * The file system path is tried first. Only if it is not found is the classpath resource
     * "data/" + filename used.
     */
    protected  static BufferedReader getStreamFile(String filename) {
        File f = new File(filename);
        f.getAbsolutePath();
        try {
            return new BufferedReader(new FileReader(filename));
        } catch (FileNotFoundException e) {
            return new BufferedReader(new InputStreamReader(ClassLoader.getSystemResourceAsStream("data/" + filename)));
        }
    }
	
	/**
	 * The first meaningful line holds the sleep time; every later one describes a train. Trains
	 * end up stored at the index equal to their id.
	 */
	public void parseFile(String fileName) throws Train.VehiclePlacementException, TrainParseException{

		HashMap<Integer, Train> trainMap = new HashMap<Integer, Train>();
		
		int maxTrainId = 0;
		int trainId;
		// Reset before reading, so a failed read never keeps a sleep time from an earlier call.
		sleepTime = 250;
		BufferedReader stream = getStreamFile(fileName);
		try {
			String line = eatUnwantedLines(stream);
			// An empty file yields null here; mapping it to "" makes it fail as a missing speed.
			StringTokenizer st = new StringTokenizer(line == null ? "" : line);
			if ( !st.hasMoreElements()){
				throw new TrainParseException("Error reading speed. line="+line);
			}
			else
			{
				// Only the first token is read; anything after it on the line is ignored.
				sleepTime = Integer.parseInt(st.nextToken());
			}
			
			while ((line = eatUnwantedLines(stream)) != null) {
				Train train = parseLine(line);
				trainId = train.getTrainId();
				if (trainId > maxTrainId){
					maxTrainId = trainId;
				}
				// A repeated id replaces the earlier train with that id.
				trainMap.put(train.getTrainId(),train);
			}
			stream.close();
		} catch (FileNotFoundException e) {
			throw new TrainParseException("File "+fileName+" not found");
		} catch (IOException e) {
			// On a read error the trains parsed so far are still installed below.
			e.printStackTrace();
		}

		// Sized by the largest id, so the array can have gaps. With ids 2 and 5 the length is 6
		// and slots 0, 1, 3 and 4 stay null, which is why draw, move and togglePhysics skip nulls.
		allTrains = new Train[maxTrainId+1];
		Iterator<Integer> i = trainMap.keySet().iterator();
		while(i.hasNext()){
			Integer index = i.next();
			allTrains[index] = trainMap.get(index);
		}
		
	}

	/**
	 * Returns the next line that neither starts with '#' nor is whitespace only, or null at end of
	 * stream. A '#' after leading spaces is not treated as a comment.
	 */
	private String eatUnwantedLines(BufferedReader stream) throws IOException{
		String line;
		while(((line = stream.readLine()) != null) && (line.startsWith("#") || !new StringTokenizer(line).hasMoreTokens())){
			// skip comment lines and blank lines
		}
		return line;
	}

	/**
	 * Creates a train object for every line of text in
	 * the file given.
	 * @param receivedTrack the track on which the trains are placed
	 * @param control the controller that manages the track
	 * @throws Train.VehiclePlacementException
	 */
	public TrainFactory(Track receivedTrack,
			Controller control) throws Train.VehiclePlacementException {
		track = receivedTrack;
		controller = control;
		try{
			parseFile(trainFile);
		}catch(TrainParseException e){
			// An empty array lets draw, move and togglePhysics run as no-ops after a parse
			// failure.
			allTrains = new Train[0];
			e.printStackTrace();
			control.simulator.getApplicationGui().printSimulationMessage(e.getMessage());
		}
	}

	/**
	 * 
	 * @param colorStringLocomotive the name of the colour
	 * @return The colour named by the string given
	 * @throws TrainParseException 
	 */
	private static Color parseColor(String colorStringLocomotive) throws TrainParseException {
		Color color;
		if (colorStringLocomotive.compareToIgnoreCase("red") == 0) {
			color = Color.red;
		} else if (colorStringLocomotive.compareToIgnoreCase("blue") == 0) {
			color = Color.blue;
		} else if (colorStringLocomotive.compareToIgnoreCase("green") == 0){
			color = Color.green;
		} else if (colorStringLocomotive.compareToIgnoreCase("pink") == 0){
			color = Color.pink;
		} else if (colorStringLocomotive.compareToIgnoreCase("orange") == 0){
			color = Color.orange;
		} else if (colorStringLocomotive.compareToIgnoreCase("cyan") == 0){
			color = Color.cyan;
		} else if (colorStringLocomotive.compareToIgnoreCase("magenta") == 0){
			color = Color.magenta;
		} else if (colorStringLocomotive.compareToIgnoreCase("gray") == 0){
			color = Color.gray;
		} else if (colorStringLocomotive.compareToIgnoreCase("lightGray") == 0){
			color = Color.lightGray;
		} else if (colorStringLocomotive.compareToIgnoreCase("darkGray") == 0){
			color = Color.darkGray;
		}else{
			throw new TrainParseException("Error: Unkown colour for locomotive requested!");
		}
		return color;
	}


	/**
	 * Updates the drawing of the trains at the given positions.
	 * 
	 * @param gr
	 *            graphics to be drawn on
	 */
	public void draw(Graphics gr) {
		int i;
		for (i = 0; i < allTrains.length; i++) {
			// if the cell is a train cell, draw the train appropriately
			if (allTrains[i] != null) {
				allTrains[i].drawTrain(gr);
			}
		}

	}

	/**
	 * Triggers all the trains to stop moving
	 */
	public void stopAllTrains() {
		stopAll = true;
	}
	/**
	 * Triggers all the trains to start moving
	 */
	public void resumeAllTrains() {
		stopAll = false;
	}
	/**
	 * Triggers each train in the factory to move.
	 */
	public boolean move() throws Train.VehiclePlacementException {
		boolean aux;
		boolean moved = false;

		// While stopped, no train is asked to move and false is returned.
		if (!stopAll) {
			for (int i = 0; i < allTrains.length; i++) {
				if (allTrains[i] != null) {
					aux = allTrains[i].move();
					if (aux)
						moved = true; // returns true if -at least- one train
					// moves
				}
			}
		}
		return moved;
	}

	/**
	 * Changes the speed of the trainId passed
	 * 
	 * @param trainId
	 *            is the train which will be set a new speed
	 * @param trainSpeed
	 *            is the new speed
	 */
	public void updateSpeed(int trainId, int trainSpeed, boolean reverseIntended) {
		// trainId indexes the array directly, so an id that was never defined or is out of range
		// throws.
		allTrains[trainId].setSpeedTo(trainSpeed, reverseIntended);
	}

	/**
	 * Activates or deactivates physical simulation in the all the trains, accelerating or 
	 * staying in constant speed
	 */
	public void togglePhysics(boolean physicsOn) {
		for (int i = 0; i < allTrains.length; i++){
			if (allTrains[i] != null) {
				allTrains[i].togglePhysics(physicsOn);
			}
		}
	}

	public int getSleepTime() {
		return sleepTime;
	}

}
