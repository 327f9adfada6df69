package eu.valrozo.casetool.remoteaccess.model;

/**
 * Implemented by the parts of a remote core that need to know the URI of the core they belong to;
 * the core's smart proxy sets it when it hands them out.
 */
public interface RemoteURIUser {

	/**
	 * @return the URI of the remote core, or <code>null</code> if it was not set
	 */
	public String getRemoteURI();

	/**
	 * @param remoteUri the URI of the remote core
	 */
	public void setRemoteURI(String remoteUri);
}
