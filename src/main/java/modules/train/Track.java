package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

import modules.ModuleTrainTrack;

/**
 * The track the trains run on: its elements (straight tracks, buffer stops, points and crossings), joined where
 * their points meet, its traffic lights and the queue of the events raised by its sensors.
 */
public class Track {

	/** File name to get the layout of the track from, one element or traffic light a line */
	private static final String TRACK_FILE = "buildTrack.txt";
	/** Number of sensor events kept until they are read */
	private static final int SENSOR_EVENTS = 16;
	/** Colour of the free track */
	private static final Color TRACK_COLOUR = Color.darkGray;
	/** Radius of a traffic light */
	private static final int LIGHT_RADIUS = 5;

	public ApplicationController simulator;
	public SensorEventQueue sensorEventQueue;
	ModuleTrainTrack moduleTrack;

	/** The elements of the track, by id */
	HashMap<Integer, TrainTrackElement> elements = new HashMap<Integer, TrainTrackElement>();
	/** The points (A, B, C, D) of each element, as x, y pairs */
	HashMap<Integer, int[]> points = new HashMap<Integer, int[]>();
	/** Position and colour of each traffic light, by id */
	HashMap<Integer, int[]> lights = new HashMap<Integer, int[]>();
	HashMap<Integer, Color> lightColours = new HashMap<Integer, Color>();

	int maxX = 0;
	int maxY = 0;

	/**
	 * Builds the track read from its layout file (working folder, then the data folder of the classpath). Each line
	 * names the class of an element, its id, the x y coordinates of its points (A, B, C, D) and, for a straight
	 * track, the id of its sensor; or <code>TrafficLight id x y</code>. Elements are joined where their points meet.
	 * 
	 * @param modTrack the module of the track
	 */
	public Track(ModuleTrainTrack modTrack) {
		moduleTrack = modTrack;
		simulator = ModuleTrainTrack.getApplicationController();
		sensorEventQueue = new SensorEventQueue(SENSOR_EVENTS);
		try (BufferedReader stream = TrainFactory.getStreamFile(TRACK_FILE)) {
			String line;
			while ((line = stream.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(line);
				if (line.startsWith("#") || !st.hasMoreTokens()) {
					continue;
				}
				String kind = st.nextToken();
				int id = Integer.parseInt(st.nextToken());
				int[] ints = new int[st.countTokens()];
				for (int i = 0; i < ints.length; i++) {
					ints[i] = Integer.parseInt(st.nextToken());
				}
				addElement(kind, id, ints);
			}
		} catch (IOException e) {
			simulator.getApplicationGui().printSimulationMessage("Error reading " + TRACK_FILE + ": " + e.getMessage());
		}
		// join each point of an element to the element with the same point
		for (int id : points.keySet()) {
			for (int other : points.keySet()) {
				int[] p = points.get(id), q = points.get(other);
				for (int i = 0; i < p.length; i += 2) {
					for (int j = 0; j < q.length; j += 2) {
						if (other != id && p[i] == q[j] && p[i + 1] == q[j + 1]) {
							elements.get(id).setAdjacentElements(other, i / 2);
						}
					}
				}
			}
		}
	}

	private void addElement(String kind, int id, int[] ints) {
		int nPoints = 4;
		TrainTrackElement element;
		switch (kind) {
		case "TrafficLight":
			lights.put(id, ints);
			lightColours.put(id, Color.gray);
			updateExtent(ints, 1);
			return;
		case "TopElement":
			element = new TopElement(simulator, id, ints);
			nPoints = 1;
			break;
		case "DoubleRouter":
			element = new DoubleRouter(simulator, id, ints);
			nPoints = 3;
			break;
		case "TripleRouter":
			element = new TripleRouter(simulator, id, ints);
			break;
		case "SimpleIntersection":
			element = new SimpleIntersection(simulator, id, ints);
			break;
		case "MultipleIntersection":
			element = new MultipleIntersection(simulator, id, ints);
			break;
		default:
			element = new TrainTrackElement(simulator, id, ints);
			nPoints = 2;
		}
		elements.put(id, element);
		int[] p = new int[2 * nPoints];
		System.arraycopy(ints, 0, p, 0, p.length);
		points.put(id, p);
		updateExtent(ints, nPoints);
	}

	private void updateExtent(int[] ints, int nPoints) {
		for (int i = 0; i < 2 * nPoints; i += 2) {
			maxX = Math.max(maxX, ints[i] + LIGHT_RADIUS);
			maxY = Math.max(maxY, ints[i + 1] + LIGHT_RADIUS);
		}
	}

	int getMaxX() {
		return maxX;
	}

	int getMaxY() {
		return maxY;
	}

	void drawTrack(Graphics gr) {
		for (TrainTrackElement element : elements.values()) {
			element.draw(gr, -1, TRACK_COLOUR);
		}
	}

	void drawTrafficLights(Graphics gr) {
		for (int id : lights.keySet()) {
			int[] light = lights.get(id);
			gr.setColor(lightColours.get(id));
			gr.fillOval(light[0] - LIGHT_RADIUS, light[1] - LIGHT_RADIUS, 2 * LIGHT_RADIUS, 2 * LIGHT_RADIUS);
			gr.setColor(Color.black);
			gr.drawOval(light[0] - LIGHT_RADIUS, light[1] - LIGHT_RADIUS, 2 * LIGHT_RADIUS, 2 * LIGHT_RADIUS);
		}
	}

	void drawWagon(Graphics gr, int element, Color colour, int entryElement) {
		if (elements.containsKey(element)) {
			elements.get(element).draw(gr, entryElement, colour);
		}
	}

	void changeTrafficLightToColor(int lightId, Color color) {
		if (lights.containsKey(lightId)) {
			lightColours.put(lightId, color);
		}
	}

	void pullElementTowardFirst(int elementId) {
		if (elements.containsKey(elementId)) {
			elements.get(elementId).pullTowardFirst();
		}
	}

	void pullElementTowardLast(int elementId) {
		if (elements.containsKey(elementId)) {
			elements.get(elementId).pullTowardLast();
		}
	}

	/**
	 * @return the element a wagon moves to from <code>element</code>, -1 when it leaves the track
	 */
	int nextElement(int element, int entryElement, boolean reversing, boolean abDirection) {
		return elements.containsKey(element) ? elements.get(element).getNextElement(entryElement, reversing, abDirection) : -1;
	}

	/**
	 * @return 0 when the train holds the element, -1 when another train holds it (collision) or it is off track
	 */
	int reserveElement(int element, int entryElement, int trainId) {
		return elements.containsKey(element) ? elements.get(element).reserveElement(entryElement, trainId) : -1;
	}

	/**
	 * @return 0 when the element is freed, -1 when another train holds it or it is off track
	 */
	int freeElement(int element, int trainId) {
		return elements.containsKey(element) ? elements.get(element).freeElement(trainId) : -1;
	}

	int elementGetSensorId(int element) {
		return elements.containsKey(element) ? elements.get(element).getSensorId() : -1;
	}

	/**
	 * Queues the event of a train at a sensor, and lets the module raise its interrupt.
	 */
	void newEvent(int trainId, int sensorId, boolean forward) {
		synchronized (moduleTrack) {
			sensorEventQueue.queueEvent(new SensorEvent(trainId, forward, sensorId));
		}
		moduleTrack.setModified();
	}
}
