package modules.train;

public class SensorEvent {
  //declare the sensorId
  private int sensorId;

  //verify if the sensor is on the forward side of the train
  private boolean forwardSensor;
  
  //declare the train ID
  private int trainId;

  //verify if the event can be removed
  private boolean shouldRemove;

  //check if the event was removed
  private boolean wasRemoved;

  //sensor events class constructor
  public SensorEvent(int trainId, boolean forwardSensor, int sensorId){
    this.trainId = trainId;
    this.forwardSensor = forwardSensor;
    this.sensorId = sensorId;
    this.shouldRemove = false;
  }

  //checks if the verified sensor is in the front of the train
  public boolean isForwardSensor() {
    return this.forwardSensor;
  }

  //returns the sensor ID
  public int getSensorId(){
    return this.sensorId;
  }

  //returns the train ID
  public int getTrainId(){
    return this.trainId;
  }

  //returns whether the event should be removed
  public boolean shouldRemove(){
    return this.shouldRemove;
  }

  //marks the event for removal on the next dequeue
  public void removeNextStep(){
    this.shouldRemove = true;
  }

  //marks the event as removed
  public void removed(){
    this.wasRemoved = true;
  }

  //checks if the event was removed
  public boolean wasRemoved(){
    return this.wasRemoved;
  }

  //displays the train and sensor metadata
  public String toString(){
    return "Sensor event by train " + trainId + " forwardsensor: " + forwardSensor + " at sensor " + this.sensorId;
  }
}
