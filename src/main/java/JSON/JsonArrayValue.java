/*
 * Parses a JSON array from the shared SJsonParser when constructed, then gives indexed, typed
 * access to its elements. The constructor consumes the opening token and reads values with
 * readNextValue until the parser reports an array end or the inherited abort flag is set. It then
 * consumes the closing token. Every accessor goes through getItemValue, which range-checks the
 * index and passes the expected type name to ensureValueType before the caller casts.
 */
package JSON;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JsonArrayValue extends JsonParserStructuredValue {

	public static final String NAME = "ARRAY";
	
	/**
	 * Stays null for an empty array, which is why getSize maps null to zero.
	 */
	private List<JsonParserValue> valuesArray = null;
	
	public JsonArrayValue( SJsonParser jParser ) throws IOException, SJsonParserException{
		super(jParser);
		
		//Consume the start token of the array:
		jParser.consumeToken();
		startLine = jParser.getLineNumber();

		while( abort == false && jParser.isEndArray() == false ) {
			if( valuesArray == null ) {
				valuesArray = new ArrayList<JsonParserValue>();
			}
			valuesArray.add( jParser.readNextValue() );
		}
		
		// Consume the end token of the array:
		jParser.consumeToken();	
	}
	
	@Override
	public String getTypeName() {
		return NAME;
	}
	
	public int getSize() {
		return valuesArray == null ? 0 : valuesArray.size();
	}
	
	public JsonParserValue getItemValue(int index, String expectedTypeName) throws SJsonParserException {
		// With three elements, index 3 or -1 throws, reporting the array's start line.
		if( index < 0 || index >= getSize() ) {
			throw new SJsonParserException( getLine(), "Outside range access to the array that starts in this line, with index = " + index + ".");
		}
		return valuesArray.get(index).ensureValueType(expectedTypeName);
	}
	
	public JsonObjectValue getObjectItemValue(int index) throws SJsonParserException {
		return (JsonObjectValue) getItemValue(index, JsonObjectValue.NAME);
	}
	
	public JsonArrayValue getArrayItemValue(int index) throws SJsonParserException {
		return (JsonArrayValue) getItemValue(index, JsonArrayValue.NAME);
	}
	
	public String getStringItemValue(int index) throws SJsonParserException {
		JsonParserValue value = getItemValue(index, JsonStringValue.NAME);
		// A null result yields null instead of calling getValue on it.
		return value == null ? null : ((JsonStringValue) value).getValue();
	}
	
	public int getIntItemValue(int index) throws SJsonParserException {
		return ((JsonIntValue) getItemValue(index, JsonIntValue.NAME)).getValue();
	}
	
	public boolean getBooleanItemValue(int index) throws SJsonParserException {
		return ((JsonBooleanValue) getItemValue(index, JsonBooleanValue.NAME)).getValue();
	}
	
	public float getFloatItemValue(int index) throws SJsonParserException {
		return ((JsonFloatValue) getItemValue(index, JsonFloatValue.NAME)).getValue();
	}
}
