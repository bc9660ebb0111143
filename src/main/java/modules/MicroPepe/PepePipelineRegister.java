/*
 * Pipeline latch for one integer: write takes the input into a pending value unless reset clears
 * it or espera is nonzero, and update publishes it. With pipelining off, update stores 0 and get
 * passes the input through.
 */
package modules.MicroPepe;

public class PepePipelineRegister implements IRegister, IValue
{
	protected int value;
	protected int in_value;

	protected IValue inval;
	protected IValue reset;
	protected IValue espera;
	protected IValues control;
	protected IConfiguration config;

	public PepePipelineRegister(IValue inval, IValue reset, IValue espera, 
		IValues control, IConfiguration config)
	{
		this.inval=inval;
		this.reset=reset;
		this.espera=espera;
		this.control=control;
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
		value = ( config.pipeline() ? in_value : 0 );
	}

	public void write()
	{
		if(reset.get()==1) in_value=0;
		else { 
			int x=espera.get();
			if (x==0) in_value=inval.get();
		}
	}

	public int get()
	{
		return ( config.pipeline() ? value : inval.get() );
	}
}
