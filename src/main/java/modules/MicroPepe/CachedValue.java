/*
 * Computes an integer through eval on first get and caches it until reset; -1 marks no value yet.
 */
package modules.MicroPepe;

public abstract class CachedValue implements IValue{
    int result=-1;
    public void reset(){
        result=-1;
    }
    public int get(){
            // A negative eval result is never kept, so eval runs again on every later get.
            if(result<0)
                result=eval(); 
        return result;
    }
    
    protected abstract int eval();
}
