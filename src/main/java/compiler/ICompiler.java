/*
 * Declares what a source-language compiler provides: it reports its language and turns an input
 * stream into a CompiledProgram. The nested enum maps each display name, "Assembly" or "C", to a
 * constant and back.
 */
package compiler;

import core.ModuleProcessor;

import java.io.IOException;
import java.io.InputStream;

public interface ICompiler {
	static final String ASSEMBLY_FILE_EXTENSION = "asm";
	static final String C_FILE_EXTENSION = "c";
	public enum SourceLanguages {
		ASSEMBLY_LANGUAGE(ASSEMBLY_LANGUAGE_NAME),	C_LANGUAGE(C_LANGUAGE_NAME);

		private String sourceLanguageName;
		private SourceLanguages(String sLanguageName) {
			sourceLanguageName = sLanguageName;
		}

		/**
		 * Matching is exact and case-sensitive, so "assembly" or an unknown name returns null, and
		 * a null argument throws NullPointerException from the string switch.
		 */
		public static SourceLanguages getSourceLanguage(String sourceLanguageName) {
			switch (sourceLanguageName) {
				case ASSEMBLY_LANGUAGE_NAME:
					return ASSEMBLY_LANGUAGE;

				case C_LANGUAGE_NAME:
					return C_LANGUAGE;

				default:
					return null;
			}
		}

		public String getSourceLanguageName() {
			return sourceLanguageName;
		}

		@Override
		public String toString() {
			return sourceLanguageName;
		}
	}
	
	static final String ASSEMBLY_LANGUAGE_NAME = "Assembly";
	static final String C_LANGUAGE_NAME = "C";

	CompiledProgram parsingFile(String fileName, InputStream file, ModuleProcessor TP, CompiledProgram previousProgram) throws IOException;
	SourceLanguages getCompilerLanguage();
}
