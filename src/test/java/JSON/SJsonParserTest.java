/*
 * Checks the JSON reader behind circuit files: each test writes a text to a file, parses it into a
 * JsonObjectValue and asks for typed fields. The first test reads strings, ints, booleans, a
 * nested array and object, and the default given for an absent optional field. The second checks
 * the exceptions thrown for required fields that are absent or of another type, and that their
 * messages start with a source line. start must run before read, since the parser needs the
 * running simulator.
 */
package JSON;

import static org.junit.jupiter.api.Assertions.*;

import appGui.TestSimulator;

import exceptions.SJsonParserException;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Circuit files are JSON read by SJsonParser into JsonObjectValue / JsonArrayValue. */
class SJsonParserTest {

    /**
     * Runs once for the class, before any test calls read.
     */
    @BeforeAll
    static void start() {
        // a parser error names the simulator version, which the running application gives
        TestSimulator.gui();
    }

    /**
     * Parses the whole text as one object; the parser is closed in finally, so its file is
     * released whether parsing succeeds or throws.
     */
    private static JsonObjectValue read(String text) throws Exception {
        File file = TestSimulator.file("parsed.cir", text);
        SJsonParser parser = new SJsonParser(file);
        try {
            return new JsonObjectValue(parser);
        } finally {
            parser.close();
        }
    }

    @Test
    void readsACircuitWithItsFieldsAndValues() throws Exception {
        JsonObjectValue circuit = read("{\n"
                + "  \"savedWithSimulatorVersion\" : \"2.1.2\",\n"
                + "  \"zoomScale\" : 150,\n"
                + "  \"gridVisible\" : false,\n"
                + "  \"modules\" : [ {\n"
                + "    \"className\" : \"ModuleLeds\",\n"
                + "    \"numberOfBits\" : 4,\n"
                + "    \"inPin\" : { \"name\" : \"IN\", \"pinFixedStatus\" : \"1\" }\n"
                + "  } ]\n"
                + "}\n");

        assertEquals("2.1.2", circuit.getStringFieldValue("savedWithSimulatorVersion"));
        assertEquals(150, circuit.getIntFieldValue("zoomScale", 100));
        assertFalse(circuit.getBooleanFieldValue("gridVisible", true));
        assertEquals(7, circuit.getIntFieldValue("missing", 7), "an absent optional field gives its default");

        JsonArrayValue modules = circuit.getArrayFieldValue("modules");
        assertEquals(1, modules.getSize());
        JsonObjectValue leds = modules.getObjectItemValue(0);
        assertEquals("ModuleLeds", leds.getStringFieldValue("className"));
        assertEquals(4, leds.getIntFieldValue("numberOfBits", 1));
        // The fixed status is read as a string field, so "1" stays the string "1" and is not a
        // number.
        assertEquals("1", leds.getObjectFieldValue("inPin").getStringFieldValue("pinFixedStatus"));
    }

    @Test
    void aMissingOrMistypedFieldIsReportedWithItsLine() throws Exception {
        JsonObjectValue circuit = read("{\n"
                + "  \"modules\" : [ {\n"
                + "    \"numberOfBits\" : \"four\", \"soundVolume\" : 100, \"name\" : null\n"
                + "  }, { } ]\n"
                + "}\n");
        JsonObjectValue module = circuit.getArrayFieldValue("modules").getObjectItemValue(0);

        SJsonParserException missing = assertThrows(SJsonParserException.class, () -> module.getStringFieldValue("className"));
        assertTrue(missing.getMessage().startsWith("Line 4: "), missing.getMessage());
        assertTrue(missing.getMessage().contains("\"className\""), missing.getMessage());

        SJsonParserException mistyped = assertThrows(SJsonParserException.class, () -> module.getIntFieldValue("numberOfBits", 1));
        assertTrue(mistyped.getMessage().startsWith("Line 3: "), mistyped.getMessage());
        // 100 has no decimal point, so asking for it as a float throws instead of converting it.
        assertThrows(SJsonParserException.class, () -> module.getFloatFieldValue("soundVolume", 1f), "a whole number is no float");
        // A JSON null in a string field gives a Java null, not an exception.
        assertNull(module.getStringFieldValue("name"), "a string may be set to null");

        JsonObjectValue empty = circuit.getArrayFieldValue("modules").getObjectItemValue(1);
        assertThrows(SJsonParserException.class, () -> empty.getStringFieldValue("className"), "an empty object lacks it too");
    }
}
