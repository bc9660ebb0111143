/*
 * Operand of code generation, held in one of three ways: loaded in a Register, stored at an offset
 * after unloading, or raw as a constant value or a label. Loading increments the register's use
 * count and unloading decrements it, so each load must be paired with one unload.
 */
package compiler.c;

import core.AbstractGui;

public class Data {
	private Register reg;
	private Integer offset, value;
	private String label;
	
	public Data(Register reg) {
		this.reg = reg;
		this.reg.load();
	}
	
	public Data(int value) {
		this.reg = null;
		this.offset = null;
		this.value = value;
	}
	
	public Data(String label) {
		this.reg = null;
		this.offset = null;
		this.label = label;
	}
	
	/**
	 * unload(int) records an offset, so the data stays non-raw after leaving its register.
	 */
	public boolean isRaw() {
		return reg == null && offset == null;
	}
	
	public void load(Register reg) {
		this.reg = reg;
		this.reg.load();
	}
	
	public void unload(int offset) {
		// Requires a loaded register; the offset is recorded after the register is released.
		unload();
		this.offset = offset;
	}
	
	public void unload() {
		reg.unload();
		reg = null;
	}
	
	public boolean isLoaded() {
		return reg != null;
	}
	
	public Register getRegister() {
		return reg;
	}
	
	public int getOffset() {
		// Unboxes the Integer, so call this only after an offset has been recorded.
		return offset;
	}
	
	public boolean inBounds(int low, int high) {
		// Labels and register-held data have no value and are never in bounds. For example, a
		// value of 5 is in bounds for 0..7.
		return value != null && value >= low && value <= high;
	}

	public String rawRepr() {
		if (value != null)
			return AbstractGui.toHexLiteralStringMaxBits(value, 16);
		else
			return label;
	}

	public Integer getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}
	
	public void setValue(int value) {
		// Value and label are exclusive; setting one clears the other.
		this.value = value;
		this.label = null;
	}
	
	public void setLabel(String label) {
		this.label = label;
		this.value = null;
	}
}
