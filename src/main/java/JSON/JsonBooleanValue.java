/*
 * Holds one JSON boolean, read from the parser at construction time and reported under the type
 * name BOOLEAN.
 */
package JSON;

import java.io.IOException;

public class JsonBooleanValue extends JsonParserValue {

	public static final String NAME = "BOOLEAN";
	
	boolean value;
	
	public JsonBooleanValue(SJsonParser jParser) throws IOException {
		super(jParser);

		value = jParser.readBooleanValue();
	}

	@Override
	public String getTypeName() {
		return NAME;
	}
	
	public boolean getValue() {
		return value;
	}
}
