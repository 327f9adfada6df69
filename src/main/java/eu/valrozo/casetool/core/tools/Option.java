/*
 * Links a named setting to a tool's service object and keeps it in persistent storage. The
 * constructor reads the stored value for the tool ID and option name and falls back to the default
 * when the stored value is null or empty. It then applies that value through setValue, which
 * passes it to the tool and writes it back to storage. getValue asks the service object each time
 * instead of keeping its own copy. The service object must implement ISensoriaConfigurableTool,
 * because both accessors cast to it.
 */
package eu.valrozo.casetool.core.tools;

import eu.valrozo.casetool.core.PersistentStorage;
import eu.valrozo.casetool.core.SensoriaCore;
import eu.valrozo.casetool.core.ext.ISensoriaConfigurableTool;
import eu.valrozo.casetool.core.tools.api.IOption;
import eu.valrozo.casetool.core.tools.api.ITool;

/**
 * Default option implementation.
 * 
 */
public class Option implements IOption {
	
	/**
	 * The name.
	 */
	private String fName;
	
	/**
	 * The default value (upon loading).
	 */
	private String fDefaultValue;
	
	/**
	 * The tool.
	 */
	private ITool fTool;
	
	/**
	 * The description.
	 */
	private String fDescription;
	
	/**
	 * The reference to the persistent storage.
	 */
	private PersistentStorage fStorage;
	
	/**
	 * Creates a new option.
	 * 
	 * @param tool
	 *            The tool.
	 * @param name
	 *            The name.
	 * @param defaultValue
	 *            The default.
	 * @param description
	 *            The description.
	 */
	public Option(ITool tool, String name, String defaultValue,
			String description) {
		fTool = tool;
		fName = name;
		fDefaultValue = defaultValue;
		fDescription = description;
		// Storage must be assigned before the setValue call below, which writes to it.
		fStorage = SensoriaCore.getDefault().getStorage();
		
		// This is only checked when assertions are enabled; otherwise a wrong type fails at the
		// cast in setValue.
		assert tool.getServiceInterface() instanceof ISensoriaConfigurableTool : "Tool service interface must implement ISensoriaConfigurableTool.";
		String data = fStorage.getToolData(tool.getId(), fName);
		// An empty stored string counts as unset, so the default is used.
		if (data == null || data.isEmpty()) {
			data = fDefaultValue;
		}
		setValue(data);
	}
	
	@Override
	public String getName() {
		return fName;
	}
	
	@Override
	public String getDefaultValue() {
		return fDefaultValue;
	}
	
	@Override
	public ITool getTool() {
		return fTool;
	}
	
	@Override
	public String getValue() {
		final ISensoriaConfigurableTool configurableTool = (ISensoriaConfigurableTool) fTool
				.getServiceInterface();
		String returner = configurableTool.getOption(fName);
		// A null option becomes "", so getBeautifiedName can call isEmpty without a null check.
		return returner != null ? returner : "";
	}
	
	@Override
	public void setValue(String value) {
		final ISensoriaConfigurableTool configurableTool = (ISensoriaConfigurableTool) fTool
				.getServiceInterface();
		configurableTool.setOption(fName, value);
		
		fStorage.setToolData(fTool.getId(), fName, value);
	}
	
	@Override
	public String getBeautifiedName() {
		// For example, name "depth" with no value gives "depth (value: (none))".
		return getName() + " (value: " + (getValue().isEmpty() ? "(none)" : getValue()) + ")";
	}
	
	@Override
	public String getDescription() {
		return fDescription;
	}
	
}
