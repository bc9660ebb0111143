/*
 * Builds one newline-separated error text for the assembler. Most messages start with the line
 * number and source text of the enclosing directive. The file header set by addHeader is joined on
 * only in getError, so hasError counts real messages alone. After setAcceptErrors(false), every
 * put method builds its message and then drops it.
 */
package compiler.assembly;

import compiler.ANTLRUtils;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;

import core.AbstractGui;

import org.antlr.v4.runtime.ParserRuleContext;

public class ErrorMessageBuilder {

    private String errorMessage = "";
    private String errorHeader = "";
    private boolean acceptErrors = true;

    /**
     * Climbs parents until a DirectiveContext is found. If the root is passed without one, the
     * context first given is used instead.
     */
    private ParserRuleContext getDirectiveParent(ParserRuleContext ctx) {
        ParserRuleContext tmp = ctx;
        while(!(ctx instanceof Pepe16Parser.DirectiveContext)) {
            ctx = ctx.getParent();
            if(ctx == null) return tmp;
        }
        return ctx;
    }

    public String getErrorHeader(ParserRuleContext ctx) {
        ctx = getDirectiveParent(ctx);
        String errorLine = ANTLRUtils.getSourceFromTokenRange(ctx.getStart(), ctx.getStop());
        return "line " + ctx.getStart().getLine() + ":" + errorLine + "\n\t Error: ";
    }

    public String encaseSymbol(String symbol) {
        return "<" + symbol + ">";
    }

    public void putDuplicateDefinition(String symbol, ParserRuleContext ctx, int prev_def_line) {
        String error = getErrorHeader(ctx) + "Duplicate definition of " + encaseSymbol(symbol) + ". Previously defined in line " + prev_def_line + ".";
        addError(error);
    }

    public void putUndefinedSymbol(String symbol, ParserRuleContext ctx) {
        String error = getErrorHeader(ctx) + encaseSymbol(symbol) + " is never defined.";
        addError(error);
    }

    /**
     * Reports the signed range of an nBits field together with its unsigned hexadecimal span. For
     * nBits = 16, the bounds are -32768 and 32767, and the hex span runs from 0 to 32767 -
     * (-32768) = 65535.
     */
    public void putOutOfBounds(ParserRuleContext ctx, int nBits) {
        int higherBound = (1 << (nBits-1)) - 1;
        int lowerBound = - (1 << (nBits-1));
        String error = getErrorHeader(ctx) + "Constant out of bounds: [ " +
                lowerBound + ", " +
                higherBound + " ]" +
                " or [ " +
                AbstractGui.toHexLiteralString(0, nBits) + ", " +
                AbstractGui.toHexLiteralString(higherBound - lowerBound, nBits) +
                " ]";
        addError(error);
    }

    /**
     * Here the hex part formats the given bounds themselves, so a negative lower bound is passed
     * to the formatter as is.
     */
    public void putOutOfBounds(ParserRuleContext ctx, int lowerBound, int higherBound, int nBits) {
        String error = getErrorHeader(ctx) + "Constant out of bounds: [ " +
                lowerBound + ", " +
                higherBound + " ]" +
                " or [ " +
                AbstractGui.toHexLiteralString(lowerBound, nBits) + ", " +
                AbstractGui.toHexLiteralString(higherBound, nBits) +
                " ]";
        addError(error);
    }

    public void putOddPlaceAddress(ParserRuleContext ctx) {
        String error = getErrorHeader(ctx) + "Place Address must be even.";
        addError(error);
    }

    public void putOddOffset(ParserRuleContext ctx) {
        String error = getErrorHeader(ctx) + "Literal offset must be even.";
        addError(error);
    }

    public void putJumpToFar(ParserRuleContext ctx, int lowerBound, int higherBound) {
        String error = getErrorHeader(ctx)+
                "The target address must be within + "+
                AbstractGui.toHexLiteralString(lowerBound)+
                " backwards and "+
                AbstractGui.toHexLiteralString(higherBound)+
                " forwards.";
        addError(error);
    }

    public void putInvalidLabelName(ParserRuleContext ctx) {
        String error = getErrorHeader(ctx)+
                "Invalid label name.";
        addError(error);
    }

    /**
     * Syntax errors carry no parse context, only the line and the parser's message. The extra "\n"
     * plus the newline added by addError leaves a blank line after the message.
     */
    public void putInvalidSyntax(int line, String msg) {
        String error = "line " + line + ": " + msg + "\n";
        addError(error);
    }

    /**
     * Both block starts are always shown 16 bits wide.
     */
    public void putBlockColision(int start_a, int start_b) {
        String error = "Block Overlap at: PLACE " + AbstractGui.toHexLiteralString(start_a, 16)
                + " and PLACE " + AbstractGui.toHexLiteralString(start_b, 16) + ".";
        this.addError(error);
    }

    /**
     * When errors are not accepted, the message is dropped, so hasError stays unaffected.
     */
    private void addError(String error) {
        if(!acceptErrors) return;
        errorMessage += error + '\n';
    }

    public void addHeader(String header) {
        errorHeader = header;
    }

    public String getError() {
        return errorHeader + errorMessage;
    }




    /**
     * Only accumulated messages count; a header alone does not.
     */
    public boolean hasError() {
        return !errorMessage.equals("");
    }

    public void setAcceptErrors(boolean accept) {
        this.acceptErrors = accept;
    }
}
