/*
 * Abstract value with a protected abort flag, false until abortParsing sets it.
 */
package JSON;

public abstract class JsonParserStructuredValue extends JsonParserValue {

	protected boolean abort = false;
	
	public JsonParserStructuredValue(SJsonParser jParser) {
		super(jParser);
	}

	public void abortParsing() {
		abort = true;
	}
}
