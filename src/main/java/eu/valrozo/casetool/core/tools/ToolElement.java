package eu.valrozo.casetool.core.tools;

import eu.valrozo.casetool.core.tools.api.IToolElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the model of an element (toolbox category) in an tool outline.
 * 
 */
public class ToolElement implements IToolElement, Serializable {
	
	/**
	 * The version ID.
	 */
	private static final long serialVersionUID = -828615466753607844L;
	
	/**
	 * The name of the element.
	 */
	private String fName;
	
	/**
	 * A list of all children (other elements, or tools).
	 */
	private List<IToolElement> fChildren;
	
	/**
	 * The parent.
	 */
	private IToolElement fParent;
	
	/**
	 * Constructs a new ToolElement, with the given name.
	 * 
	 * @param name
	 *            the name.
	 */
	public ToolElement(String name) {
		fName = name;
		fChildren = new ArrayList<IToolElement>();
	}
	
	@Override
	public void add(IToolElement tool) {
		// The parent is set before insertion, so every child added here points back to this
		// element.
		tool.setParent(this);
		fChildren.add(tool);
	}
	
	@Override
	public void setParent(IToolElement toolElement) {
		fParent = toolElement;
	}
	
	@Override
	public IToolElement getParent() {
		return fParent;
	}
	
	@Override
	public List<IToolElement> getChildren() {
		return fChildren;
	}
	
	@Override
	public boolean hasChildren() {
		// True as soon as one child exists, whether it is a category or a tool.
		if (fChildren.size() > 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public String getName() {
		return fName;
	}
	
	@Override
	public void removeChild(IToolElement element) {
		// The removed element keeps its parent reference. Only the first equal entry is removed.
		fChildren.remove(element);
	}
	
}
