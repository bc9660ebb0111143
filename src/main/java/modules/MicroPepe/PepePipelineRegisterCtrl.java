/*
 * Double-buffered pipeline register for the two families of control fields. write fills the next
 * buffer with zeros on reset, or with the inputs when d_espera is 0. Otherwise it holds the
 * buffer, and update skips the swap. update then makes that buffer current. In pipeline mode get
 * reads the current buffer; otherwise it passes the inputs straight through.
 */
package modules.MicroPepe;

public class PepePipelineRegisterCtrl implements IRegister, IValues
{
	protected IValues inval;
	protected IValue reset;
	protected IValue d_espera;
	protected IConfiguration config;
	protected int[][][] pipeRegs;
	protected boolean rotate;
	protected int currPipeReg, nextPipeReg;

	public PepePipelineRegisterCtrl(IValues inval, IValue limpa, IValue d_espera, 
		IConfiguration config)
	{
		this.inval=inval;
		this.reset=limpa;
		this.d_espera=d_espera;
		this.config=config;

		reset();
	}

	public void reset()
	{
		pipeRegs =  new int[2][2][32];
 		currPipeReg = 0; 
		nextPipeReg = 1;
		rotate = true;
	}

	public void update()
	{
 	    if (rotate) {
 	        currPipeReg = nextPipeReg;
 	        nextPipeReg = (nextPipeReg + 1) % 2;
 	    }
	}

	public void write()
	{
		rotate = true;
        if (reset.get() == 1) {
            for (int i = 0; i < 2; i++) 
				for (int j = 0; j < 32; j++) 
					pipeRegs[nextPipeReg][i][j] = 0;
        } else if (d_espera.get() == 0) {
            for (int i = 0; i < 2; i++) 
				for (int j = 0; j < 32; j++) 
					pipeRegs[nextPipeReg][i][j] = inval.get(i << 4 | j);                
        } else 
			rotate = false;
	}

	public int get(int idx)
	{
		return (config.pipeline() ? pipeRegs[currPipeReg][idx >> 4][idx & 15] : inval.get(idx));
	}
}
