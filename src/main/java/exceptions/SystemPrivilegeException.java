package exceptions;

/**
 * Exception thrown when the processor, in the user mode, tries to execute a
 * privileged operation
 * 
 */
public class SystemPrivilegeException extends SException {

}
