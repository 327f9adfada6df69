package eu.valrozo.casetool.remoteaccess.model;

import eu.valrozo.casetool.core.tools.Tool;
import eu.valrozo.casetool.core.tools.api.ITool;

import java.io.Serializable;

/**
 * Stands for a tool of the publishing core on the remote side: its id, name, description and
 * categories. It holds no implementer and no functions, since neither can be sent.
 */
public class RemoteTool extends Tool implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the remote counterpart of a local tool.
	 * 
	 * @param tool the local tool
	 */
	public RemoteTool(ITool tool) {
		super(tool.getId(), tool.getName(), tool.getDescription());
		for (String[] category : tool.getCategories()) {
			addCategory(String.join("/", category));
		}
	}
}
