package eu.valrozo.casetool.core.toolstore;

import eu.valrozo.casetool.core.ext.ISensoriaInstallableTool;
import eu.valrozo.casetool.core.tools.ToolCategory;
import eu.valrozo.casetool.core.tools.api.ITool;
import eu.valrozo.casetool.core.tools.api.IToolElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps every tool in a flat set and also in a category tree under the "/" root. fCategoryMap
 * finds category nodes by name.
 */
public class ToolStore implements IToolStore, Serializable {
	private static final long serialVersionUID = 1L;
	private Map<String, ToolCategory> fCategoryMap;
	private Set<ITool> fToolStore;
	private IToolElement fRootCategory;
	private List<IToolListener> fListeners;

	public ToolStore() {
		fCategoryMap = new HashMap<String, ToolCategory>();
		fRootCategory = new ToolCategory("/");
		fToolStore = new HashSet<ITool>();
		fListeners = new ArrayList<IToolListener>();
	}

	// Adds tool to the toolStore-category-structure based on
	// the getCategories()-method of the tool.
	public void addTool(ITool tool) {
		// A tool with several paths is attached under each leaf. For example, {"Analysis","Model"}
		// builds / -> Analysis -> Model and adds the tool under Model.
		List<String[]> categories = tool.getCategories();
		// For all categories:
		for (String[] category : categories) {
			ToolCategory current = null;
			for (int i = 0; i < category.length; i++) {
				// This and former ToolCategory needed to construct
				// hierarchical structure.
				IToolElement former = current;
				// Names are global keys. A name already seen is reused wherever it first appeared,
				// whatever its position in this path.
				current = fCategoryMap.get(category[i]);
				// If no category of this name exist yet
				// -> generate and add as child of the last processed category
				// (the "former").
				if (current == null) {
					current = new ToolCategory(category[i]);
					fCategoryMap.put(category[i], current);
					if (former == null) {
						fRootCategory.add(current);
					} else {
						former.add(current);
					}
				}
			}
			// Further: add the tool.
			if(current != null){
			current.add(tool);
			}
		}
		// Finally, add tool to storage to keep track of all tools.
		fToolStore.add(tool);
		
		// The tool is installed only after it is in the tree and the set, and before listeners
		// hear of it.
		Object toolInterface = tool.getServiceInterface();
		if(toolInterface instanceof ISensoriaInstallableTool)
			((ISensoriaInstallableTool)toolInterface).install();
		
		//Notify all listeners that a tool changed
		for (IToolListener listener : fListeners) {
			listener.toolAdded(tool);
		}
	}
	
	@Override
	public void removeTool(ITool tool) {
		// A null tool is ignored.
		if(tool != null){
			fToolStore.remove(tool);
			if(tool.getParent() == null){
				return;
			}
			// A tool with several category paths hangs under the leaf of each, so every leaf
			// holding it is detached and pruned.
			for (IToolElement leaf : new ArrayList<IToolElement>(fCategoryMap.values())) {
				if (!leaf.getChildren().contains(tool)) {
					continue;
				}
				IToolElement toolChild = tool;
				IToolElement toolParent = leaf;
				toolParent.removeChild(toolChild);
				//Remove parents/categories as long as they have no children
				while (toolParent.getChildren().isEmpty()) {
					toolChild = toolParent;
					toolParent = toolChild.getParent();
					if(toolParent != null){
						toolParent.removeChild(toolChild);
						// The name is dropped from the map too, so a later addTool builds a fresh
						// node.
						fCategoryMap.remove(toolChild.getName());
					}
					else{
						break;
					}
				}
			}
			
			// Uninstall runs after the tree is pruned and before listeners are told.
			Object toolInterface = tool.getServiceInterface();
			if(toolInterface instanceof ISensoriaInstallableTool)
				((ISensoriaInstallableTool)toolInterface).uninstall();

			//Notify all listeners that a tool changed
			for (IToolListener listener : fListeners) {
				listener.toolRemoved(tool);
			}
		}
	}

	@Override
	public IToolElement getRoot() {
		return fRootCategory;
	}
	
	@Override
	public Set<ITool> getTools() {
		// This is the live set, not a copy. Changes made by a caller alter the store.
		return fToolStore;
	}

	

	@Override
	public ITool findToolById(String toolID) {
		//Map the shell tool-id to the core tool-id
        if(toolID.equals("eu.sensoria-ist.casetool.core.jsShell")) {
        	toolID = "SensoriaCoreTool";
        }
        
		// Linear scan; returns the first tool whose id matches.
		for (ITool t : fToolStore) {
			if (t.getId().equals(toolID))
				return t;
		}
		return null;
	}

	@Override
	public ITool findToolByName(String toolName) {
		// Map old tool-names to the name of the core tool
		if(toolName.equals("Sensoria Shell"))
			toolName = "SDE Core Service";
		if(toolName.equals("Sensoria Core Service"))
			toolName = "SDE Core Service";
		
		for (ITool t : fToolStore) {
			if (t.getName().equals(toolName))
				return t;
		}
		return null;
	}

	// Removes all tools with the same id or name as the given tool,
	// then adds the given tool.
	@Override
	public void addOrUpdateTool(ITool newOrUpdatedTool) {
		//Find tools with same id or name
		Iterator<ITool> i = fToolStore.iterator();
		
		while (i.hasNext()) {
			ITool currentTool = i.next();
			if (currentTool.getId().equals(newOrUpdatedTool.getId()) || currentTool.getName().equals(newOrUpdatedTool.getName())) {
				//Delete old tool from category map.
				for(ToolCategory element : fCategoryMap.values()){
					element.removeChild(currentTool);
				}
				//Remove old tool if applicable
				if (currentTool.getServiceInterface() instanceof ISensoriaInstallableTool)
					((ISensoriaInstallableTool)currentTool.getServiceInterface()).uninstall();
				
				i.remove();
				
				//Notify all listeners that a tool was removed
				for (IToolListener listener : fListeners) {
					listener.toolRemoved(currentTool);
				}
			}
		}
		
		//add new/updated tool; addTool tells listeners of the added tool
		addTool(newOrUpdatedTool);
		
		//Notify listeners about the structure change
		for (IToolListener listener : fListeners) {
			listener.toolTreeChanged(getRoot());
		}
	}
	

	@Override
	public void addToolListener(IToolListener listener) {
		// A listener added twice is notified twice. Removing it takes away one occurrence.
		fListeners.add(listener);
	}
	
	@Override
	public void removeToolListener(IToolListener listener) {
		fListeners.remove(listener);
	}
}
