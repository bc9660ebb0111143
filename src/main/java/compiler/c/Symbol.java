/*
 * Symbol-table entry for a C identifier, filled in by setters after construction. It holds the
 * type, the kind of symbol (object, function or address), argument types, a stack offset, and
 * global and forward flags. Fields that are never set stay null or false.
 */
package compiler.c;

import compiler.c.types.Type;

import java.util.List;

public class Symbol {

	public static enum SymbolType {
		OBJECT, FUNCTION, ADDRESS
	}

	private String identifier;
	private Type type;
	/**
	 * Boxed, so getOffset returns null for a symbol whose offset was never set.
	 */
	private Integer offset;
	private boolean isGlobal;
	private boolean forward;
	
	private SymbolType symbolType;
	private List<Type> argumentTypes;
	
	public Symbol(String identifier) {
		this.identifier = identifier;
	}
	
	public void setType(Type type) {
		this.type = type;
	}

	public void setSymbolType(SymbolType symbolType) {
		this.symbolType = symbolType;
	}
	
	public void setArgumentTypes(List<Type> argumentTypes) {
		this.argumentTypes = argumentTypes;
	}
	
	public void setOffset(Integer offset) {
		this.offset = offset;
	}
	
	public void setGlobal(boolean val) {
		this.isGlobal = val;
	}
	
	public void setForward(boolean val) {
		this.forward = val;
	}
	
	public String getIdentifier() {
		return this.identifier;
	}
	
	public Type getType() {
		return this.type;
	}
	
	public SymbolType getSymbolType() {
		return this.symbolType;
	}
	
	public List<Type> getArgumentTypes() {
		return this.argumentTypes;
	}
	
	public Integer getOffset() {
		return this.offset;
	}
	
	public boolean isGlobal() {
		return this.isGlobal;
	}
	
	public boolean forward() {
		return this.forward;
	}
}
