package compiler.assembly.pepe16;

import compiler.assembly.ErrorMessageBuilder;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;
import compiler.assembly.pepe8.antlr4.Pepe8Parser;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

/**
 * Passes the syntax errors of the PEPE-16 (and PEPE-8) parser to an error message builder.
 */
public class Pepe16ErrorListener extends BaseErrorListener {

    private final ErrorMessageBuilder errorBuilder;

    public Pepe16ErrorListener(ErrorMessageBuilder errorBuilder) {
        this.errorBuilder = errorBuilder;
    }

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
            int charPositionInLine, String msg, RecognitionException e) {
        errorBuilder.putInvalidSyntax(statementLine(recognizer, offendingSymbol, line), msg);
    }

    /**
     * Newlines are not tokens, so a statement that lacks its last operand is only found
     * wrong at the first token of the next line. The error then belongs to the line of
     * the token before it.
     */
    private static int statementLine(Recognizer<?, ?> recognizer, Object offendingSymbol, int line) {
        if (!(recognizer instanceof Parser) || !(offendingSymbol instanceof Token))
            return line;

        Parser parser = (Parser) recognizer;
        Token offending = (Token) offendingSymbol;
        int index = offending.getTokenIndex();

        for (ParserRuleContext ctx = parser.getContext(); ctx != null; ctx = ctx.getParent()) {
            if (ctx instanceof Pepe16Parser.DirectiveContext || ctx instanceof Pepe16Parser.LabelContext
                    || ctx instanceof Pepe16Parser.Place_statementContext
                    || ctx instanceof Pepe16Parser.Equ_statementContext
                    || ctx instanceof Pepe8Parser.DirectiveContext || ctx instanceof Pepe8Parser.LabelContext) {
                Token start = ctx.getStart();
                if (start == null || index <= 0 || start.getTokenIndex() >= index)
                    return line;
                return Math.min(line, parser.getInputStream().get(index - 1).getLine());
            }
        }
        return line;
    }
}
