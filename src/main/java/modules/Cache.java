package modules;

import java.util.Hashtable;

public class Cache
{
	/** Initial address of the iozone region of addresses */
	protected int IOZONEStart = 0xFFF0;
	/** Final address of the iozone region of addresses */
	protected int IOZONEEnd = 0xFFFF;
	/** Hashtable that will store contents of the cache */
	private Hashtable<Integer, Integer> cache;
	public Cache(int IOZONEStart)
	{
		this.IOZONEStart = IOZONEStart;
		reset();
	}
	public Cache(int IOZONEStart, int IOZONEEnd)
	{
		this.IOZONEStart = IOZONEStart;
		this.IOZONEEnd = IOZONEEnd;
		reset();
	}

	public void reset()
	{
		cache = new Hashtable<Integer, Integer>();
	}
	public void set(int address, int data)
	{
		//Data isn't stored in the iozone region of addresses
		if (address < IOZONEStart || address > IOZONEEnd) cache.put(address, data);
	}
	public int get(int address)
	{
		return cache.get(address);
	}
	public boolean contains(int address)
	{
		//Data isn't stored in the iozone region of addresses
		if (address >= IOZONEStart && address <= IOZONEEnd) return false;
		return cache.containsKey(address);
	}
}
