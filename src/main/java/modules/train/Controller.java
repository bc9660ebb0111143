package modules.train;

import core.ApplicationController;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import modules.ModuleTrainTrack;

/**
 * The main class of this train simulator
 */
public class Controller extends Frame implements Runnable {
	public ApplicationController simulator;
	public ModuleTrainTrack moduleTrack;
	public Track track;
	public TrainFactory trains;

	// TimerThread responsible to keep a certain Hz, and generate "refresh events"
	private class TimerThread extends Thread
	{
		//reference to current controller
		Controller controller;
		//sleep time of the thread
		private int sleepTime;
		//boolean variable to check if the thread can stop or not
		private boolean stop=false;

		public TimerThread(Controller control, int sleepTime)
		{
			controller = control;
			this.sleepTime = sleepTime;
		}
		//stops the thread
		public void stopTimer()
		{
			stop = true;
		}
		//gets the thread sleeping time
		public int getSleepTime()
		{
			return sleepTime;
		}
		//updates the thread sleeping time
		public void setSleepTime(int sleepTime)
		{
			this.sleepTime = sleepTime;
		}
		public void run()
		{
			//run the thread
			while(!stop)
			{
				try
				{
					if(controller.moveTrains())
						SwingUtilities.invokeLater(controller);
					Thread.sleep(sleepTime);
				}
				catch(Train.VehiclePlacementException e1)
				{
					e1.printStackTrace();
					controller.stopSimulation();
				}
				catch(InterruptedException e){
					e.printStackTrace();
					controller.stopSimulation();
				}
			}
		}
	}

	private TimerThread timerThread;
	//Controller class constructor
	public Controller(ModuleTrainTrack modTrack) throws Train.VehiclePlacementException
	{
		//hides and disposes the window when it is closed
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				setVisible(false);
				dispose();
			}
		});
		//sets the Controller size to 250x250
		setSize(250, 250);
		updateTitle();
		//loads the module track
		this.moduleTrack = modTrack;
		simulator = ModuleTrainTrack.getApplicationController();
		//gets an instance of the Track and an instance of the TrainFactory
		track = new Track(moduleTrack);
		trains = new TrainFactory(track, this);
		//starts up the TimerThread
		timerThread = new TimerThread(this, trains.getSleepTime());
		timerThread.start();
		//resizes the window to fit the track
		setSize(track.getMaxX() + 20, track.getMaxY() + 20);
	}
	//updates the thread sleeping time
	public void setSleepTime(int sleepTime)
	{
		timerThread.setSleepTime(sleepTime);
	}

	//updates the text in the topbar
	private void updateTitle()
	{
		setTitle("Modulo de Pista "+(stopSim?"Parado":"A Simular") );
	}

	boolean flag = true;

	//Controls the simulation. True means the simulation is paused, false, the simulation is running.
	boolean stopSim = false;
	//pauses the simulation
	public void stopSimulation()
	{
		stopSim = true;
		updateTitle();
	}
	//resumes the simulation
	public void resumeSimulation()
	{
		stopSim = false;
		updateTitle();
	}

	//redraws the track, the trafficlights and the trains
	@Override
	public void paint(Graphics gr)
	{
		track.drawTrack(gr);
		track.drawTrafficLights(gr);

	  if (flag)
		{
			trains.draw(gr);
			flag = !flag;
		}
	  trains.draw(gr);
	}
	//requests a repaint
	public void run()
	{
		repaint();
	}



	// calls the same method in Track, used if the simulator wants to change a traffic light to a certain color
	public void changeTrafficLightToColor(int lightId, Color color)
	{
		track.changeTrafficLightToColor(lightId, color);
	}

	// calls the same method in Track, used if the simulator wants to pull an element toward its first position
	public void pullElementTowardFirstPosition(int elementId)
	{
		track.pullElementTowardFirst(elementId);
	}

	// calls the same method in Track, used if the simulator wants to pull an element toward its last position
	public void pullElementTowardLastPosition(int elementId)
	{
		track.pullElementTowardLast(elementId);
	}

	// calls the same method in TrainFactory, used if the simulator wants to update the speed of a train
	public void updateSpeed(int trainId, int trainSpeed, boolean reverseIntended)
	{
		trains.updateSpeed(trainId, trainSpeed, reverseIntended);
	}




	public boolean moveTrains() throws Train.VehiclePlacementException
	{
		if(!stopSim)
			return trains.move();

		return false;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		timerThread.stopTimer();
	}

	// defines the physic state of the modulo de pista
	public void togglePhysics(boolean physicsOn)
	{
		trains.togglePhysics(physicsOn);
	}
}
