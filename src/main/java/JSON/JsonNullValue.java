/*
 * Skips the current null token without storing anything and reports its type name as UNDEFINED.
 */
package JSON;

import java.io.IOException;

public class JsonNullValue extends JsonParserValue{

	public static final String NAME = "UNDEFINED";
	
	public JsonNullValue(SJsonParser jParser) throws IOException{
		super(jParser);

		jParser.consumeToken();
	}

	@Override
	public String getTypeName() {
		return NAME;
	}
	
}
