/*
 * Computes the REM, BARR_C and INT_OK outputs, each exposed as an IValue whose get() reads the
 * inputs last passed to setValues, so setValues must run before any get. write() stages a new REM
 * value from the ALU output once per cycle, and update() commits it like a clock edge.
 */
package modules.MicroPepe;

public class PepeWriteResult {

	protected IValue saida_alu;
	protected IValue d_saida;
	protected IValue pc_rsa;
	protected IValue pc_rop;
	protected IValues control;

	protected boolean calculated;
	protected IConfiguration config;
	
	protected int rem_v;
	/**
	 * Pending REM value; rem_v only takes it in update, so REM reads the old value all cycle.
	 */
	protected int _rem_v;

	protected IValue rem;
	protected IValue barr_c;
	protected IValue int_ok;

	public PepeWriteResult() {

		rem = new REM();
		barr_c = new BARR_C();
		int_ok = new INT_OK();

		reset();
	}
	
	public void reset() {
		calculated=false;
		rem_v=0;
		_rem_v=0;
	}

	public void setValues( 
			IValue saida_alu, 
			IValue d_saida,
			IValue pc_rsa,
			IValue pc_rop,
			IValues control,
			IConfiguration config) {

		this.saida_alu=saida_alu; 
		this.d_saida=d_saida;
		this.pc_rsa=pc_rsa;
		this.pc_rop=pc_rop;
		this.control=control;
		this.config=config;
	}

	public IValue getREM() { return rem; }

	protected class REM implements IValue {

		public int get() {
			return rem_v;
		}
	}

	public IValue getBARR_C() { return barr_c; }

	protected class BARR_C implements IValue {

		public int get() {
			if (control.get(PepeMicroCode.SEL_BARR_C)==0) {
				return saida_alu.get();
			} else if (control.get(PepeMicroCode.D_SWA)==0) {
				return d_saida.get();
			} else {
				// The low bit of REM picks the byte: for d_saida 0x1234, even REM gives 0x12, odd
				// gives 0x34.
				if ((rem_v&1)==0) {
					return d_saida.get()>>8;
				} else {
					return d_saida.get()&0xFF;
				}
			}
		}
	}
	
	public IValue getINT_OK() { return int_ok; }

	protected class INT_OK implements IValue {

		public int get() {
			if (config.pipeline()) {		
			// With pipelining, this gives 1 when pc_rop differs from pc_rsa.
			return (pc_rop.get() != pc_rsa.get()) ?
					1 :
					0;
			} else {
				// pequeno hack para multiciclo
				return control.get(PepeMicroCode.ESCR_RI);
			}
		}
	}
	
	void calculate() {
		calculated=true;				
		
		if (control.get(PepeMicroCode.ESCR_REM)==1) {
			// Without ESCR_REM, _rem_v keeps its earlier value, so update re-commits it unchanged.
			_rem_v=saida_alu.get();						
		}
	}

	public void write() {
		// Repeated calls within one cycle do nothing until update clears the flag.
		if (calculated)
			return;
		
		calculate();
	}

	// 'synch' -> all clocked stuff here
	public void update() {
		rem_v=_rem_v;		
		calculated=false;
	}
}
