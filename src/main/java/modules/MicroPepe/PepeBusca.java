/*
 * Models the instruction fetch stage, which holds the PC, the instruction word RI and a
 * fetch-valid flag across a two-step cycle. write(), or the first read of getRI or getI_OK_M, runs
 * calculate() once. calculate() derives the shadow values _pc, _ri_val, _i_ok_l and _pc_ri_val
 * from the memory, jump, wait and exception inputs. update() then copies them into the visible
 * fields and clears calculated for the next cycle. Behaviour differs between the non-pipelined and
 * pipelined settings of config.pipeline().
 */
package modules.MicroPepe;

public class PepeBusca {
    protected IValue i_saida,barr_c,salta_pc,ue_exc_num,d_espera,map;
    protected IValue i_ok,ue_exc_b; 
    protected IValues control;
    protected IConfiguration config;
    protected ILabelMem lmem; 
    public PepeBusca(){
        reset();
    }
    public void reset(){
        calculated=false;
        pc=i_ok_l=_pc=_i_ok_l=ri_val=_ri_val=_pc_ri_val=pc_ri_val=0;
    }
    /**
     * 
     * @param i_saida memory output
     * @param i_ok memory controller output
     * @param barr_c barramento C value (bi bus)
     * @param salta_pc jump control
     * @param ue_exc_b interruption request
     * @param ue_exc_num never read, if no interruption requested
     * @param d_espera wait signal
     * @param map
     * @param control
     * @param lmem
     * @param config simulator configuration
     */
    public void setValues(IValue i_saida,IValue i_ok,IValue barr_c,IValue salta_pc,IValue ue_exc_b,IValue ue_exc_num, IValue d_espera, IValue map, IValues control,
            ILabelMem lmem, IConfiguration config){
        this.i_saida=i_saida;
        this.i_ok=i_ok;
        this.barr_c=barr_c;
        this.salta_pc=salta_pc;
        this.ue_exc_b=ue_exc_b;
        this.map=map;
        this.ue_exc_num=ue_exc_num;
        this.control=control;
        this.config=config;
        this.lmem=lmem;
        this.d_espera=d_espera;
    }
    /**
     * Set by calculate() so the shadow values are computed once per cycle; cleared by update().
     */
    protected boolean calculated;
    protected int pc;
    public IValue getRI(){
        return ri;
    }
    protected IValue ri=new RI();
    /**
     * @todo i_ok_m == TC is ignored;
     */
    protected class RI implements IValue{
        public int get() {
            if(!calculated)
                calculate();
            return ri_val;
        }
    }
    protected int ri_val,_ri_val;
    
    protected int i_ok_l,_i_ok_l;
    public IValue getI_OK_M(){
        return i_ok_m;
    }
    protected IValue i_ok_m=new I_OK_M();
    /**
     * @todo i_ok_m == TC is ignored;
     */
    protected class I_OK_M implements IValue{
        public int get() {
            if(!calculated)
                calculate();
            return i_ok_m();
        }
    }    
    protected int pc_ri_val,_pc_ri_val;
    
    /**
     * Pipelined mode reports the latched flag. Otherwise it reports the value computed this cycle,
     * because update() holds i_ok_l at 0 in that mode.
     */
    protected int i_ok_m(){
        return config.pipeline() ? i_ok_l : _i_ok_l;
    }
    public IValue getPC_RI(){
        return pc_ri;
    }
    protected IValue pc_ri=new PC_RI();
    protected class PC_RI implements IValue{
        public int get() {
            // pipeType 0 reports the live PC. Other pipe types report the PC saved when the
            // current RI was fetched.
            return config.pipeType()==0 ? pc : pc_ri_val;
        }
    }
    public IValue getPC(){
        return pc_obj;
    }
    protected IValue pc_obj=new PC_OBJ();
    protected class PC_OBJ implements IValue{
        public int get() {
            return pc;
        }
    }
    
    protected int _pc;
    /**
     * called in method write()
     */
    void calculate(){
           calculated=true;
           int espera=d_espera.get();
           // Non-pipelined: RI loads only when ESCR_RI is 1, taking 0x100|ue_exc_num instead of
           // memory when an exception is requested. The PC advances by 2 once a valid fetch is
           // latched and map is 1.
           if(!config.pipeline()){
               if(control.get(PepeMicroCode.ESCR_RI)==1){
                   _i_ok_l=i_ok.get();
                    _ri_val=(ue_exc_b.get()==0 ? i_saida.get() : 0x100|ue_exc_num.get()) & 0xFFFF;
               }
               if(_i_ok_l==1 && map.get()==1){
                   // + binds before &, so pc=0xFFFE wraps to 0x0000.
                   _pc=pc+2&0xFFFF;
               }
           }else
               if(i_ok_l==0 || map.get()==1 && espera==0 ){
                    _i_ok_l=salta_pc.get()==1  ? 0 : i_ok.get();
                    _ri_val=(ue_exc_b.get()==0 ? i_saida.get() : 0x100|ue_exc_num.get()) & 0xFFFF;
                    if(_i_ok_l==1){
                        _pc=pc+2&0xFFFF;
                        _pc_ri_val=pc+2&0xFFFF;
                    }
                    
               }
               
           // A jump overrides any increment above and loads the PC from barr_c.
           if(salta_pc.get()==1)
                _pc=barr_c.get()&0xFFFF;
            
    }
    /**
     * calculate new output lines for the Pepe's phase 1
     */
    public void write(){
        // Skips the work if a read of RI or I_OK_M already triggered calculate() this cycle.
        if(calculated)
            return;
        calculate();

    }
    /**
     * called by pepi's phase 1
     */
    public void update(){
        // Commits the shadow values. Leaving calculated false lets the next cycle recompute.
        pc=_pc&0xFFFF;
        i_ok_l=config.pipeline() ? _i_ok_l : 0;
        ri_val=_ri_val;
        pc_ri_val=_pc_ri_val;
        calculated=false;     
    }
    public void setPC(int value){
           // Both copies are set so that the next update() does not restore the old PC.
           pc=_pc=value&0xFFFF;
    }
}
