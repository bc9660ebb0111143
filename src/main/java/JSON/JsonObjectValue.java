/*
 * Parses one JSON object from the parser and gives typed access to its fields by name. The
 * constructor consumes the opening token. It then reads a field name and passes it to
 * readNextFieldValue, repeating until the parser reports the object's end or the inherited abort
 * flag is set, and finally consumes the closing token. Every typed getter goes through
 * getFieldValue, which looks up the name and checks the value's type with ensureValueType. Getters
 * with a default return it for an absent field, while those without one treat the field as
 * mandatory and throw, reporting the line where the object ended.
 */
package JSON;

import exceptions.SJsonParserException;

import java.io.IOException;
import java.util.HashMap;

public class JsonObjectValue extends JsonParserStructuredValue {
	
	public static final String NAME = "OBJECT";
	
	/**
	 * Created only when the first non-null value is stored, so an empty object leaves it null; a
	 * repeated field name replaces the earlier value.
	 */
	private HashMap<String, JsonParserValue> valuesMap = null;
	
	/**
	 * Line where the closing token was seen, used as the error line when a mandatory field is
	 * missing.
	 */
	private int endObjectLine;
	
	public JsonObjectValue( SJsonParser jParser ) throws IOException, SJsonParserException{
		super(jParser);
		
		//Consume the start token of the object:
		jParser.consumeToken();
		// Replaces the start line that the superclass recorded before the opening token was
		// consumed.
		startLine = jParser.getLineNumber();

		while( abort == false && jParser.isEndObject() == false ) {
			String fieldName = jParser.readNextFieldName();
			JsonParserValue fieldValue = readNextFieldValue( fieldName, jParser );
			
			// A null value is not stored, so that field reads as absent to getSize,
			// existsFieldName and every getter.
			if( fieldValue != null ) {
				if( valuesMap == null ) {
					valuesMap = new HashMap<String, JsonParserValue>();
				}
				valuesMap.put(fieldName, fieldValue);
			}
		}
		endObjectLine = jParser.getLineNumber();
		
		// Consume the end token of the object:
		jParser.consumeToken();
	}
	
	/*
	 * You can override this function in case you need to read any field by following a special rule.
	 */
	public JsonParserValue readNextFieldValue( String fieldName, SJsonParser jParser ) throws IOException, SJsonParserException {
		// By default, reads the next value as whatever type the parser finds; an override must
		// still consume the field's value so the loop reaches the next name.
		return jParser.readNextValue();
	}
	
	
	public int getSize() {
		return valuesMap == null ? 0 : valuesMap.size();
	}
	
	public boolean existsFieldName( String fieldName ) {
		if( valuesMap == null ) {
			return false;
		}
		
		JsonParserValue value = valuesMap.get(fieldName);
		return value != null;
	}
	
	public JsonParserValue getFieldValue( String fieldName, String expectedTypeName, boolean mandatory) throws SJsonParserException {
		if( valuesMap == null && !mandatory ) {
			return null;
		}
		// A type mismatch throws, except that an explicit JSON null where STRING is expected
		// yields null.
		JsonParserValue value =  valuesMap == null ? null : valuesMap.get(fieldName);
		if( value == null ) {
			if( mandatory ) {
				throw new SJsonParserException( endObjectLine, "The field \"" + fieldName + "\" was not found in the current object context, which started in line " + getLine() + ".");
			}
			return null;
		}
		return value.ensureValueType(expectedTypeName);
	}
	
	@Override
	public String getTypeName() {
		return NAME;
	}

	
	/*
	 * JSON Object
	 */
		
	public JsonObjectValue getObjectFieldValue( String fieldName, JsonObjectValue defaultValue ) throws SJsonParserException {
		JsonObjectValue fieldValue = (JsonObjectValue) getFieldValue( fieldName, JsonObjectValue.NAME, false );
		return fieldValue == null ? defaultValue : fieldValue;
	}
	
	public JsonObjectValue getObjectFieldValue( String fieldName ) throws SJsonParserException {
		return (JsonObjectValue) getFieldValue( fieldName, JsonObjectValue.NAME, true );
	}
	
	
	/*
	 * JSON Array
	 */
	
	public JsonArrayValue getArrayFieldValue( String fieldName, JsonArrayValue defaultValue ) throws SJsonParserException {
		JsonArrayValue fieldValue = (JsonArrayValue) getFieldValue( fieldName, JsonArrayValue.NAME, false);
		return fieldValue == null ? defaultValue : fieldValue;
	}
	
	public JsonArrayValue getArrayFieldValue( String fieldName ) throws SJsonParserException{
		return (JsonArrayValue) getFieldValue( fieldName, JsonArrayValue.NAME, true);
	}
	
	
	/*
	 * String
	 */
	
	public String getStringFieldValue( String fieldName, String defaultValue ) throws SJsonParserException{
		JsonStringValue fieldValue = (JsonStringValue) getFieldValue( fieldName, JsonStringValue.NAME, false);
		return fieldValue == null ? defaultValue : fieldValue.getValue();
	}
	
	public String getStringFieldValue( String fieldName ) throws SJsonParserException{
		JsonStringValue fieldValue = (JsonStringValue) getFieldValue( fieldName, JsonStringValue.NAME, true);
		// A field explicitly set to null passes the mandatory check and returns null here instead
		// of throwing.
		return fieldValue == null ? null : fieldValue.getValue();
	}
	
	/*
	 * Int
	 */
	
	public int getIntFieldValue(String fieldName, int defaultValue) throws SJsonParserException{
		JsonIntValue value = (JsonIntValue) getFieldValue( fieldName, JsonIntValue.NAME, false);
		return value == null ? defaultValue : value.getValue();
	}
	
	public int getIntFieldValue(String fieldName) throws SJsonParserException{
		// A missing field throws inside getFieldValue, and a non-STRING type never yields null, so
		// the unboxed result here is never null.
		return ((JsonIntValue) getFieldValue( fieldName, JsonIntValue.NAME, true)).getValue();
	}
	
	
	/*
	 * Boolean
	 */
	
	public boolean getBooleanFieldValue(String fieldName, boolean defaultValue) throws SJsonParserException{
		JsonBooleanValue value = (JsonBooleanValue) getFieldValue( fieldName, JsonBooleanValue.NAME, false );
		return value == null ? defaultValue : value.getValue();
	}
	
	public boolean getBooleanFieldValue(String fieldName) throws SJsonParserException{
		return ((JsonBooleanValue) getFieldValue( fieldName, JsonBooleanValue.NAME, true )).getValue();
	}
	
	
	/*
	 * Float
	 */
	
	public float getFloatFieldValue( String fieldName, float defaultValue ) throws SJsonParserException {
		JsonFloatValue value = (JsonFloatValue) getFieldValue( fieldName, JsonFloatValue.NAME, false );
		return value == null ? defaultValue : value.getValue();
	}
	
	public float getFloatFieldValue( String fieldName ) throws SJsonParserException {
		return ((JsonFloatValue) getFieldValue( fieldName, JsonFloatValue.NAME, true )).getValue();
	}
	
}
