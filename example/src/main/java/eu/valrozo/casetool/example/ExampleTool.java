package eu.valrozo.casetool.example;

import eu.valrozo.casetool.core.SensoriaCore;
import eu.valrozo.casetool.core.ext.ISensoriaConfigurableTool;
import eu.valrozo.casetool.core.ext.ISensoriaInstallableTool;
import eu.valrozo.casetool.core.ext.ISensoriaModelHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The short example of a tool contributed by another plug-in: its plugin.xml binds two functions,
 * a property, an option and the category Examples/Demo. The tool is configurable, handles
 * {@link Note}s on the blackboard and says through the core's log when it is installed and
 * uninstalled.
 */
public class ExampleTool implements ISensoriaConfigurableTool, ISensoriaModelHandler, ISensoriaInstallableTool {

	/**
	 * The option values by name, pushed in by the core.
	 */
	private Map<String, String> fOptions = new HashMap<String, String>();

	/**
	 * Greets someone with the word of the option "greeting".
	 * 
	 * @param name who is greeted
	 * @return the greeting
	 */
	public String greet(String name) {
		return fOptions.get("greeting") + ", " + name + "!";
	}

	/**
	 * Makes a note that can be posted to the blackboard.
	 * 
	 * @param title the note's title
	 * @param text the note's text
	 * @return the new note
	 */
	public Note makeNote(String title, String text) {
		return new Note(title, text);
	}

	@Override
	public void setOption(String name, String value) {
		fOptions.put(name, value);
	}

	@Override
	public String getOption(String key) {
		// An option that was never set gives null.
		return fOptions.get(key);
	}

	@Override
	public List<Class<?>> getHandledModelObjectClasses() {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		classes.add(Note.class);
		return classes;
	}

	@Override
	public String getLabel(Object object) {
		return "Note: " + ((Note) object).getTitle();
	}

	@Override
	public String getContent(Object object) {
		return ((Note) object).getText();
	}

	@Override
	public boolean openInUI(Object modelObject) {
		// There is no UI: opening a note shows it in the log.
		SensoriaCore.logInfo("Example tool opens " + getLabel(modelObject) + ": " + getContent(modelObject));
		return true;
	}

	@Override
	public void install() {
		SensoriaCore.logInfo("Example tool installed");
	}

	@Override
	public void uninstall() {
		SensoriaCore.logInfo("Example tool uninstalled");
	}
}
