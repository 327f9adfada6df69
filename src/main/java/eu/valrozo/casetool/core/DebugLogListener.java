package eu.valrozo.casetool.core;

/**
 * This class is a log listener that logs information to the debug output stream.
 * Normally, this pretty unimportant information.
 */
public class DebugLogListener implements ILogListener {

	@Override
	public void logged(Severity severity, String message, Throwable e) {
		// A null severity is printed as INFO, so callers may leave it out.
		String sev = "INFO";
		if (severity != null) {
			sev = severity.toString();
		}
		System.out.println("SDE Core Registry " + sev + ": " + message);
		if (e != null) {
			System.out.println("Stack trace of the exception: ");
			// The stack trace goes to the error stream, while the message above goes to standard
			// output.
			e.printStackTrace();
		}
	}

}
