/*
 * Reads the parser's current token as an int, advancing past it; reports the same NUMBER type name
 * as floats.
 */
package JSON;

import java.io.IOException;

public class JsonIntValue extends JsonParserValue{
	
	public static final String NAME = "NUMBER";
	
	int 		value;
	
	public JsonIntValue(SJsonParser jParser) throws IOException{
		super(jParser);

		value = jParser.readIntValue();
	}

	@Override
	public String getTypeName() {
		return NAME;
	}
	
	public int getValue() {
		return value;
	}
}
