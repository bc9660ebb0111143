/*
 * Two-phase register: write samples the input, and update makes that sample the value get returns.
 */
package modules.MicroPepe;

public class PepeRegister implements IRegister, IValue
{
	protected int value;
	protected int in_value;

	protected IValue inval;

	public PepeRegister(IValue inval)
	{
		this.inval=inval;
	}

	public void update()
	{
		value=in_value;
	}

	public void write()
	{
		in_value=inval.get();
	}

	public int get()
	{
		return value;
	}
}
