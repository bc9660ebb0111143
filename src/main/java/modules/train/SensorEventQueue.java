package modules.train;

import java.util.ArrayList;

public class SensorEventQueue {
  private ArrayList<SensorEvent> events;
  private int size;

  //event queue class constructor
  public SensorEventQueue(int size){
    this.size = size;
    events = new ArrayList<SensorEvent>();
  }

  //adds an event, dropping the oldest one when the queue is full
  public void queueEvent(SensorEvent event){
    if(events.size() == size){
      events.remove(0);
    }

    events.add(event);
  }

  //returns the first event; it is only removed on the second dequeue
  public SensorEvent dequeue(){
    if(!hasElements()){
      return null;
    }

    SensorEvent event = events.get(0);
    if(event.shouldRemove()){
      events.remove(0);
      event.removed();
    } else {
      event.removeNextStep();
    }
    return event;

  }

  //checks if the queue has elements
  public boolean hasElements(){
    return events.size() > 0;
  }

  //returns the number of events
  public int getNumberOfEvents(){
    return events.size();
  }


}
