/*
 * Wraps a Jackson streaming parser over a file as a cursor: readers inspect the current token and
 * advance past what they consume. Mandatory lookups search forward in the current object, skipping
 * nested objects and arrays whole, and throw SJsonParserException naming the line where the search
 * began. Optional lookups test only the current token and return false or a default. readNextValue
 * builds typed value objects from the next token instead.
 */
package JSON;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import exceptions.SJsonParserException;

import java.io.File;
import java.io.IOException;

public class SJsonParser {

	private JsonParser jParser;

	public SJsonParser(File file) throws IOException {
		JsonFactory jfactory = new JsonFactory();

		jParser = jfactory.createParser(file);
		// Moves onto the first token; before this the current token is null, which
		// advanceUntilToken would treat as end of stream.
		jParser.nextToken();
	}

	/**
	 * Advances until the current token is expectedToken (for FIELD_NAME, also named
	 * expectedFieldName) and leaves it unconsumed; with mandatory false it returns false at once
	 * unless the current token already matches. Example, searching b in {"a":{"x":1},"b":2}: name
	 * a is stepped over, the nested object is skipped by consumeDummyObject, then name b matches
	 * and true is returned.
	 */
	private boolean advanceUntilToken(JsonToken expectedToken, String expectedFieldName, boolean mandatory) throws IOException, SJsonParserException {
		// Captured before scanning so errors report where the search started, not where it failed.
		int expectedInLine = getLineNumber();

		while (	   jParser.currentToken() != expectedToken 
				|| (expectedToken == JsonToken.FIELD_NAME && expectedFieldName.equals(jParser.currentName()) == false) 
			  ) {
			if( ! mandatory ) {
				return false;
			}

			// Jackson reports a null current token once the input is exhausted.
			if (jParser.currentToken() == null) {
				if (expectedToken == JsonToken.FIELD_NAME) {
					throw new SJsonParserException(this, "End of JSON stream reached without finding the field \"" + expectedFieldName + "\", expected in line " + expectedInLine);
				} else {
					throw new SJsonParserException(this, "End of JSON stream reached without finding the token \"" + expectedToken + "\", expected in line " + expectedInLine);
				}
			}

			// Nested containers are skipped in one step so their inner field names cannot match.
			if(isStartObject()) {
				consumeDummyObject();
			} else if(isStartArray()) {
				consumeDummyArray();
			} else if(isEndObject() || isEndArray()) { 
				// End of the current context reached: skip the end token and give up
				jParser.nextToken();
				// The enclosing container's closing token is consumed before returning false; the
				// mandatory callers then throw.
				return false;
			} else {
				jParser.nextToken();
			}
		}

		return true;
	}
	
	/**
	 * Finds expectedToken as advanceUntilToken does and steps past it; false is returned only when
	 * not mandatory, since a mandatory miss throws.
	 */
	public boolean consumeToken(JsonToken expectedToken, boolean mandatory) throws IOException, SJsonParserException {
		int expectedInLine = getLineNumber();
		
		boolean found = advanceUntilToken(expectedToken, null, mandatory);
		if( found ) {
			jParser.nextToken();
		} else if( mandatory ) {
			throw new SJsonParserException(this, "The token \"" + expectedToken + "\", expected in line " + expectedInLine + ", was not found in the current object context");
		}
		
		return found;
	}
	
	/**
	 * Unchecked single-step advance, used by JsonNullValue to skip its token.
	 */
	public void consumeToken() throws IOException{
		jParser.nextToken();
	}

	
	/*
	 * Objects:
	 */
	
	public boolean isStartObject(){
		return jParser.currentToken() == JsonToken.START_OBJECT;
	}

	public boolean isEndObject(){
		return jParser.currentToken() == JsonToken.END_OBJECT;
	}
	
	/**
	 * Matches the field name, then the START_OBJECT after it; returns false only if the field name
	 * is not found.
	 */
	public boolean consumeObjectHeader(String expectedFieldName, boolean mandatory) throws IOException, SJsonParserException {
				
		if( ! consumeFieldName( expectedFieldName, mandatory) ) {
			return false;
		}
		consumeObjectHeader(mandatory);
		return true;
	}
	
	public void consumeObjectHeader( String expectedFieldName ) throws IOException, SJsonParserException{
		consumeObjectHeader(expectedFieldName, true);
	}

	public boolean consumeObjectHeader(boolean mandatory) throws IOException, SJsonParserException{
		return consumeToken(JsonToken.START_OBJECT, mandatory);
	}
	
	public void consumeObjectTail() throws IOException, SJsonParserException{
		consumeToken(JsonToken.END_OBJECT, true);
	}
	
	/**
	 * Skips a whole object: the tail search recurses through nested containers until the matching
	 * END_OBJECT.
	 */
	public void consumeDummyObject() throws IOException, SJsonParserException{
		consumeObjectHeader(true);
		consumeObjectTail();
	}
	
	
	/*
	 * Arrays:
	 */
	
	public boolean isStartArray(){
		return jParser.currentToken() == JsonToken.START_ARRAY;
	}

	public boolean isEndArray(){
		return jParser.currentToken() == JsonToken.END_ARRAY;
	}

	public boolean consumeArrayHeader(String expectedFieldName, boolean mandatory) throws IOException, SJsonParserException{
		if( ! consumeFieldName(expectedFieldName, mandatory)  ) {
			return false;
		}
		consumeArrayHeader(mandatory);
		return true;
	}
	
	public void consumeArrayHeader(String expectedFieldName) throws IOException, SJsonParserException{
		consumeArrayHeader(expectedFieldName, true);
	}
	
	public boolean consumeArrayHeader(boolean mandatory) throws IOException, SJsonParserException{
		return consumeToken(JsonToken.START_ARRAY, mandatory);
	}

	public void consumeArrayTail() throws IOException, SJsonParserException{
		consumeToken(JsonToken.END_ARRAY, true);
	}
	
	/**
	 * Skips a whole array the same way; scalar elements are stepped over one token at a time.
	 */
	public void consumeDummyArray() throws IOException, SJsonParserException{
		consumeArrayHeader(true);
		consumeArrayTail();
	}
	
	
	/*
	 * Fields:
	 */
	
	public boolean consumeFieldName(String expectedFieldName, boolean mandatory) throws IOException, SJsonParserException{
		int expectedInLine = getLineNumber();
		
		boolean found = advanceUntilToken(JsonToken.FIELD_NAME, expectedFieldName, mandatory);
		if( found ) {
			jParser.nextToken();
		} else if( mandatory ) {
			throw new SJsonParserException(this, "The field \"" + expectedFieldName + "\", expected in line " + expectedInLine + ", was not found in the current object context");
		}
		
		return found;
	}
	
	/**
	 * Optional form: returns defaultValue without moving unless the current token is this field's
	 * name.
	 */
	public String readStringField(String expectedFieldName, String defaultValue) throws IOException, SJsonParserException{
		if( ! consumeFieldName( expectedFieldName, false) ) {
			return defaultValue;
		}
		return readStringValue();
	}
	
	public String readStringField(String expectedFieldName) throws IOException, SJsonParserException{
		consumeFieldName( expectedFieldName, true);
		return readStringValue();
	}
	
	public int readIntField(String expectedFieldName, int defaultValue) throws IOException, SJsonParserException{
		if( ! consumeFieldName( expectedFieldName, false) ) {
			return defaultValue;
		}
		return readIntValue();
	}
	
	public int readIntField(String expectedFieldName) throws IOException, SJsonParserException{
		consumeFieldName( expectedFieldName, true);
		return readIntValue();
	}
	
	public boolean readBooleanField(String expectedFieldName, boolean defaultValue) throws IOException, SJsonParserException{
		if( ! consumeFieldName( expectedFieldName, false) ) {
			return defaultValue;
		}
		return readBooleanValue();
	}
	
	public boolean readBooleanField(String expectedFieldName) throws IOException, SJsonParserException{
		consumeFieldName( expectedFieldName, true);
		return readBooleanValue();
	}
	
	
	/*
	 * Values:
	 */
	
	public String readStringValue() throws IOException{
		String fieldvalue = jParser.getText();
		jParser.nextToken();
		return fieldvalue;
	}
	
	public int readIntValue() throws IOException{
		int fieldvalue = jParser.getIntValue();
		jParser.nextToken();
		return fieldvalue;
	}
	
	public float readFloatValue() throws IOException{
		float fieldvalue = jParser.getFloatValue();
		jParser.nextToken();
		return fieldvalue;
	}
	
	public boolean readBooleanValue() throws IOException{
		boolean fieldvalue = jParser.getBooleanValue();
		jParser.nextToken();
		return fieldvalue;	
	}

	/*
	 * Object-oriented style of reading values:
	 */
	
	public String readNextFieldName() throws IOException, SJsonParserException{
		
		// Unlike consumeFieldName this does not search: the cursor must already sit on a field
		// name, which is returned with the cursor moved onto its value.
		if( jParser.currentToken() != JsonToken.FIELD_NAME ) {
			throw new SJsonParserException( this, "Token \"" + JsonToken.FIELD_NAME + "\" expected, but token \"" + jParser.currentToken() + "\" found." );
		}
		
		String fieldName = jParser.currentName();
		jParser.nextToken();
		
		return fieldName;
	}
	
	public JsonParserValue readNextValue() throws IOException, SJsonParserException{
		
		// Dispatches on the current token; the int, float and null classes consume their token in
		// their constructors, and end tokens or field names fall to the default error.
		switch( jParser.getCurrentToken() ) {
			case START_OBJECT:
				return new JsonObjectValue(this);
			case START_ARRAY:
				return new JsonArrayValue(this);
			case VALUE_STRING:
				return new JsonStringValue(this);
			case VALUE_NUMBER_INT:
				return new JsonIntValue(this);
			case VALUE_NUMBER_FLOAT:
				return new JsonFloatValue(this);
			case VALUE_TRUE:
				return new JsonBooleanValue(this);
			case VALUE_FALSE:
				return new JsonBooleanValue(this);
			case VALUE_NULL:
				return new JsonNullValue(this);
			default:
				throw new SJsonParserException( this, "Unexpected token \"" + jParser.getCurrentToken() + "\"" );
		}
	}
	
	
	/*
	 * Additional functions:
	 */
	
	public int getLineNumber(){
		// Line of the parser's current position, used to build error messages.
		return jParser.getCurrentLocation().getLineNr();
	}
	
	public JsonToken getCurrentToken() {
		return jParser.currentToken();
	}
	
	public void close() throws IOException{
		jParser.close();
	}
}
