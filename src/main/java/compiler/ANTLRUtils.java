package compiler;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;

/**
 * Helpers for the parse trees of the ANTLR-generated parsers.
 */
public final class ANTLRUtils {

    private ANTLRUtils() {
    }

    /**
     * Gets the source text between two tokens, as written (whitespace, newlines and
     * comments included).
     *
     * @param start the first token
     * @param stop the last token
     * @return the text from the first character of start to the last character of stop,
     *         or "" when there is no such range (an empty rule)
     */
    public static String getSourceFromTokenRange(Token start, Token stop) {
        if (start == null || stop == null)
            return "";

        int first = start.getStartIndex();
        int last = stop.getStopIndex();
        CharStream input = start.getInputStream();

        if (input == null || first < 0 || last < first)
            return "";

        return input.getText(Interval.of(first, last));
    }
}
