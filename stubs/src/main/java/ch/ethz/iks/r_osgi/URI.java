/*
 * Stand-in for R-OSGi, which no package registry serves: only the members that the SDE Core calls.
 */
package ch.ethz.iks.r_osgi;

import java.io.Serializable;

/**
 * The endpoint of a peer, such as <code>r-osgi://localhost:9278</code>.
 */
public class URI implements Serializable {

	private static final long serialVersionUID = 1L;

	private final java.net.URI fUri;

	public URI(String uri) {
		fUri = java.net.URI.create(uri);
	}

	public String getHost() {
		return fUri.getHost();
	}

	public int getPort() {
		return fUri.getPort();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof URI && fUri.equals(((URI) other).fUri);
	}

	@Override
	public int hashCode() {
		return fUri.hashCode();
	}

	@Override
	public String toString() {
		return fUri.toString();
	}
}
