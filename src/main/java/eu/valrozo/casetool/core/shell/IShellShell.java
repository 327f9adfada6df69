package eu.valrozo.casetool.core.shell;

import java.util.List;

public interface IShellShell {
	
	/**
	 * Handles user input.
	 * 
	 * @param input
	 *            The user input.
	 */
	public void handleUserInput(String input);
	
	/**
	 * Is called, if the user has selected some text, and wants to execute it
	 * as a complete script.
	 * 
	 * @param marked
	 *            The text that has been marked by the user.
	 */
	public void handleCompleteScript(String marked);
	
	/**
	 * Is called if the user requests syntax completion.
	 * 
	 * @param tabbed
	 *            The text the user has typed.
	 * 
	 * @param number
	 *            The number of completion invocations.
	 */
	public void handleSyntaxCompletion(String tabbed, int number);
	
	/**
	 * Retrieves the history of the shell.
	 * 
	 * @return The list of all executed commands.
	 */
	public List<String> getHistory();
	
}
