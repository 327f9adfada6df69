package eu.valrozo.casetool.core.toolstore;

import eu.valrozo.casetool.core.tools.api.ITool;
import eu.valrozo.casetool.core.tools.api.IToolElement;

public interface IToolListener {

    //TODO: take tree until we get to a subcategory with more than one child as hint for what has changed
	public void toolAdded(ITool addedTool);
    public void toolRemoved(ITool removedTool);
	/**
	 * Receives the root of the whole tree, not just the part that changed.
	 */
	public void toolTreeChanged(IToolElement root);
}
