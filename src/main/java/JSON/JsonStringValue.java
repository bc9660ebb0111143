/*
 * Holds one JSON string, read from the parser when constructed and reported under the type name
 * STRING for type checks.
 */
package JSON;

import java.io.IOException;

public class JsonStringValue extends JsonParserValue {
	
	public static final String NAME = "STRING";
	
	String value;
	
	public JsonStringValue(SJsonParser jParser) throws IOException{
		super(jParser);
		
		value = jParser.readStringValue();
	}

	@Override
	public String getTypeName() {
		return NAME;
	}
	
	public String getValue() {
		return value;
	}
}
