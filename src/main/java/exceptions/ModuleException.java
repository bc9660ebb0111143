package exceptions;

/**
 * Exception thrown when a module cannot be loaded from the configuration file
 * 
 */
public class ModuleException extends SException {

	private static String defaultError = "Erro a carregar Modulo " +
			"do ficheiro de configuracao. ";

	public ModuleException(String error) {
		super(defaultError + error);
	}
}
