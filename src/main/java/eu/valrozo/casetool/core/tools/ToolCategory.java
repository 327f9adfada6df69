package eu.valrozo.casetool.core.tools;

import java.io.Serializable;

/**
 * A named tool-tree node that adds nothing beyond ToolElement.
 */
public class ToolCategory extends ToolElement implements Serializable {
	
	/**
	 * The version ID.
	 */
	private static final long serialVersionUID = -6547427206480911570L;
	
	/**
	 * Creates an empty tool category with a name.
	 * 
	 * @param name
	 *            The name.
	 */
	public ToolCategory(String name) {
		super(name);
	}
	
}
