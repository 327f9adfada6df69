package eu.valrozo.casetool.core;

import java.util.EventListener;

/**
 * Simple listener for logging events. This is used by the core registry to log information
 * that is happening in the core registry.
 */
public interface ILogListener extends EventListener {
	
	/**
	 * Log severities
	 */
	public static enum Severity {
		/**
		 * The constants run from least to most severe. DebugLogListener prints the constant name
		 * as the severity label.
		 */
		INFO,
		WARNING,
		ERROR
	}
	
	/**
	 * This is called when the core registry wants to log an exception.
	 * 
	 * @param severity The severity to log with.
	 * @param message The log message
	 * @param e Optionally an exception that occurred. Since the runtime environment (OSGI) and most plugins catch
	 * 			the exception already, we cannot assume to log an exception here.
	 */
	public void logged(Severity severity, String message, Throwable e);
	
}
