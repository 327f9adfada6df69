/*
 * Declares a tool as a node of the tool tree, holding its functions, properties and options and an
 * implementing service object.
 */
package eu.valrozo.casetool.core.tools.api;

import java.util.List;

public interface ITool extends IToolElement {

    public String getId();

    public String getDescription();

    public Object getServiceInterface();

    public List<IFunction> getFunctions();

    public List<IProperty> getProperties();

    public void addFunction(IFunction functionToAdd);

    public void addProperty(IProperty propertyToAdd);

    public void setImplementer(Object implementer);

    public String toString();

	public void addOption(IOption option);

	public List<IOption> getOptions();

	/**
	 * Each array is one category path, outermost first; ToolStore hangs the tool under the last
	 * name.
	 */
	public List<String[]> getCategories();

	// Returns null if none found
	public IFunction getFunctionForId(String id);
    
}
