package eu.valrozo.casetool.core.tools;

import eu.valrozo.casetool.core.tools.api.IProperty;
import eu.valrozo.casetool.core.tools.api.ITool;

/**
 * Default property implementation.
 * 
 */
public class Property implements IProperty {
	
	/**
	 * The name.
	 */
	private String fName;
	
	/**
	 * The value.
	 */
	private String fValue;
	
	/**
	 * The tool.
	 */
	private ITool fTool;
	
	/**
	 * Creates a new property.
	 * 
	 * @param tool
	 *            The tool.
	 * @param name
	 *            The name.
	 * @param value
	 *            The value.
	 */
	public Property(ITool tool, String name, String value) {
		fTool = tool;
		fName = name;
		fValue = value;
	}
	
	@Override
	public String getName() {
		return fName;
	}
	
	@Override
	public String getValue() {
		return fValue;
	}
	
	@Override
	public ITool getTool() {
		return fTool;
	}
	
	@Override
	public String getBeautifiedName() {
		// The value is fixed at construction. For example, name "version" and value "1.0" give
		// "version (value: 1.0)".
		return fName + " (value: " + fValue + ")";
	}
	
}
