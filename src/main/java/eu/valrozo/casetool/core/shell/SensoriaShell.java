package eu.valrozo.casetool.core.shell;

import eu.valrozo.casetool.core.SensoriaCore;
import eu.valrozo.casetool.core.SensoriaCoreRegistry;
import eu.valrozo.casetool.core.services.SensoriaCoreRegistryService;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * The SensoriaShell allows users to issue scripts. It can also reference the
 * core registry and the local core. If a script fails, the error message is
 * written to the shell.
 * 
 */
public class SensoriaShell implements IShellShell {

	/**
	 * Defined once by the constructor so scripts can call help(). It returns an empty string
	 * rather than nothing, so handleUserInput echoes a blank line instead of "null".
	 */
	private static final String sfHelpFunction = "function help() { "
			+ "  print('Welcome to the SDE Shell.            ');"
			+ "  print('');"
			+ "  print('To retrieve a tool:      ');  "
			+ " print('------------------------------------------');"
			+ "  print('Use object sCore (the SDE Core):    ');"
			+ "  print('> sCore.findToolById(String toolId): Returns the tool, if found.    ');"
			+ "  print('> sCore.findToolByName(String toolName): Returns the tool, if found.    ');"
			+ "  print('');" + "  print('Once a tool is loaded:');  "
			+ " print('------------------------------------------');"
			+ "  print('Use the tool object [tool] (The tool itself)');"
			+ "  print('> [tool].getFunctions(): Returns list of all functions');"
			+ "  print('> [tool].getServiceInterface(): Returns the actual service object   ');"
			+ "  print('');"
			+ "  print('On a service object, you may directly invoke any of the functions');  "
			+ " print('the tool provides.');  " + " print('');"
			+ "  print('To use the blackboard:');"
			+ "  print('------------------------------------------');"
			+ "  print('Use object sCore (the SDE Core):    ');"
			+ "  print('> sCore.postToBoard(Object object): Posts an object to the board.    ');"
			+ "  print('> sCore.retrieveFromBoardByToolId(String toolId): Returns a list of objects posted by this tool.    ');"
			+ "  print('');"
			+ "  print('Note: Syntax Completion (TAB) is available.'); return(\"\"); }";
	
	/**
	 * The scripting engine.
	 */
	private ScriptEngine fEngine;
	
	/**
	 * The shell UI view.
	 */
	private IShellUI fShellUI;
	
	/**
	 * The history of all entered commands.
	 */
	private List<String> fHistory;
	
	/**
	 * Constructs a new SensoriaShell that shows the user greeting.
	 * 
	 * @param shellView
	 *            The shell UI view.
	 */
	public SensoriaShell(IShellUI shellView) {
		this(shellView, true);
	}
	
	/**
	 * Constructs a new SensoriaShell.
	 * 
	 * @param shellView
	 *            The shell UI view.
	 * @param showUserGreeting
	 *            True, if the user greeting should be shown, otherwise false.
	 */
	public SensoriaShell(IShellUI shellView, boolean showUserGreeting) {
		fShellUI = shellView;
		fHistory = new ArrayList<String>();
		
		// Create an instance of the JavaScript engine.
		final ScriptEngineManager manager = new ScriptEngineManager();
		// The JavaScript engine registers under "JavaScript"; it defines print, not println.
		fEngine = manager.getEngineByName("JavaScript");
		
		// Add bindings for the core registry and the local core.
		Bindings bindings = fEngine.createBindings();
		final SensoriaCoreRegistryService cReg = new SensoriaCoreRegistryService(
				SensoriaCoreRegistry.getInstance());
		
		// Scripts reach the registry as cReg and the local core as sCore. Syntax completion
		// without a dot offers these binding names.
		bindings.put("cReg", cReg);
		bindings.put("sCore", cReg.findCoreByName(SensoriaCoreRegistry.LOCAL_CORE_ID));
		
		// Replaces the engine-scope bindings. This must happen before help is evaluated so that
		// scripts run against this scope.
		fEngine.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
		
		// Use a customized output writer that notifies the UI whenever anything
		// is written to standard output or error.
		Writer w = new ShellWriter();
		// Output and error share one ShellWriter, so both reach the UI as normal text. Auto-flush
		// pushes each print through at once.
		fEngine.getContext().setWriter(new PrintWriter(w, true));
		fEngine.getContext().setErrorWriter(new PrintWriter(w, true));
		
		// Define a JavaScript function that carries a nice user guide for the
		// shell.
		try {
			fEngine.eval(sfHelpFunction);
		} catch (ScriptException e1) {
			SensoriaCore.logError(e1, "An internal problem occured: "
					+ "The help function of the SDE Shell could not be executed.");
		}
		
		if (showUserGreeting) {
			
			// Send greeting
			shellView.write("Welcome to the SDE Scripting Shell\n",
					IShellUI.Mode.OUTPUT);
			shellView.write("Please type help() for more information.",
					IShellUI.Mode.OUTPUT);
			// The prompt is written only with the greeting. Without the greeting, the view shows
			// no prompt until the first input.
			outputPrompt();
		}
		
	}
	
	@Override
	public void handleUserInput(String text) {
		fShellUI.write("\n");
		// Empty input is neither evaluated nor recorded, but a fresh prompt is still written.
		if (!text.isEmpty()) {
			try {
				Object o = fEngine.eval(text);
				fShellUI.write(o == null ? "null" : o.toString());
			} catch (ScriptException e) {
				fShellUI.write(e.getMessage(), IShellUI.Mode.ERROR);
			}
			
			// Failed commands are recorded as well, since this runs after the catch.
			fHistory.add(text);
		}
		outputPrompt();
		
	}
	
	@Override
	public void handleCompleteScript(String script) {
		try {
			fShellUI.write("\n");
			// Unlike handleUserInput, the script is not added to the history and no prompt
			// follows.
			fEngine.eval(script);
			
			fShellUI.write("\nScript successfully executed.");
		} catch (ScriptException e) {
			fShellUI.write("Script execution unsuccessfull: " + e.getMessage(),
					IShellUI.Mode.ERROR);
		}
	}
	
	@Override
	public void handleSyntaxCompletion(String command, int tabCount) {
		
		// Select the beginning of the command
		int last = getLast(command, ' ', '=', '(', ')', '+', '-', '*', '/', '>',
				'<', '~', ']', '[', '%', '&') + 1;
		if (last == -1)
			last = 0;
		// The completion target is the text after the last operator or space. For example, "x =
		// sCore.fin" gives last 4 and partialCommand "sCore.fin".
		final String partialCommand = command.substring(last);
		
		int dotFound = partialCommand.lastIndexOf(".");
		boolean complete = false;
		if (dotFound == -1) {
			// Retrieve all bindings
			final Bindings bindings = fEngine
					.getBindings(ScriptContext.ENGINE_SCOPE);
			Set<String> namesOfBindings = bindings.keySet();
			
			// Check, if the latest word matches a binding...
			
			int no = 0;
			for (final String currentName : namesOfBindings) {
				// The counter advances on every matching name. A match is taken only once
				// tabCount matches have been passed.
				if (currentName.startsWith(partialCommand) && no++ >= tabCount) {
					complete(last, command, currentName);
					// Only the first match is regarded
					complete = true;
					
					break;
				}
			}
			
		} else {
			String beforeDot = partialCommand.substring(0, dotFound);
			
			// Completion works for one dot only. "a.b.c" has a dotted prefix, so no completion is
			// attempted.
			if (beforeDot.indexOf(".") == -1) {
				
				String afterDot = partialCommand.substring(dotFound + 1);
				
				Object selectedObject = fEngine.getBindings(
						ScriptContext.ENGINE_SCOPE).get(beforeDot);
				
				if (selectedObject != null) {
					// Candidates are all public methods, inherited ones included, in
					// Class.getMethods order.
					Method[] methods = selectedObject.getClass().getMethods();
					
					int no = 0;
					for (int i = 0; i < methods.length; i++) {
						if (methods[i].getName().startsWith(afterDot)
								&& no++ >= tabCount) {
							// For "x = sCore.fin", fromWhere is 4 + 5 + 1 = 10, so the input
							// becomes "x = sCore." followed by the method name.
							complete(last + dotFound + 1, command,
									methods[i].getName());
							// Only the first match is regarded
							complete = true;
							
							break;
						}
					}
				}
			}
		}
		
		// Without a match, the command is written back as it was.
		if (!complete)
			fShellUI.writeForUser(command);
		
	}
	
	@Override
	public List<String> getHistory() {
		// This is the live list, so callers see later commands and can modify it.
		return fHistory;
	}
	
	/**
	 * Returns the index of the last occurence of any of the specified
	 * characters.
	 * 
	 * @param string
	 *            The string to process.
	 * @param chars
	 *            The characters to process.
	 * @return The highest index.
	 */
	private int getLast(String string, char... chars) {
		// Starts at -1 so that a string containing none of the chars yields -1. For example, "a(b"
		// with '(' gives 1.
		int current = -1;
		for (int i = 0; i < chars.length; i++) {
			int cur = string.lastIndexOf(chars[i]);
			if (cur > current)
				current = cur;
		}
		return current;
	}
	
	/**
	 * Performs completion on a command.
	 * 
	 * @param fromWhere
	 *            The index where to concatenate the inferred completion.
	 * @param partial
	 *            The partial test to complete.
	 * @param inferred
	 *            The text to insert.
	 */
	private void complete(int fromWhere, String partial, String inferred) {
		// fromWhere must not exceed partial's length, or substring throws.
		String completion = partial.substring(0, fromWhere);
		completion += inferred;
		
		fShellUI.writeForUser(completion);
	}
	
	/**
	 * A UI-sensitive writer for the script engine.
	 * 
	 */
	private final class ShellWriter extends Writer {
		
		@Override
		public void close() throws IOException {
			// do nothing
		}
		
		@Override
		public void flush() throws IOException {
			// do nothing
		}
		
		@Override
		public void write(char[] cbuf, int off, int len) throws IOException {
			
			// Every chunk goes straight to the UI unbuffered, which is why flush and close have
			// nothing to do.
			fShellUI.write(new String(cbuf, off, len));
			
		}
		
	}
	
	/**
	 * Outputs a command prompt in the UI.
	 */
	private void outputPrompt() {
		fShellUI.write("\n");
		fShellUI.write("SDE>", IShellUI.Mode.OUTPUT);
	}
	
}
