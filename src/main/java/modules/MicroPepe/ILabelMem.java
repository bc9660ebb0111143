package modules.MicroPepe;

/**
 *
 * Class that is responsible for loading entire sumulation labeled address space.
 * Under this label address space customers should read 16 bit words
 * and the microcoded simulator software should work on segmented 16 bit word 
 * space (heap, data, stack etc)
 *
 * Usage: load, then read or write, then save.
 * 
 */
public interface ILabelMem {
    /**
     * Must run before any getLabelMem or setLabelMem call, and saveLabel must run after the last
     * write, as the usage order above requires.
     */
    void loadLabel() throws Exception;
    void saveLabel() throws Exception;

    int getLabelMem(int addr);
    int setLabelMem(int addr,int data);

}
