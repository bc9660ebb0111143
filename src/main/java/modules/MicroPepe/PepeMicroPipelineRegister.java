/*
 * Pipeline latch for one integer: write copies the input into a pending slot and update publishes
 * it. get returns the published value only when pipelining is configured, otherwise the live
 * input.
 */
package modules.MicroPepe;

public class PepeMicroPipelineRegister implements IRegister, IValue
{
	protected int value;
	protected int in_value;
	protected IValue inval;
	protected IValue reset;
	protected IValue d_espera;
	protected IConfiguration config;
	
	public PepeMicroPipelineRegister(IValue inval, IValue limpa, IValue d_espera, 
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
		in_value=0;
		value=0;
	}

	public void update()
	{
		value = (config.pipeline() ? in_value : 0);
	}

	public void write()
	{
		// Reset takes priority over the stall; any nonzero d_espera keeps the pending value
		// unchanged.
		if (reset.get() == 1)
			in_value = 0;
		else if (d_espera.get() == 0)
			in_value=inval.get();
	}

	public int get()
	{
		return (config.pipeline()? value : inval.get());
	}
}
