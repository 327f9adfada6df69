package eu.valrozo.casetool.core.toolstore;

import eu.valrozo.casetool.core.tools.api.ITool;
import eu.valrozo.casetool.core.tools.api.IToolElement;

import java.util.Set;

public interface IToolStore {

	/**
	 * The set of all registered tools, whatever categories they sit in.
	 */
	public Set<ITool> getTools();
	public IToolElement getRoot();

	//Returns null if no tool with this ID is found
    public ITool findToolById(String refID);
    public ITool findToolByName(String string);
    
    //Removes tools with the same id or name,
	//then adds given tool.
	public void addOrUpdateTool(ITool newOrUpdatedTool);
    
	public void removeTool(ITool tool);

	public void addToolListener(IToolListener listener);
	public void removeToolListener(IToolListener listener);

}
