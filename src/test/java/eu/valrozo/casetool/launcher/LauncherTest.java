/*
 * Starts the shell once with a start-up script and a few typed lines, then checks the captured
 * output for the banner, the script's success, a variable the script set, a newly added local
 * core, an error for an unknown name, and tab completion.
 */
package eu.valrozo.casetool.launcher;

import static org.junit.Assert.assertTrue;

import eu.valrozo.casetool.StartCommand;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The start command: Equinox with the bundles, the shell on the terminal, a script file run first.
 */
public class LauncherTest {

	@Test
	public void startCommandRunsScriptAndTypedLines() throws Exception {
		File storage = Files.createTempDirectory("casetool-start").toFile();
		// The script defines greeting before any typed line runs, so typing greeting prints its
		// value.
		File script = File.createTempFile("start", ".js");
		Files.writeString(script.toPath(), "var greeting = 'hello from ' + sCore.findToolById('SensoriaCoreTool').getId();\n");

		// The tab after "sCore.fin" asks for completion; the output must then show a candidate
		// starting with sCore.findTool.
		String output = StartCommand.run(storage, "greeting\ncReg.addLocalCore('second')\ncReg.findCoreByName('second') != null\n"
				+ "nosuch()\nsCore.fin\t\n", script.getPath());
		assertTrue(output, output.contains("Welcome to the SDE Scripting Shell"));
		assertTrue(output, output.contains("Script successfully executed."));
		assertTrue(output, output.contains("\nhello from SensoriaCoreTool\nSDE>"));
		assertTrue(output, output.contains("\ntrue\nSDE>"));
		assertTrue(output, output.contains("\"nosuch\" is not defined"));
		assertTrue(output, output.contains("sCore.findTool"));
	}
}
