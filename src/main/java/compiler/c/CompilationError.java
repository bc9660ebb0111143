/*
 * Unchecked exception carrying a compiler message, the parse context it came from, and a snippet
 * of that context's source text. The snippet is captured at construction and can be extended
 * later. getErrorMessage formats the line, column, snippet and message, and an explicit line
 * passed to the constructor overrides the context's start line.
 */
package compiler.c;

import compiler.ANTLRUtils;

import org.antlr.v4.runtime.ParserRuleContext;

public class CompilationError extends RuntimeException {
	private ParserRuleContext ctx;
	private String snippet;
	private Integer line = null;
	
	public CompilationError(String message, ParserRuleContext ctx, int line) {
		this(message, ctx);
		this.line = line;
	}
	
	public CompilationError(String message, ParserRuleContext ctx) {
		super(message);
		// With no context, no snippet is taken and getErrorMessage falls back to the bare message.
		if (ctx != null)
			snippet = ANTLRUtils.getSourceFromTokenRange(ctx.getStart(), ctx.getStop());
		this.ctx = ctx;
	}
	
	public void appendToSnippet(ParserRuleContext appCtx) {
		// Start from an empty string, so the first append does not turn the null snippet into the
		// text "null".
		if (snippet == null) {
			snippet = "";
		}
		snippet += " " + ANTLRUtils.getSourceFromTokenRange(appCtx.getStart(), appCtx.getStop());
	}
	
	public String getErrorMessage() {
		if (ctx == null)
			return getMessage();
		
		return ":" + getStartLine() + ":" + getStartChar() + ": "
			+ getSnippet() + "\n\t" + getMessage();
	}
	
	private String getSnippet() {
		return snippet;
	}
	
	public int getStartLine() {
		if (line != null)
			return line;
		return ctx.getStart().getLine();
	}
	
	public int getStartChar() {
		return ctx.getStart().getCharPositionInLine();
	}
	
	public ParserRuleContext getCtx() {
		return ctx;
	}
}
