/*
 * Compiles C source into a program by parsing it with ANTLR, building an AST, type-checking it,
 * writing assembly text into memory and passing that text to the Pepe16 assembler. Syntax errors
 * are gathered by an inner listener into a field shared with parsingFile, and parsing stops before
 * AST building if any were recorded. Any CompilationError is shown in a dialog and turns the
 * result into null.
 */
package compiler.c;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.assembly.pepe16.Pepe16Assembler;
import compiler.c.antlr4.CLexer;
import compiler.c.antlr4.CParser;
import compiler.c.ast.Node;

import core.AbstractGui;
import core.ModuleProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTree;

public class CCompiler implements ICompiler {

	Pepe16Assembler assembler;

	public CCompiler(Pepe16Assembler assembler) {
		this.assembler = assembler;
	}

	@Override
	public SourceLanguages getCompilerLanguage() {
		return SourceLanguages.C_LANGUAGE;
	}

	/**
	 * Written by ErrorListener and read by parsingFile; cleared at the start of each call so
	 * errors from an earlier file are not reported again.
	 */
	String syntaxErrors = "";

	private class ErrorListener extends BaseErrorListener {
		@Override
		public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
				int charPositionInLine, String msg, RecognitionException e) {
			// Each error adds one line such as "3: mismatched input", so every error in a file is
			// reported together.
			syntaxErrors += line + ": " + msg + "\n";
		}
	}

	@Override
	public CompiledProgram parsingFile(String fileName, InputStream stream,
			ModuleProcessor moduleProcessor, CompiledProgram currentProgram) throws IOException {

		syntaxErrors = "";
		try {
			CharStream cs = CharStreams.fromStream(stream,
					Charset.forName(currentProgram.getSourceTextEncoding()));

			System.out.println("Parsing " + fileName);
			CLexer lexer = new CLexer(cs);
			CommonTokenStream tokens = new CommonTokenStream(lexer);
			CParser parser = new CParser(tokens);
			// Removing the default listeners sends errors only to the collector instead of also
			// printing them.
			parser.removeErrorListeners();
			parser.addErrorListener(new ErrorListener());
			ParseTree parsed = parser.compilationUnit();

			if (!syntaxErrors.equals("")) {
				throw new CompilationError(syntaxErrors, null);
			}

			ASTBuilder astBuilder = new ASTBuilder();
			Node astRoot = astBuilder.visit(parsed);

			// A null root is reported as an empty program.
			if (astRoot == null) {
				throw new CompilationError("Program is empty", null);
			}

			System.out.println("Type Checking");
			TypeChecker typeChecker = new TypeChecker();
			typeChecker.visit(astRoot);

			ByteArrayOutputStream compiled = new ByteArrayOutputStream();
			System.out.println("Compiling");
			AsmWriter writer = new AsmWriter(compiled);
			writer.visit(astRoot);

			System.out.println("Assembling");
			assembler.fixJumpTooFar(true);
			// The generated assembly bytes are read back as a new stream, and the assembler's
			// result becomes this method's result.
			return assembler.parseFile(fileName, new ByteArrayInputStream(compiled.toByteArray()),
					moduleProcessor, currentProgram);

		} catch (CompilationError e) {
			// Null is returned after the dialog; an IOException from reading the stream is not
			// caught here.
			AbstractGui.showErrorMessage(e.getErrorMessage(), "Compilation Error");
			return null;
		}
	}
}
