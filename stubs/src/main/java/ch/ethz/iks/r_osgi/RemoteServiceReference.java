/*
 * Stand-in for R-OSGi, which no package registry serves: only the members that the SDE Core calls.
 */
package ch.ethz.iks.r_osgi;

/**
 * A reference to a service offered by a peer.
 */
public interface RemoteServiceReference {

	/**
	 * @return the endpoint of the peer offering the service
	 */
	public URI getURI();
}
