package modules.MicroPepe;

/**
 * Memory cache object
 */
public interface ICache {
    /**
     * @param block set number
     * @param way way number
     * @param field field number: 0 - data, 1 - tag, 2 - data valid, 3 - dirty 
     * @return a value of the desired field
     */
    public int getVal(int block,int way,int field);
    /**
     * Way and set arguments of getVal and setVal select one cache entry, and each entry holds the
     * four fields numbered 0 to 3 above.
     */
    public int getVias();
    public int getConjuntos();

    /**
     *
     * 0 - data, 1 - tag, 2 - data valid, 3 - dirty
     */
    public int getFields();
    /**
     * Updates a cache field
     * @param block set number
     * @param way way number
     * @param field field number: 0 - data, 1 - tag, 2 - data valid, 3 - dirty
     * @param val new value
     */
    public void setVal(int block,int way,int field,int val);
}
