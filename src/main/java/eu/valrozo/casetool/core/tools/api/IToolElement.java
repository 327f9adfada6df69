/*
 * Declares a node of the tool tree with parent and child links; ToolStore builds categories and
 * tools from it.
 */
package eu.valrozo.casetool.core.tools.api;

import java.util.List;

public interface IToolElement {

	public void add(IToolElement child);

	public IToolElement getParent();

	public List<IToolElement> getChildren();

	public boolean hasChildren();

	public String getName();

	public void removeChild(IToolElement toRemove);

	public void setParent(IToolElement parent);

}
