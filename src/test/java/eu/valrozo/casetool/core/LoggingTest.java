/*
 * Checks that messages logged through the core's static helpers reach registered log listeners
 * with their severity and cause, and that logging an error sets the core's error flag. A second
 * test starts the program twice in the same storage directory, feeding it script text. With the
 * debug system property set, info lines are printed to the output. Without it, they land in the
 * .log files of that directory instead.
 */
package eu.valrozo.casetool.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import eu.valrozo.casetool.FrameworkRunner;
import eu.valrozo.casetool.StartCommand;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The core's log, its listeners, the framework log and the debug switch.
 */
@RunWith(FrameworkRunner.class)
public class LoggingTest {

	@Test
	public void listenersReceiveSeverityMessageAndCause() {
		List<String> heard = new ArrayList<String>();
		// Each call is recorded as "severity message cause", so a null cause shows up as the text
		// "null".
		ILogListener listener = (severity, message, e) -> heard.add(severity + " " + message + " " + e);
		Exception cause = new Exception("boom");
		SensoriaCore.getDefault().addLogListener(listener);
		try {
			SensoriaCore.logInfo("test info");
			SensoriaCore.logWarning("test warning");
			SensoriaCore.logError(cause, "test error");
			// The one-argument form has no message of its own, so the expected entry takes "boom"
			// from the exception's message.
			SensoriaCore.logError(cause);
		} finally {
			// Removed in finally so that a failing log call does not leave this listener attached
			// to the shared default core.
			SensoriaCore.getDefault().removeLogListener(listener);
		}
		assertEquals(Arrays.asList("INFO test info null", "WARNING test warning null", "ERROR test error " + cause,
				"ERROR boom " + cause), heard);
		// Any logError call sets the flag, and it is not reset afterwards.
		assertTrue(SensoriaCore.getDefault().isHasError());
	}

	@Test
	public void debugPropertyPrintsLogLinesElseTheyGoToTheLogFile() throws Exception {
		// Script text loads the registry class through the class loader of the shell's sCore
		// object, then calls its methods by reflection.
		String registry = "var reg = sCore.getClass().getClassLoader().loadClass('"
				+ SensoriaCoreRegistry.class.getName() + "')\n";
		String typed = registry + "reg.getMethod('logInfo', java.lang.String).invoke(null, 'test debug line')\n"
				+ "print('after ' + reg.getMethod('getInstance').invoke(null).isHasError())\n";
		File storage = Files.createTempDirectory("casetool-debug").toFile();
		String output = StartCommand.run(storage, typed, "-D" + ISensoriaCoreRegistry.SENSORIA_DEBUG + "=true");
		assertTrue(output, output.contains("SDE Core Registry INFO: test debug line"));
		assertTrue(output, output.contains("after true"));

		// Same storage, no debug property.
		output = StartCommand.run(storage, registry
				+ "reg.getMethod('logInfo', java.lang.String).invoke(null, 'test quiet line')\n");
		assertTrue(output, !output.contains("test quiet line"));
		String logs = "";
		// Every .log file in the storage directory is joined, because the test does not know the
		// log file's name.
		for (File log : storage.listFiles((dir, name) -> name.endsWith(".log"))) {
			logs += Files.readString(log.toPath());
		}
		assertTrue(logs, logs.contains("!ENTRY eu.valrozo.casetool.core 1 0"));
		assertTrue(logs, logs.contains("!MESSAGE test quiet line"));
	}
}
