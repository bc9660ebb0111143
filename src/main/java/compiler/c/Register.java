/*
 * Numbered machine register with a use counter for allocation. load and unload adjust the count,
 * and inUse reports whether it is non-zero.
 */
package compiler.c;

public class Register {
	private int number;
	private int in_use;
	
	public Register(int number) {
		this.in_use = 0;
		this.number = number;
	}
	
	public static String _reg(int reg) {
		// Numbers 0..10 map to R0..R10, numbers 11..15 map to fixed role names, and any other
		// number yields an empty name.
		if (reg >= 0 && reg <= 10) { // reg
			return "R" + String.valueOf(reg);
		} else {
			switch(reg) {
			case 11: // return location
				return "RL";
			case 12: // stack pointer
				return "SP";
			case 13: // evaluation
				return "RE";
			case 14: // base
				return "BTE";
			case 15: // temporary
				return "TEMP";
			default:
				return "";
			}
		}
	}
	
	public void load() {
		in_use++;
	}
	
	public void unload() {
		// Each load must be matched by exactly one unload, because inUse only tests whether the
		// count is non-zero.
		in_use--;
	}
	
	public String getRepr() {
		return _reg(number);
	}
	
	public int getNumber() {
		return number;
	}
	
	public boolean inUse() {
		return in_use != 0;
	}
	
	@Override
	public String toString() {
		return _reg(number);
	}
}
