package eu.valrozo.casetool.core.shell;

public interface IShellUI {
	
	/**
	 * Writes text to the shell.
	 * 
	 * @param text
	 *            The text to write.
	 */
	public void write(String text);
	
	/**
	 * Writes text to the shell.
	 * 
	 * @param text
	 *            The text to write.
	 * @param mode
	 *            The writing mode in which the text is written (normal, output,
	 *            error)
	 */
	public void write(String text, Mode mode);
	
	/**
	 * Writes the text for the user, i.e. as the user's current input.
	 * 
	 * @param text
	 *            The text to write.
	 */
	public void writeForUser(String text);
	
	/**
	 * The writing mode.
	 */
	public static enum Mode {
		NORMAL, OUTPUT, ERROR
	}
	
}
