/*
 * Stand-in for R-OSGi, which no package registry serves: only the members that the SDE Core calls.
 */
package ch.ethz.iks.r_osgi;

/**
 * Thrown when a peer cannot be reached or a remote service cannot be handed out.
 */
public class RemoteOSGiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RemoteOSGiException(String message) {
		super(message);
	}

	public RemoteOSGiException(String message, Throwable cause) {
		super(message, cause);
	}
}
