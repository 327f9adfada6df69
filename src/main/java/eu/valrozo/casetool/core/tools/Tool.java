/*
 * Describes one tool as a node in the tool outline, with its name and child handling taken from
 * ToolElement. It adds an ID, a description, category paths, and lists of functions, properties
 * and options. The constructor creates these lists empty, and they grow only through the add
 * methods. The getters return the live lists, so changes made by callers show up here. The service
 * object stays null until setImplementer is called. Function.invoke and the Option constructor
 * both go through getServiceInterface, so the implementer has to be set first.
 */
package eu.valrozo.casetool.core.tools;

import eu.valrozo.casetool.core.tools.api.IFunction;
import eu.valrozo.casetool.core.tools.api.IOption;
import eu.valrozo.casetool.core.tools.api.IProperty;
import eu.valrozo.casetool.core.tools.api.ITool;

import java.util.ArrayList;
import java.util.List;

public class Tool extends ToolElement implements ITool {
	
	/**
	 * The version UID.
	 */
	private static final long serialVersionUID = 1575738149368415111L;
	
	/**
	 * The tool ID.
	 */
	private String fId;
	
	/**
	 * The description.
	 */
	private String fDescription;
	
	/**
	 * The categories.
	 */
	private List<String[]> fCategories;
	
	/**
	 * The functions that this tool provides.
	 */
	private List<IFunction> fFunctions;
	
	/**
	 * The properties set for this tool.
	 */
	private List<IProperty> fProperties;
	
	/**
	 * The options available for this tool.
	 */
	private List<IOption> fOptions;
	
	/**
	 * The service interface.
	 */
	private Object fImplementer;
	
	/**
	 * Creates a new tool.
	 */
	public Tool(String id, String name, String description) {
		super(name);
		fId = id;
		fDescription = description;
		// Creating every list here means the add methods and getters never see null.
		fCategories = new ArrayList<String[]>();
		fFunctions = new ArrayList<IFunction>();
		fProperties = new ArrayList<IProperty>();
		fOptions = new ArrayList<IOption>();
	}
	
	/**
	 * Adds a new category.
	 * 
	 * @param catName
	 *            The category name with package delimiters (e.g. "super/sub").
	 */
	public void addCategory(String catName) {
		// "super/sub" becomes {"super", "sub"}. String.split drops trailing empty parts, so
		// "super/" becomes {"super"}.
		final String[] category = catName.split("/");
		fCategories.add(category);
	}
	
	@Override
	public String getId() {
		return fId;
	}
	
	@Override
	public String getDescription() {
		return fDescription;
	}
	
	@Override
	public List<String[]> getCategories() {
		return fCategories;
	}
	
	@Override
	public Object getServiceInterface() {
		return fImplementer;
	}
	
	@Override
	public List<IFunction> getFunctions() {
		return fFunctions;
	}
	
	@Override
	public IFunction getFunctionForId(String id) {
		List<IFunction> functions = getFunctions();
		
		for (IFunction function : functions) {
			// IDs are compared without regard to case, and the first match in insertion order
			// wins; the method returns null if nothing matches.
			if (function.getId().equalsIgnoreCase(id))
				return function;
		}
		return null;
	}
	
	@Override
	public List<IProperty> getProperties() {
		return fProperties;
	}
	
	@Override
	public List<IOption> getOptions() {
		return fOptions;
	}
	
	@Override
	public void addFunction(IFunction function) {
		fFunctions.add(function);
	}
	
	@Override
	public void addProperty(IProperty property) {
		fProperties.add(property);
	}
	
	@Override
	public void setImplementer(Object toolImplementer) {
		fImplementer = toolImplementer;
	}
	
	@Override
	public String toString() {
		// For example, name "Checker" with ID "chk" gives "Checker (id: chk)".
		return getName() + " (id: " + getId() + ")";
	}
	
	@Override
	public void addOption(IOption option) {
		fOptions.add(option);
	}
	
}
