package JSON;

import exceptions.SJsonParserException;

public abstract class JsonParserValue {
	
	protected int startLine;
	
	public JsonParserValue(SJsonParser jParser){
		startLine = jParser.getLineNumber();
	}
	
	public int getLine() {
		return startLine;
	}
	
	public abstract String getTypeName();
	
	public JsonParserValue ensureValueType( String expectedTypeName ) throws SJsonParserException {
		if( expectedTypeName.equals( getTypeName() ) == false ) {
			
			// The only case in which this is valid is if a value is explicitly set to "null" in the JSON stream:
			if( expectedTypeName.equals(JsonStringValue.NAME) && getTypeName().equals(JsonNullValue.NAME) ) {
				return null;
			}
			throw new SJsonParserException( getLine(), "Expected value of type \"" + expectedTypeName + "\", but found a value of type \"" + getTypeName() + "\".");
		}
		return this;
	}
}
