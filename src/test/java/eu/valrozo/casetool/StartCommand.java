package eu.valrozo.casetool;

import eu.valrozo.casetool.launcher.Launcher;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the start command of the README in its own JVM, as a user does: the launcher with
 * target/lib on the class path, the given storage folder and typed input; returns what it
 * printed, standard error included.
 */
public class StartCommand {

	public static String run(File storage, String input, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dcasetool.storage=" + storage.getAbsolutePath()));
		for (String arg : args) {
			if (arg.startsWith("-D")) {
				command.add(arg);
			}
		}
		command.addAll(Arrays.asList("-cp",
				String.join(File.pathSeparator, "target/classes", "target/lib/org.eclipse.osgi.jar",
						"target/lib/rhino.jar", "target/lib/rhino-engine.jar"),
				Launcher.class.getName()));
		for (String arg : args) {
			if (!arg.startsWith("-D")) {
				command.add(arg);
			}
		}
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!process.waitFor(120, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		return output;
	}
}
