package eu.valrozo.casetool.core.shell;

import java.io.File;
import java.io.IOException;

public interface ISensoriaShell {
	
	/**
	 * Executes the script from a string.
	 * 
	 * @param script
	 *            The script.
	 * @return The output of the script.
	 */
	public String executeScriptFromString(String script);
	
	/**
	 * Executes the script from a file.
	 * 
	 * @param file
	 *            The file.
	 * @return The output of the running script.
	 * @throws IOException
	 *             Thrown when the file cannot be read.
	 */
	public String executeScriptFromFile(File file) throws IOException;
	
}
