package eu.valrozo.casetool.remoteaccess.model;

import eu.valrozo.casetool.core.toolstore.ToolStore;

import java.io.Serializable;

/**
 * The tool store of a published core, holding a {@link RemoteTool} for each of its tools.
 */
public class RemoteToolStore extends ToolStore implements RemoteURIUser, Serializable {

	private static final long serialVersionUID = 1L;

	// URI of the core this store belongs to
	private String fRemoteURI;

	@Override
	public String getRemoteURI() {
		return fRemoteURI;
	}

	@Override
	public void setRemoteURI(String remoteUri) {
		fRemoteURI = remoteUri;
	}
}
