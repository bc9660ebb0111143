/*
 * Holds one float that the parser reads during construction, after the superclass records the
 * start line, and reports its type as FLOAT.
 */
package JSON;

import java.io.IOException;

public class JsonFloatValue extends JsonParserValue {

	public static final String NAME = "FLOAT";
	
	float value;
	
	public JsonFloatValue(SJsonParser jParser) throws IOException {
		super(jParser);

		value = jParser.readFloatValue();
	}

	@Override
	public String getTypeName() {
		return NAME;
	}
	
	public float getValue() {
		return value;
	}
}
