package modules.MicroPepe;

public interface IRegister {
    /**
     * unlock the register during the Pepe phase 2 
     */
    public void write();
    /**
     * update the register values in the beginning of the phase 1
     */
    public void update();
}
