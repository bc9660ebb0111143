package core;

public class Alarm implements Runnable {
    protected IAlarmable target;
    protected int time;
    protected Thread alarm;
	
	//constructor
	public Alarm(int time, IAlarmable target) {
		this.time = time;
		this.target = target;
	}
	
	//used to start the alarm (does nothing if it is already running)
	public synchronized void start() {
		if (alarm == null) {
			alarm = new Thread(this);
			alarm.setDaemon(true);
			alarm.start();
		}
	}

	//used to stop the alarm
	public synchronized void stop() {
		if (alarm != null) {
			alarm.interrupt();
			alarm = null;
		}
	}

    //method run from the thread running the alarm that waits the time defined
    //and calls the target execute function
    @Override
	public void run()
    {
        try
        {
            Thread.sleep(time);
            synchronized(this)
            {
                if (Thread.interrupted())
                    return;
                alarm = null;
            }
            if (target != null)
                this.target.execute();
        }
        catch (InterruptedException e)
        {
    	}
    }
    
}
