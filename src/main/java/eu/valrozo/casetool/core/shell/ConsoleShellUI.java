package eu.valrozo.casetool.core.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A console view of the {@link SensoriaShell}: each typed line goes to the shell, and what the
 * shell writes goes to standard output, errors to standard error.
 * <p>
 * A line ending in a tab asks for syntax completion; each further tab asks for the next
 * candidate.
 * </p>
 */
public class ConsoleShellUI implements IShellUI {

	/**
	 * Runs a shell on the console until the input ends.
	 * 
	 * @param in
	 *            The input the user types.
	 * @param scriptPath
	 *            A script file to run as a whole first, or <code>null</code>.
	 * @throws IOException
	 *             Thrown when the input cannot be read.
	 */
	public static void run(InputStream in, String scriptPath) throws IOException {
		ConsoleShellUI ui = new ConsoleShellUI();
		SensoriaShell shell = new SensoriaShell(ui);
		if (scriptPath != null) {
			try {
				shell.handleCompleteScript(new String(Files.readAllBytes(Paths.get(scriptPath))));
			} catch (IOException e) {
				ui.write("\nCould not read the script " + scriptPath + ": " + e, Mode.ERROR);
			}
		}
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = reader.readLine()) != null) {
			int tabs = 0;
			while (line.endsWith("\t")) {
				line = line.substring(0, line.length() - 1);
				tabs++;
			}
			if (tabs > 0) {
				shell.handleSyntaxCompletion(line, tabs - 1);
			} else {
				shell.handleUserInput(line);
			}
		}
		ui.write("\n");
	}
	
	@Override
	public void write(String text) {
		write(text, Mode.NORMAL);
	}
	
	@Override
	public void write(String text, Mode mode) {
		if (mode == Mode.ERROR) {
			System.err.print(text);
			System.err.flush();
		} else {
			System.out.print(text);
			System.out.flush();
		}
	}
	
	@Override
	public void writeForUser(String text) {
		write(text);
	}
	
}
